/*
 * Runs a step-by-step permission walkthrough shown as a sheet at app start, with the int field
 * step as its state. Each continue click calls requestNextPermission. From the welcome, result or
 * error steps it moves to the next info screen through proceedToNextStep. From an info screen it
 * fires the first outstanding request. Runtime-permission outcomes arrive as changes to the shared
 * AppStartViewModel's verify state and are handled by resultObserver; the battery-optimization
 * outcome arrives through permissionLauncher instead. The need flags come from the view model's
 * permission list via refreshPermissions and are cleared as each request returns. onAttach must
 * run before onCreateView, which reads viewModel.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.milafen.paikkuri.R;

import app.MilaFen;
import app.callback.ItemFilter;
import config.FeatureFlags;
import app.databinding.FragmentPermissionsBinding;
import app.dialog.MessageDialog;
import app.model.Response2;
import app.ui.SheetFragment;
import app.barcode3.PermissionUtils;

/**
 * Guides the user through the permission requests at app start.
 */
public class PermissionsFragment extends SheetFragment {

    /**
     * Step codes 0 to 14. setStep switches on them to decide which rows, icons and button state to
     * show, and requestNextPermission checks them to choose between showing the next screen and
     * firing a request.
     */
    private static final int STEP_WELCOME = 0;
    private static final int STEP_LOCATION_INFO = 1;
    private static final int STEP_REQUEST_ACTIVITY_TRACKING = 2;
    private static final int STEP_LOCATION_RESULT = 3;
    private static final int STEP_LOCATION_ERROR = 4;
    private static final int STEP_BACKGROUND_INFO = 5;
    private static final int STEP_REQUEST_ACTIVITY_RECOGNITION = 6;
    private static final int STEP_REQUEST_BACKGROUND_TRACKING = 7;
    private static final int STEP_REQUEST_BATTERY_OPTIMIZATIONS = 8;
    private static final int STEP_BACKGROUND_RESULT = 9;
    private static final int STEP_BACKGROUND_ERROR = 10;
    private static final int STEP_NOTIFICATION_INFO = 11;
    private static final int STEP_REQUEST_NOTIFICATIONS = 12;
    private static final int STEP_REQUEST_NOTIFICATIONS_SUCCESS = 13;
    private static final int STEP_REQUEST_NOTIFICATIONS_ERROR = 14;
    /**
     * Current step. setStep updates the views and then stores the code here. resultObserver
     * assigns it directly when chaining one request to the next, which leaves the views unchanged.
     */
    private int step = STEP_WELCOME;
    private String appName;

    /**
     * Set to true by proceedToNextStep or requestNextPermission once no need flag is left, and
     * never reset here. From then on every continue click posts the navigation value.
     */
    private boolean allDone = false;
    /**
     * Set only by requestPermissions and cleared at the end of resultObserver. While it is true,
     * continue clicks are ignored; while it is false, verify-state changes are ignored. The
     * battery-optimization launch does not set it.
     */
    private boolean requestPending = false;
    /**
     * Need flags, filled by refreshPermissions and cleared one at a time as each request result is
     * handled. requestNextPermission checks them in the order location, background location,
     * activity recognition, battery, notifications.
     */
    private boolean needsLocation = false;
    private boolean needsNotification = false;
    private boolean needsBackgroundLocation = false;
    /**
     * Real grant states read by setStep when it renders the background result or error rows. They
     * are filled by refreshPermissionState and by resultObserver.
     */
    private boolean backgroundLocationGranted = false;
    private boolean needsActivityRecognition = false;
    private boolean activityRecognitionGranted = false;
    private boolean needsBatteryOptimization = false;
    private boolean batteryOptimizationIgnored = false;

    /**
     * Valid from onCreateView onward. The view helpers use it without a null check, so they may
     * only run while the view exists.
     */
    private FragmentPermissionsBinding binding;

