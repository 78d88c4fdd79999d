/*
 * Loads a file by id for the web view screen and publishes progress as an integer state. The
 * states are 0 for initial, 1 for waiting, 2 for loaded, -1 for error and -2 for no file data.
 * Responses whose first attachment carries data are kept in a static map keyed by file id, shared
 * by all instances and cleared when setSession gets a new key. loadFile serves a cached entry
 * while it is still valid; otherwise it fetches with "force_skip_cache". result holds the last
 * response for the observer to read after a state change.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.callback.ItemFilter;
import app.MilaFen;
import app.model.Attachment;
import app.model.Response2;
import app.account.AttachmentParser;
import app.crypto.Clock;

import java.util.ArrayList;
import java.util.HashMap;

public class FileCacheViewModel extends ViewModel {
    /**
     * Static like the cache, so the key and the cached files outlive each view model instance.
     */
    private static String lastKey = "";
    private final static HashMap cache = new HashMap();
    private final MutableLiveData<Integer> state = new MutableLiveData<>();
    private Response2 result;

    public Response2 getResult() {
        return result;
    }

    public MutableLiveData<Integer> getState() {
        if (state.getValue() == null) {
            state.setValue(0); // Init once
        }
        return state;
    }

    /**
     * Publishes 1 first, so observers show the spinner before a cached or fetched result arrives.
     * An invalid cached entry is removed and the file is fetched again.
     */
    void loadFile(String fileId) {
        state.setValue(1); // Waiting
        if (cache.containsKey(fileId)) {
            Response2 cachedResponse = (Response2)cache.get(fileId);
            if (cachedResponse != null) {
                AttachmentParser ap = new AttachmentParser();
                ArrayList<Attachment> attachments = ap.parseBody(cachedResponse.getJson());
                Attachment best = null;
                boolean missingData = false;
                String attachMinUtc = "";
                if (!attachments.isEmpty()) {
                    best = attachments.get(0);
                    if (best != null && best.getData() != null) {
                        // The expiry is taken from the first attachment's content type field and
                        // compared with the clock's current time.
                        attachMinUtc = best.getContentType();
                    }
                    if (best != null && best.getData() == null) {
                        missingData = true;
                    }
                }
                Clock clock = Clock.getInstance();
                long minutesLeft = clock.parseTime(attachMinUtc) - clock.currentTime();
                // An entry is kept while the expiry lies ahead or is empty, and only if its first
                // attachment has data. An entry with no attachments has an empty expiry and no
                // missing data, so it also counts as valid.
                if ((minutesLeft > 0 || attachMinUtc.isEmpty()) && !missingData) {
                    // Still valid or empty
                    this.result = cachedResponse;
                    state.setValue(2); // Loaded
                    return;
                } else {
                    cache.remove(fileId);
                }
            }
        }
        MilaFen.getInstance().fetchFile(new ItemFilter() {
            @Override
            public boolean accepts(Response2 rsp) {
                // Stored before any state change, so the observer reads this response when it
                // handles the new state.
                FileCacheViewModel.this.result = rsp;
                if (rsp.isAccepted()) {
                    AttachmentParser ap = new AttachmentParser();
                    ArrayList<Attachment> attachments = ap.parseBody(rsp.getJson());
                    Attachment best = null;
                    if (!attachments.isEmpty()) {
                        best = attachments.get(0);
                        if (best.getData() != null) {
                            // Only responses whose first attachment has data are cached. A first
                            // attachment without data publishes -2, and an empty list or a
                            // response that is not accepted publishes -1.
                            cache.put(fileId, rsp);
                            state.setValue(2); // Success
                        } else {
                            state.setValue(-2); // No file
                        }
                    } else {
                        state.setValue(-1);  // Try again error
                    }
                } else {
                    state.setValue(-1); // Error
                }
                return false;
            }
            @Override
            public boolean rejects(Response2 obj) {
                FileCacheViewModel.this.result = obj;
                state.setValue(-1); // Error
                return false;
            }
        }, fileId, "force_skip_cache");
    }

    /**
     * Clears every cached file when the key differs from the last one. For example, a switch from
     * one language to another drops all entries, while passing the same key again keeps them.
     */
    public void setSession(String key) {
        if (!(key.equals(lastKey))) {
            cache.clear();
            lastKey = key;
        }
    }
}
