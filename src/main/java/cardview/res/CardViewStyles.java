/*
 * Holds integer resource IDs for the card view styles; the private constructor stops instances.
 */
package cardview.res;

public final class CardViewStyles {
    public static final int Base_CardView = 2131886112;
    public static final int CardView = 2131886374;
    public static final int CardView_Dark = 2131886375;
    public static final int CardView_Light = 2131886376;

    private CardViewStyles() {
    }
}
