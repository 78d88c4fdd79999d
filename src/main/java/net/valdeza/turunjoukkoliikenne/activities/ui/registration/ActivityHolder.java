package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

/**
 * Internal call back for {@link RegisterLoginFragment} holding the parent activity.
 */
public final class ActivityHolder implements RegisterLoginFragment.RegistrationCallback {

    /**
     * Parent activity
     */
    public final RegistrationActivity activity;

    /**
     * Instantiates a new Activity holder.
     *
     * @param activity the activity
     */
    public ActivityHolder(RegistrationActivity activity) {
        // Keeps only the activity reference. RegistrationCallback declares no methods, so this is
        // a typed handle passed to the login page.
        this.activity = activity;
    }
}
