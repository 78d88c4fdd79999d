/*
 * Holds a title, subtitle and integer code for a UI choice, built through static factories that
 * fall back to empty strings for text they are not given. A code of -1 marks the empty selection,
 * and isValid accepts only selections whose code is not -1 and whose two texts are both non-empty.
 */
package app.ui;

public class Selection {
    private String title;
    private String subtitle;
    private final int code;

    /**
     * Keeps only the title: the subtitle goes back to empty and the code to 0, so a copy never
     * passes isValid. A null argument yields an empty title.
     */
    public static Selection copyOf(Selection other) {
        return withTitle(other != null ? other.title : "");
    }

    public static Selection withTitle(String title) {
        Selection instance = new Selection(0);
        instance.title = title;
        return instance;
    }
    public static Selection empty() {
        return create("", "", -1);
    }

    /**
     * Null texts keep the empty-string defaults set by the constructor.
     */
    public static Selection create(String title, String subtitle, int code) {
        Selection instance = new Selection(code);
        if (title != null) {
            instance.title = title;
        }
        if (subtitle != null) {
            instance.subtitle = subtitle;
        }
        return instance;
    }

    public Selection(int code) {
        this.title = "";
        this.subtitle = "";
        this.code = code;
    }

    public boolean isValid() {
        if (this.code == -1) {
            return false;
        }
        // Example: create("A", "", 5) fails here because the subtitle is empty, while create("A",
        // "B", 5) passes.
        return (this.title.isEmpty() || this.subtitle.isEmpty()) ? false : true;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getCode() {
        return this.code;
    }
}
