/*
 * Lets the user pick interest subjects from the list passed in the SI_SUBJECT extra, narrowed by
 * text typed into the search view. Selections are read from WebServiceCache under
 * srvInfoSelections in onCreate, toggled by adapter taps and written back in onStop. The same list
 * instance is handed to the adapter, so toggling and clearing change it in place rather than
 * replacing it. The clear button asks for confirmation, empties the list and deletes the cached
 * entry, and closing the search view finishes the activity.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;

import net.milafen.paikkuri.R;

import app.http4.WebServiceCache;

import app.databinding.ServiceSearchFragmentBinding;

import app.dialog.MessageDialog;

import app.barcode3.ImageLoader;
import app.barcode3.LanguageUpdater;

/**
 * This class handles service info search actions.
 *
 */
public class ServiceInfoSearchActivity extends AppCompatActivity {

    private final String tag = "SISearchActivity";
    // instance variables
    private net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.SiSearchAdapter adapter = null;
    private ArrayList selections;
    private ServiceSearchFragmentBinding binding;

    private boolean closeSearch() {
        closeScreen();
        return true;
    }

    private static void onSearchFocusChanged(View view, boolean hasFocus) {
    }

    private void closeScreen() {
        finish();
    }

    private static void onHeaderClick(View v) {
    }

    /**
     * Acts only on the positive button. The list is cleared in place, and the adapter is told to
     * redraw afterwards. onStop will still store the now-empty list under the same key.
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            selections.clear();
            // Remove selection(s) from WebServiceCache
            WebServiceCache.getInstance().deleteObject("srvInfoSelections");
            RecyclerView.Adapter sa = adapter;
            if (sa != null) {
                sa.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the yes/cancel dialog with an empty title; nothing happens if selections was never
     * created.
     */
    private void showClearDialog(View v) {
        if (selections != null) {
            MessageDialog.showTextWithButtons(getSupportFragmentManager(), "", getString(R.string.clear_all_selections), R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, (dialog, which) -> onClearConfirmed(dialog, which));
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Flips membership with equals, so a subject is never added twice this way: from [A], tapping
     * A gives [], then tapping B gives [B].
     */
    private void toggleSelection(String sub) {
        if (selections.contains(sub)) {
            selections.remove(sub);
        } else {
            selections.add(sub);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LanguageUpdater before the activity's resources are used,
        // so the screen is built with the wrapped context.
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ServiceSearchFragmentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ImageLoader.loadImage(this, binding.serviceSearchBackgroundImage, "background_main", NetworkPolicy.OFFLINE);
        binding.mngFab.storeSubjectsFab.setOnClickListener(v -> onHeaderClick(v));


        // Starts with an empty list and replaces it only when the cache holds a stored value, so
        // the adapter below always gets a non-null list.
        selections = new ArrayList();
        Object selectionsObject = WebServiceCache.getInstance().
                getObject("srvInfoSelections");
        if (selectionsObject != null) {
            selections = (ArrayList) WebServiceCache.toStringList(selectionsObject);
        }
        // Show the clear-selections button
        binding.appbar.deleteButton.setVisibility(View.VISIBLE);
        binding.appbar.deleteButton.setOnClickListener(v -> showClearDialog(v));
        binding.appbar.backButton.setOnClickListener(this::onBackClicked);
        // Both extras can be null when the caller omits them; the hint falls back to a default
        // string below, but subjects is passed to the adapter as is.
        ArrayList<String> subjects = getIntent().getStringArrayListExtra("SI_SUBJECT");
        String hint = getIntent().getStringExtra("SI_HINT");

        adapter = new net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.SiSearchAdapter(sub -> toggleSelection(sub),
                subjects, selections);
        // Creating a layout Manager
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);

        binding.siListView.setLayoutManager(layoutManager);
        // attaching list adapter
        binding.siListView.setAdapter(adapter);
        if (hint == null || hint.isEmpty())
            binding.siSearchWidget.setQueryHint(getString(R.string.select_interests));
        else
            binding.siSearchWidget.setQueryHint(hint);

        // Closing the search view leaves the whole screen, and returning true marks the close as
        // handled.
        binding.siSearchWidget.setOnCloseListener(() -> closeSearch());
        binding.siSearchWidget.setOnQueryTextFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
        binding.siSearchWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Pass new text to adapter
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Saving on stop keeps the selections whenever the screen is left or hidden, not only on
        // the back button.
        super.onStop();
        if (selections != null) {
            WebServiceCache.getInstance().putObject("srvInfoSelections", selections);
        }
    }
}
