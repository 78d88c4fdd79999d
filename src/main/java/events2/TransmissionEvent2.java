/*
 * Represents one transmission attempt as a tracking event. The constructor stores the tracking
 * time and the outcome, fixes the type to Transmission, and builds the attributes map once, with
 * an ISO-formatted "at" string and a "success" flag. The getters return those stored values
 * unchanged. Equality, hashing and the text form use only the timestamp and the success flag.
 */
package events2;

import app.ble.util.IsoDateFormatter;

import de.solvaren.tracker.internal.core.events.BaseEvent;

import java.util.Map;
import java.util.TimeZone;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class TransmissionEvent2 implements BaseEvent {

    private final long trackedAtMs;
    private final boolean successful;

    private final Type type;
    private final Map attributes;

    /**
     * trackedAtMs must be assigned before attributes is built, because the "at" entry reads it
     * back through getTimestamp().
     */
    public TransmissionEvent2(final long trackedAtMs,
                              final boolean successful) {
        this.trackedAtMs = trackedAtMs;
        this.successful = successful;

        this.type = Type.Transmission;
        this.attributes = MapsKt.mapOf(

                // Formats the timestamp with the formatter's default options
                TuplesKt.to("at", IsoDateFormatter.Companion.toIsoString(getTimestamp(), TimeZone.getDefault())),
                TuplesKt.to("success", successful)
        );
    }

    @Override
    public long getTimestamp() {
        return this.trackedAtMs;
    }

    @Override
    public TransmissionEvent2.Type getType() {
        return this.type;
    }

    @Override
    public Map getAttributes() {
        return this.attributes;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof TransmissionEvent2) {
                TransmissionEvent2 that = (TransmissionEvent2)other;
                if (this.getTimestamp() == that.getTimestamp() && this.successful == that.successful) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal events get equal hashes; e.g.
        // timestamp 1000 gives Long.hashCode 1000, times 31 is 31000, and adding 1 when successful
        // gives 31001.
        int timestampHash = Long.hashCode(this.getTimestamp());
        int result = timestampHash * 31;
        int successHash = this.successful ? 1 : 0;
        return result + successHash;
    }
    public String toString() {
        return "Transmission(trackedAtMs=" + this.getTimestamp() + ", successful=" + this.successful + ")";
    }
}
