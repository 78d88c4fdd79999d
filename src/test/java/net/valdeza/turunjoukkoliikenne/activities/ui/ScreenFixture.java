package net.valdeza.turunjoukkoliikenne.activities.ui;

import static app.Screens.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;



import net.milafen.paikkuri.R;

/** Screens as a user reaches them from MainActivity: its tabs, what a tap opens, a text on the screen. */
final class ScreenFixture {

    private ScreenFixture() {
    }


    /** MainActivity with its settings (account) tab selected; returns the tab's view. */
    static View settingsTab(MainActivity main) {
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentSettings") != null
                && main.getSupportFragmentManager().findFragmentByTag("fragmentSettings").getView() != null);
        // Robolectric's spinners otherwise report every setSelection, also of the selected item, which a device doesn't.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(42001);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("fragmentSettings").getView();
    }

    /** Taps the view and builds the activity that the tap started (for a result or not). */
    static <T extends AppCompatActivity> T tapOpens(Activity from, View view, Class<T> screen) {
        view.performClick();
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** The intent of the next activity of this class that the activity starts (others started before it are passed over). */
    static Intent started(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the row that holds the view, as a tap on it does. */
    static void clickRow(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static ProductsRecyclerAdapter ticketsOf(MainActivity activity) {
        ProductsListFragment list = (ProductsListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentProducts");
        RecyclerView view = list == null || list.getView() == null ? null : list.getView().findViewById(R.id.product_display_list);
        return view == null ? null : (ProductsRecyclerAdapter) view.getAdapter();
    }
}
