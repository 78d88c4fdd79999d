/*
 * Re-exports the generated dataBinding view id as a plain constant.
 */
package app.resources2;

import net.milafen.paikkuri.R;

public final class ResourceIds {
    public static final int dataBinding = R.id.dataBinding;

    private ResourceIds() {
    }
}
