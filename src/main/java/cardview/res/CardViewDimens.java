/*
 * Holds integer resource IDs for the card view dimensions; the private constructor stops
 * instances.
 */
package cardview.res;

public final class CardViewDimens {
    public static final int cardview_compat_inset_shadow = 2131165288;
    public static final int cardview_default_elevation = 2131165289;
    public static final int cardview_default_radius = 2131165290;

    private CardViewDimens() {
    }
}
