package app.ble.util

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

internal abstract class IsoDateFormatter {
    internal companion object {
        /**
         * Converts epoch milliseconds to ISO UTC format.
         *
         * @param epochMillis the epoch milliseconds to convert.
         * @return the ISO UTC format string.
         */
        fun toIsoUtcString(epochMillis: Long): String {
            return try {
                val timeZone = TimeZone.getTimeZone("UTC")
                // SimpleDateFormat is not thread-safe, so a new instance per call keeps concurrent
                // callers from sharing one.
                val formatter =
                    SimpleDateFormat(FORMAT_UTC, Locale.US).apply {
                        this.timeZone = timeZone
                    }
                // The trailing 'Z' is literal text and holds only because the zone is fixed to
                // UTC; 0 gives "1970-01-01T00:00:00Z".
                formatter.format(epochMillis)
            } catch (_: IllegalArgumentException) {
                ""
            }
        }

        /**
         * Converts epoch milliseconds to ISO local format.
         *
         * @param epochMillis the epoch milliseconds to convert.
         * @param timezone the timezone to use for formatting. Defaults to the default timezone.
         * @return the ISO local format string.
         */
        fun toIsoString(epochMillis: Long, timezone: TimeZone = TimeZone.getDefault()): String {
            return try {
                val formatter =
                    SimpleDateFormat(FORMAT_LOCAL, Locale.US).apply {
                        this.timeZone = timezone
                    }
                // No zone or offset is written, so readers must know which timezone was passed.
                formatter.format(epochMillis)
            } catch (_: IllegalArgumentException) {
                ""
            }
        }

        private const val FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        private const val FORMAT_LOCAL = "yyyy-MM-dd'T'HH:mm:ss"
    }
}