    // Callback for battery optimization request
    private final ActivityResultLauncher permissionLauncher = this.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onBatteryOptimizationResult(result));

    /**
     * Activity-scoped, so this is the same instance that the hosting activity and sibling
     * fragments see. It stays null if onAttach finds no activity.
     */
    private AppStartViewModel viewModel;

    /**
     * Create a new instance of {@link PermissionsFragment}.
     */
    public static PermissionsFragment newInstance() {
        // Only a fixed name argument is stored here; all permission state is computed later, in
        // onCreateView.
        PermissionsFragment tile = new PermissionsFragment();

        // Supply params input as an argument.
        Bundle args = new Bundle();
        args.putString("name", "permission");
        tile.setArguments(args);

        return tile;
    }

    @Override // Fragment
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override // Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPermissionsBinding.inflate(inflater, container, false);
        ConstraintLayout root = binding.getRoot();

        // set default callback listener.
        binding.continueButton.setOnClickListener(view -> onContinueClick(view));

        // Initial label and enabled state. Any later setStep or showContinueButton call replaces
        // them.
        setButton(R.string.loan_btn_ok, true);

        // Boolean.TRUE.equals treats a null or unset first-start value as false, so the welcome
        // step is skipped in that case.
        boolean firstTime = Boolean.TRUE.equals(viewModel.getFirstStart().getValue());

        // Collapse and expand panels
        binding.locationChevron.setOnClickListener(view -> onActivityDetailsClick(view));
        // Each chevron toggles the description layout whose chevron image it also switches, even
        // though the handler names differ from the chevron names.
        binding.backgroundChevron.setOnClickListener(view -> onLocationDetailsClick(view));
        binding.trackingChevron.setOnClickListener(view -> onBatteryDetailsClick(view));
        binding.batteryChevron.setOnClickListener(view -> onBackgroundDetailsClick(view));
        binding.notificationChevron.setOnClickListener(view -> onNotificationDetailsClick(view));

        // Must run before the step is chosen below, because proceedToNextStep reads the need flags
        // it sets.
        refreshPermissions();
        // Needed by getAlwaysOnLocationText, which throws if appName is still null.
        this.appName = getResources().getString(R.string.app_name);
        // The error callback and the initial step are set up only when there is no saved state.
        if (savedInstanceState == null) {
             // Registers an error callback on the MilaFen singleton. accepts only logs. rejects
             // logs the code and description, then shows them in a message dialog when an activity
             // is attached. Both return false.
             MilaFen.getInstance().setErrorCallback(new ItemFilter() {
                @Override
                public boolean accepts(Response2 item) {
                    Log.e("PermissionsFragment", "setSecurityWarningCallback - onComplete");
                    return false;
                }

                @Override
                public boolean rejects(Response2 item) {
                    int code = item.getErrorCode();
                    String message = item.getDescription();
                    Log.e("PermissionsFragment", "setSecurityWarningCallback - onError " + String.format("%d", code) + " : " + message);

                    FragmentActivity activity = PermissionsFragment.this.getActivity();
                    if (activity != null) {
                        MessageDialog.showText(activity.getSupportFragmentManager(), "ErrorCode : " + code, message);
                    }
                    return false;
                }
            });

            // At the first start the welcome header is shown.
            resetViews();
            // resetViews has already collapsed every panel, so either branch starts from the same
            // layout.
            if (firstTime) {
                setStep(STEP_WELCOME);
            } else {
                // Skips the welcome and shows the info screen for the first outstanding group. If
                // nothing is needed, allDone is set here but navigation waits for the next
                // continue click.
                proceedToNextStep();
            }
        }
        // The observer is bound to the view's lifecycle, and resultObserver also removes itself
        // once everything is handled.
        viewModel.getVerifyState().observe(getViewLifecycleOwner(), resultObserver);
        return root;
    }

    @Override // Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Refreshes the permission state and shows the next step when {@code bLoading} is true.
     */
    @Override
    public void setLoading(boolean bLoading) {
        // Passing false does nothing. Passing true re-reads the need flags from the view model and
        // shows the matching info step.
        if (bLoading) {
            refreshPermissions();
            proceedToNextStep();
        }
    }

    /**
     * Handles the continue button. It either advances the screens or fires exactly one system
     * request, and it ends by navigating away once allDone is true.
     */
    private void requestNextPermission() {
        // make sure only one request is pending
        synchronized (this) {
            // A second click while a system dialog is still waiting returns here without doing
            // anything.
            if (requestPending) {
                return;
            }
            // always remove welcome text
            if (step == STEP_WELCOME) {
                // Storing false means a later onCreateView starts without the welcome header.
                viewModel.getFirstStart().setValue(false);
                setHeaderVisible(false);
            }

            // From these steps a click only moves on to the next info screen. From an info step
            // the click fires a request. Example: at STEP_LOCATION_RESULT with background
            // permissions still needed, proceedToNextStep shows STEP_BACKGROUND_INFO; the next
            // click, made from a step outside this set, picks STEP_REQUEST_BACKGROUND_TRACKING.
            List<Integer> allowedStateList = Arrays.asList(
                    STEP_WELCOME,
                    STEP_LOCATION_RESULT,
                    STEP_LOCATION_ERROR,
                    STEP_BACKGROUND_RESULT,
                    STEP_BACKGROUND_ERROR,
                    STEP_REQUEST_NOTIFICATIONS_SUCCESS,
                    STEP_REQUEST_NOTIFICATIONS_ERROR
            );
            HashSet<Integer> allowedSet = new HashSet<>(allowedStateList);
            if (allowedSet.contains(step)) {
                proceedToNextStep();
            } else {
                // The first need flag still set chooses the request. When none is set, the
                // walkthrough is finished.
                if (needsLocation) {
                    step = STEP_REQUEST_ACTIVITY_TRACKING;
                } else if (needsBackgroundLocation) {
                    step = STEP_REQUEST_BACKGROUND_TRACKING;
                } else if (needsActivityRecognition) {
                    step = STEP_REQUEST_ACTIVITY_RECOGNITION;
                } else if (needsBatteryOptimization) {
                    step = STEP_REQUEST_BATTERY_OPTIMIZATIONS;
                } else if (needsNotification) {
                    step = STEP_REQUEST_NOTIFICATIONS;
                } else {
                    allDone = true;
                }
            }
            // Checked after both branches because proceedToNextStep can also set allDone.
            if (allDone) {
                viewModel.getNavigation().setValue(6);
                return;
            }

            // After the allowed-step branch, step holds an info code that none of these cases
            // match, so only the screen changes.
            if (step == STEP_REQUEST_ACTIVITY_TRACKING) {
                // add location permissions to multi-permission-request
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                requestPermissions(permissions);
            } else if (step == STEP_REQUEST_BACKGROUND_TRACKING) {
                // request background location permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
            } else if (step == STEP_REQUEST_ACTIVITY_RECOGNITION) {
                // request activity recognition permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestPermission(Manifest.permission.ACTIVITY_RECOGNITION);
                }
            } else if (step == STEP_REQUEST_BATTERY_OPTIMIZATIONS) {
                // The result of this request goes to onBatteryOptimizationResult through
                // permissionLauncher, not to resultObserver.
                requestIgnoreBatteryOptimizations();
            } else if (step == STEP_REQUEST_NOTIFICATIONS) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33 on, and
                // needsNotification is only set on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermission(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    /**
     * On click event for location details expand and collapse
     */
    private void onLocationDetailsClick(View view) {
        toggleLocationDetails();
    }

    /**
     * On click event for activity recognition details expand and collapse
     */
    private void onActivityDetailsClick(View view) {
        toggleActivityDetails();
    }

    /**
     * requireContext throws when the fragment is detached, which is why refreshPermissionState
     * checks getContext before calling this.
     */
    private boolean hasPermission(String permission) {
        return PermissionUtils.isPermissionGranted(requireContext(), permission);
    }

    /**
     * Reads the actual system grant state into the granted flags that setStep shows on the
     * background result rows. It does nothing while detached.
     */
    private void refreshPermissionState() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Both permissions are runtime permissions only from API 29. Below that, the two flags
        // keep their previous values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.backgroundLocationGranted = hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            this.activityRecognitionGranted = hasPermission(Manifest.permission.ACTIVITY_RECOGNITION);
        }
        this.batteryOptimizationIgnored = PermissionUtils.isIgnoringBatteryOptimizations2(context);
    }

    /**
     * The result code is not examined. Success is decided by asking the system again whether
     * battery optimizations are ignored for this app, and the step then shows the result or the
     * error screen.
     */
    private void onBatteryOptimizationResult(ActivityResult result) {
        this.needsBatteryOptimization = false;

        Activity activity = this.getActivity();
        if (activity != null) {
            Application application = activity.getApplication();
            // Records a never-ask flag for this permission through PermissionUtils.
            PermissionUtils.setNeverAskPermission(application, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, true);
        }

        Context context = this.getContext();
        if (context != null) {
            this.batteryOptimizationIgnored = PermissionUtils.isIgnoringBatteryOptimizations2(context);
        }

        // Example: if the user allowed the exemption, the re-query returns true and the green
        // battery icon is shown; otherwise the red icon is shown.
        if (this.batteryOptimizationIgnored) {
            setStep(STEP_BACKGROUND_RESULT);
        } else {
            setStep(STEP_BACKGROUND_ERROR);
        }
    }

    /**
     * On click event for battery details expand and collapse
     */
    private void onBatteryDetailsClick(View view) {
        toggleBatteryDetails();
    }

    /**
     * On click event for background location tracking details expand and collapse
     */
    private void onBackgroundDetailsClick(View view) {
        toggleBackgroundDetails();
    }

    /**
     * On click event for notification details expand and collapse
     */
    private void onNotificationDetailsClick(View view) {
        toggleNotificationDetails();
    }

    /**
     * On click event for continue button
     */
    private void onContinueClick(View view) {
        requestNextPermission();
    }

    /**
     * Decides the new state from the layout's current visibility, so each click flips between
     * expanded and collapsed.
     */
    private void toggleLocationDetails() {
        if (binding.backgroundLocationPermissionDescriptionLayout.getVisibility() == View.VISIBLE) {
            setLocationDetailsVisible(false);
        } else {
            setLocationDetailsVisible(true);
        }

    }

    private void toggleActivityDetails() {
        if (binding.locationPermissionDescriptionLayout.getVisibility() == View.VISIBLE) {
            setActivityDetailsVisible(false);
        } else {
            setActivityDetailsVisible(true);
        }
    }

    private void toggleBackgroundDetails() {
        if (binding.batteryPermissionDescriptionLayout.getVisibility() == View.VISIBLE) {
            setBackgroundDetailsVisible(false);
        } else {
            setBackgroundDetailsVisible(true);
        }

    }

    private void toggleBatteryDetails() {
        if (binding.activityTrackingPermissionDescriptionLayout.getVisibility() == View.VISIBLE) {
            setBatteryDetailsVisible(false);
        } else {
            setBatteryDetailsVisible(true);
        }

    }

    private void toggleNotificationDetails() {
        if (binding.notificationDescriptionLayout.getVisibility() == View.VISIBLE) {
            setNotificationDetailsVisible(false);
        } else {
            setNotificationDetailsVisible(true);
        }

    }

    /**
     * The up chevron marks an expanded section and the down chevron a collapsed one. GONE also
     * frees the layout space that the description took.
     */
    private void setLocationDetailsVisible(boolean show) {
        Drawable chevron = getChevronDrawable(show);
        binding.backgroundChevron.setImageDrawable(chevron);
        int visible = show ? View.VISIBLE : View.GONE;
        binding.backgroundLocationPermissionDescriptionLayout.setVisibility(visible);
    }

    private void setActivityDetailsVisible(boolean show) {
        Drawable chevron = getChevronDrawable(show);
        binding.locationChevron.setImageDrawable(chevron);
        int visible = show ? View.VISIBLE : View.GONE;
        binding.locationPermissionDescriptionLayout.setVisibility(visible);
    }

    private void setBackgroundDetailsVisible(boolean show) {
        Drawable chevron = getChevronDrawable(show);
        binding.batteryChevron.setImageDrawable(chevron);
        int visible = show ? View.VISIBLE : View.GONE;
        binding.batteryPermissionDescriptionLayout.setVisibility(visible);
    }

    private void setNotificationDetailsVisible(boolean show) {
        Drawable chevron = getChevronDrawable(show);
        binding.notificationChevron.setImageDrawable(chevron);
        int visible = show ? View.VISIBLE : View.GONE;
        binding.notificationDescriptionLayout.setVisibility(visible);
    }

    private void setBatteryDetailsVisible(boolean show) {
        Drawable chevron = getChevronDrawable(show);
        binding.trackingChevron.setImageDrawable(chevron);
        int visible = show ? View.VISIBLE : View.GONE;
        binding.activityTrackingPermissionDescriptionLayout.setVisibility(visible);
    }

    private String getAlwaysOnLocationText() {
        Resources resources = getResources();
        String message = resources.getString(R.string.permissions_location_always_on);

        // Precondition: appName must already be set by onCreateView, because String.replace throws
        // NullPointerException on a null replacement. For example, "Allow {appName}" becomes
        // "Allow " followed by the app_name string.
        String replaced = message.replace("{appName}", appName);
        return replaced;
    }

    /**
     * Same precondition as getAlwaysOnLocationText: appName must be non-null before the replace
     * call.
     */
    private String getLocationInfoText() {
        Resources resources = getResources();
        String message = resources.getString(R.string.permissions_location_info);

        String replaced = message.replace("{appName}", appName);
        return replaced;
    }

    /**
     * Returns null while detached, and setImageDrawable(null) then clears the chevron image.
     */
    private Drawable getChevronDrawable(boolean show) {
        Drawable chevron = null;
        Context context = getContext();
        if (context != null) {
            if (show) {
                chevron = ContextCompat.getDrawable(context, R.drawable.ic_chevron_up_solid);
            } else {
                chevron = ContextCompat.getDrawable(context, R.drawable.ic_chevron_down_solid);
            }
        }
        return chevron;
    }

    /**
     * Looks the permission up in the list held by the view model's getAccounts LiveData. A null
     * list counts as not contained.
     */
    private boolean hasGrantedPermission(String permission) {
        List<String> grantedPermissions = viewModel.getAccounts().getValue();
        if (grantedPermissions != null) {
            return grantedPermissions.contains(permission);
        }
        return false;
    }

    /**
     * Each need flag is true when the view model's list contains the matching permission name.
     * Example: a list holding only ACCESS_COARSE_LOCATION makes needsLocation true.
     */
    private void refreshPermissions() {
        this.needsLocation = hasGrantedPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
                hasGrantedPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Below API 33, needsNotification keeps its previous value, which is false unless it was
        // set earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.needsNotification = hasGrantedPermission(Manifest.permission.POST_NOTIFICATIONS);
        }

        // Boolean.TRUE.equals makes a null tracking setting count as disabled. Without tracking,
        // or below API 29, the whole background group is cleared, so its steps are skipped.
        if (Boolean.TRUE.equals(MilaFen.getInstance().getConsumerSession().isBackgroundTrackingEnabled()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.needsBackgroundLocation = hasGrantedPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            this.needsActivityRecognition = hasGrantedPermission(Manifest.permission.ACTIVITY_RECOGNITION);
            this.needsBatteryOptimization = hasGrantedPermission(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        } else {
            this.needsActivityRecognition = false;
            this.needsBackgroundLocation = false;
            this.needsBatteryOptimization = false;
        }
    }

    /**
     * Covers only the background group that is shown together on STEP_BACKGROUND_INFO.
     */
    private boolean hasPendingPermissions() {
        return (this.needsActivityRecognition ||
                this.needsBackgroundLocation ||
                this.needsBatteryOptimization);
    }

    /**
     * True once no need flag is left. resultObserver uses this to detach itself.
     */
    private boolean allPermissionsHandled() {
        return !(this.needsLocation || this.needsNotification || this.hasPendingPermissions());
    }

    /**
     * Puts every panel in its starting state: header hidden, all off icons hidden, only the
     * location row visible and every description collapsed.
     */
    private void resetViews() {
        setHeaderVisible(false);

        this.binding.locationOffIcon.setVisibility(View.GONE);
        this.binding.backgroundOffIcon.setVisibility(View.GONE);
        this.binding.activityTrackingOffIcon.setVisibility(View.GONE);
        this.binding.batteryOptimizationsOffIcon.setVisibility(View.GONE);
        this.binding.notificationOffIcon.setVisibility(View.GONE);

        this.appName = getResources().getString(R.string.app_name);
        // updateLocationInfo at the end of this method replaces this text in both of its branches.
        this.binding.backgroundLocationTrackingPermissionText.setText(getAlwaysOnLocationText());

        setActivityPanelVisible(true);
        setLocationPanelVisible(false);
        setNotificationPanelVisible(false);

        this.setActivityDetailsVisible(false);
        this.setLocationDetailsVisible(false);
        this.setBatteryDetailsVisible(false);
        this.setBackgroundDetailsVisible(false);
        this.setNotificationDetailsVisible(false);

        // The feature flag decides whether the background-location row and its info text show from
        // the start.
        boolean display = FeatureFlags.getInstance().isEnabled("SHOW_BACKGROUND_LOCATION_INFO");
        updateLocationInfo(display);

    }

    /**
     * When display is true, the background-location row is shown with the info text and its
     * details are expanded. When display is false, only the text is swapped and the details
     * collapsed; the row's visibility is left unchanged.
     */
    private void updateLocationInfo(boolean display) {
        int visible = display ? View.VISIBLE : View.GONE;
        if (display) {
            this.binding.backgroundLocationPermissionLayout.setVisibility(visible);
            this.binding.backgroundLocationTrackingPermissionText.setText(getLocationInfoText());
        } else {
            this.binding.backgroundLocationTrackingPermissionText.setText(getAlwaysOnLocationText());
        }
        setLocationDetailsVisible(display);
    }

    /**
     * Updates the views for the given code and then stores it in step. A code with no case here is
     * only stored.
     */
    private void setStep(int stepCode) {
        switch (stepCode) {
            case STEP_WELCOME:
                setHeaderVisible(true);
                Resources resources = this.getResources();
                String text = resources.getString(R.string.permissions_welcome_header);
                // This local shadows the appName field, which stays unchanged.
                String appName = resources.getString(R.string.app_name);
                text = text.replace("{appName}", appName);
                this.binding.welcomeHeaderText.setText(text);
                this.binding.welcomeHeaderLayout.setVisibility(View.VISIBLE);
                setButton(R.string.registration_btn_next, true);
                break;
            case STEP_NOTIFICATION_INFO:
                setActivityPanelVisible(false);
                setNotificationPanelVisible(true);

                setNotificationDetailsVisible(true);
                setButton(R.string.registration_btn_next, true);
                break;
            case STEP_LOCATION_INFO:
                // STEP_LOCATION_INFO
                setActivityDetailsVisible(true);
                this.binding.locationPermissionLayout.setVisibility(View.VISIBLE);
                this.binding.locationOnIcon.setVisibility(View.VISIBLE);
                this.binding.locationOffIcon.setVisibility(View.GONE);
                setButton(R.string.registration_btn_next, true);
                break;
            case STEP_BACKGROUND_INFO:
                // STEP_BACKGROUND_INFO
                setActivityPanelVisible(false);
                setActivityDetailsVisible(false);
                setLocationPanelVisible(true);
                setLocationDetailsVisible(true);
                setBatteryDetailsVisible(true);
                setBackgroundDetailsVisible(true);
                setButton(R.string.registration_btn_next, true);
                break;
            case STEP_LOCATION_RESULT:
                // STEP_LOCATION_RESULT
                showContinueButton();
                showActivityStatus(true);
                break;
            case STEP_BACKGROUND_RESULT:
            // Both codes render the same three rows from the granted flags; only the stored code
            // differs. Example: background location granted and activity recognition denied gives
            // a green background icon and a red activity-tracking icon.
            case STEP_BACKGROUND_ERROR:
                showContinueButton();
                showLocationStatus(this.activityRecognitionGranted);
                showBackgroundStatus(this.backgroundLocationGranted);
                showBatteryStatus(this.batteryOptimizationIgnored);
                break;
            case STEP_REQUEST_NOTIFICATIONS:
            case STEP_REQUEST_ACTIVITY_TRACKING:
            case STEP_REQUEST_ACTIVITY_RECOGNITION:
            case STEP_REQUEST_BACKGROUND_TRACKING:
            case STEP_REQUEST_BATTERY_OPTIMIZATIONS:
                setLocationDetailsVisible(true);
                setButton(R.string.registration_btn_next, false);
                break;
            case STEP_LOCATION_ERROR:
                showContinueButton();
                showActivityStatus(false);
                break;
            case STEP_REQUEST_NOTIFICATIONS_SUCCESS:
                showContinueButton();
                showNotificationStatus(true);
                break;
            case STEP_REQUEST_NOTIFICATIONS_ERROR:
                showContinueButton();
                showNotificationStatus(false);
                break;
            default:
                break;
        }
        this.step = stepCode;
    }

    /**
     * text is a string resource id, not a literal.
     */
    private void setButton(int text, boolean enabled) {
        this.binding.continueButton.setText(text);
        this.binding.continueButton.setEnabled(enabled);
    }

    private void showNotificationStatus(boolean granted) {
        this.binding.notificationsPermissionLayout.setVisibility(View.VISIBLE);
        setStatusIcon(granted, this.binding.notificationOnIcon, this.binding.notificationOffIcon);
    }

    /**
     * Shows the activity-tracking row and sets its icon from the given flag.
     */
    private void showLocationStatus(boolean granted) {
        this.binding.activityTrackingPermissionLayout.setVisibility(View.VISIBLE);
        setStatusIcon(granted, this.binding.activityTrackingOnIcon, this.binding.activityTrackingOffIcon);
    }

    private void showActivityStatus(boolean granted) {
        this.binding.locationPermissionLayout.setVisibility(View.VISIBLE);
        setStatusIcon(granted, this.binding.locationOnIcon, this.binding.locationOffIcon);
    }

    private void showBatteryStatus(boolean granted) {
        this.binding.batteryPermissionLayout.setVisibility(View.VISIBLE);
        setStatusIcon(granted, this.binding.batteryOptimizationsOnIcon, this.binding.batteryOptimizationsOffIcon);
    }

    private void showBackgroundStatus(boolean granted) {
        this.binding.backgroundLocationPermissionLayout.setVisibility(View.VISIBLE);
        setStatusIcon(granted, this.binding.backgroundOnIcon, this.binding.backgroundOffIcon);
    }

    /**
     * Exactly one of the two icons is left visible, tinted with the success or reject color. While
     * detached nothing changes, because the colors need an activity context.
     */
    private void setStatusIcon(boolean on, ImageView onIcon, ImageView offIcon) {
        if (this.getActivity() != null) {
            int successColor = ContextCompat.getColor(this.getActivity(), R.color.validation_success);
            int rejectColor = ContextCompat.getColor(this.getActivity(), R.color.validation_reject);
            if (on) {
                onIcon.setVisibility(View.VISIBLE);
                offIcon.setVisibility(View.GONE);
                DrawableCompat.setTint(onIcon.getDrawable(), successColor);
            } else {
                onIcon.setVisibility(View.GONE);
                offIcon.setVisibility(View.VISIBLE);
                DrawableCompat.setTint(offIcon.getDrawable(), rejectColor);
            }
        }
    }

    /**
     * Used on every result and error step: it hides the welcome header and re-enables the button
     * with the continue label.
     */
    private void showContinueButton() {
        setHeaderVisible(false);
        setButton(R.string.button_continue, true);
    }

    /**
     * The background location, activity tracking and battery rows are shown and hidden together as
     * one group.
     */
    private void setLocationPanelVisible(boolean show) {
        int layoutVisibility = show ? View.VISIBLE : View.GONE;
        this.binding.backgroundLocationPermissionLayout.setVisibility(layoutVisibility);
        this.binding.activityTrackingPermissionLayout.setVisibility(layoutVisibility);
        this.binding.batteryPermissionLayout.setVisibility(layoutVisibility);

        if (show) {
            binding.backgroundLocationTrackingPermissionText.setText(getAlwaysOnLocationText());
        }
    }

    private void setActivityPanelVisible(boolean show) {
        int layoutVisibility = show ? View.VISIBLE : View.GONE;
        this.binding.locationPermissionLayout.setVisibility(layoutVisibility);
    }

    private void setNotificationPanelVisible(boolean show) {
        int layoutVisibility = show ? View.VISIBLE : View.GONE;
        this.binding.notificationsPermissionLayout.setVisibility(layoutVisibility);
    }

    private void setHeaderVisible(boolean show) {
        int headerVisibility = show ? View.VISIBLE : View.GONE;
        this.binding.welcomeLayout.setVisibility(headerVisibility);
    }

    /**
     * Picks the info screen for the first outstanding group, in the order location, background
     * group, notifications. It never fires a request itself.
     */
    private void proceedToNextStep() {
        if (this.needsLocation) {
            setStep(STEP_LOCATION_INFO);
        } else if (this.hasPendingPermissions()) {
            // If one or more is missing
            this.refreshPermissionState();

            setStep(STEP_BACKGROUND_INFO);
        } else if (this.needsNotification) {
            // Reached only when neither location nor the background group is still needed.
            setStep(STEP_NOTIFICATION_INFO);
        } else {
            // If all are available
            allDone = true;
        }
    }

    /**
     * This method is called to request single permission from the user.
     *
     * @param permission is the system string for the permission.
     */
    private void requestPermission(String permission) {
        // Wraps a single permission in a list so that every runtime request goes through
        // requestPermissions and sets requestPending.
        List<String> permissions = new ArrayList<>();
        permissions.add(permission);
        requestPermissions(permissions);
    }

    /**
     * Opens the system dialog that exempts the app from battery optimizations. The outcome is
     * delivered to permissionLauncher's callback.
     */
    private void requestIgnoreBatteryOptimizations() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package URI names the app that the system dialog applies to.
        intent.setData(Uri.parse("package:net.milafen.paikkuri"));
        this.permissionLauncher.launch(intent);
    }

    /**
     * Marks a request as outstanding, so requestNextPermission ignores clicks and resultObserver
     * accepts the next verify-state value.
     */
    private void requestPermissions(List<String> permissions) {
        requestPending = true;
        if (this.getActivity() != null) {
            PermissionUtils.requestPermissions(this.getActivity(), permissions);
        }
    }

    /**
     * Receives the outcome of each runtime request. It clears the need flag for the current step,
     * records the grant and either shows a result step or chains straight into the next request.
     */
    private final Observer<Boolean> resultObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean resultSuccess) {
            if (!requestPending) {
                // ignore results that arrive while no request is pending
                return;
            }

            // A null value counts as denied.
            boolean granted = Boolean.TRUE.equals(resultSuccess);
            switch (step) {
                case STEP_REQUEST_ACTIVITY_TRACKING:
                    needsLocation = false;
                    // If the background group is still needed, the location result screen is
                    // skipped and its info screen is shown directly.
                    if (hasPendingPermissions()) {
                        setStep(STEP_BACKGROUND_INFO);
                    } else if (granted) {
                        setStep(STEP_LOCATION_RESULT);
                    } else {
                        setStep(STEP_LOCATION_ERROR);
                    }
                    break;
                case STEP_REQUEST_NOTIFICATIONS:
                    needsNotification = false;
                    if (granted) {
                        setStep(STEP_REQUEST_NOTIFICATIONS_SUCCESS);
                    } else {
                        setStep(STEP_REQUEST_NOTIFICATIONS_ERROR);
                    }
                    break;
                case STEP_REQUEST_BATTERY_OPTIMIZATIONS:
                    needsBatteryOptimization = false;
                    if (granted) {
                        setStep(STEP_BACKGROUND_RESULT);
                    } else {
                        setStep(STEP_BACKGROUND_ERROR);
                    }
                    break;
                case STEP_REQUEST_BACKGROUND_TRACKING:
                    needsBackgroundLocation = false;
                    backgroundLocationGranted = granted;
                    // Chains into the activity recognition request. The early return keeps
                    // requestPending true for that chained request and skips the observer-removal
                    // check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && needsActivityRecognition) {
                        // on Android 10+ the activity recognition permission is requested next
                        step = STEP_REQUEST_ACTIVITY_RECOGNITION;
                        requestPermission(Manifest.permission.ACTIVITY_RECOGNITION);
                        return;
                    } else if (granted) {
                        setStep(STEP_BACKGROUND_RESULT);
                    } else {
                        setStep(STEP_BACKGROUND_ERROR);
                    }
                    break;
                case STEP_REQUEST_ACTIVITY_RECOGNITION:
                    needsActivityRecognition = false;
                    activityRecognitionGranted = granted;
                    // Chains into the battery request. The break lets requestPending be cleared
                    // below, because that result comes back through permissionLauncher rather than
                    // this observer.
                    if (needsBatteryOptimization) {
                        // continue with the battery optimization request
                        step = STEP_REQUEST_BATTERY_OPTIMIZATIONS;
                        requestIgnoreBatteryOptimizations();
                    } else if (granted) {
                        setStep(STEP_BACKGROUND_RESULT);
                    } else {
                        setStep(STEP_BACKGROUND_ERROR);
                    }
                    break;
            }

            // Once nothing is needed, later verify-state changes no longer reach this fragment.
            if (allPermissionsHandled()) {
                viewModel.getVerifyState().removeObserver(resultObserver);
            }
            // Cleared last, after the step change, so the next click can start a new request.
            requestPending = false;
        }
    };

}
