/*
 * Holds integer resource IDs for the card view colors as constants, and its private constructor
 * stops instances.
 */
package cardview.res;

public final class CardViewColors {
    public static final int cardview_dark_background = 2131099740;
    public static final int cardview_light_background = 2131099741;
    public static final int cardview_shadow_end_color = 2131099742;
    public static final int cardview_shadow_start_color = 2131099743;

    private CardViewColors() {
    }
}
