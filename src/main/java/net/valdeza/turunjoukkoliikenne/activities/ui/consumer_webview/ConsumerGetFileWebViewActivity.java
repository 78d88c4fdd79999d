/*
 * Shows a file fetched by id as HTML in a web fragment, with optional printing. onCreate reads the
 * file id, print flag, time sync limit and fragment tag from the intent extras. It then adds an
 * ExternalLinkWebFragment or finds the restored one, and observes the state of FileCacheViewModel.
 * Each onResume asks the view model to load the file. State 1 shows a spinner page, state 2
 * renders the first attachment's data, and the error states show a dialog, retry later or close
 * the screen.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import app.MilaFen;
import app.databinding.GetFileBinding;
import app.dialog.MessageDialog;
import app.model.Attachment;
import app.model.Response2;
import app.account.AttachmentParser;
import app.status.ResponseStatusParser;
import app.barcode3.ErrorHandler;
import app.barcode3.LanguageUpdater;
import app.barcode3.ToastMessage;
import app.webshop.WebExternalPageFragment;

import java.net.URI;
import java.util.ArrayList;

import net.milafen.paikkuri.R;

public class ConsumerGetFileWebViewActivity extends AppCompatActivity {

    /**
     * Spinner page shown while the file loads: a 200px circle with a darker top border that turns
     * once every 2 seconds, centered in a full-size table.
     */
    private final String loaderHtml = "<html><style>                                .loader {                              margin:auto;                           border: 20px solid #EEEEEE;                border-top: 20px solid #555555;        border-radius: 50%;                width: 200px;                          height: 200px;                         animation: spin 2s linear infinite;    }                                      @keyframes spin {                          0% { transform: rotate(0deg); }        100% { transform: rotate(360deg); }}                                      </style>                               <body><table width='100%' height='100%'><td><div class='loader'></div></td></table></body></html>";
    private GetFileBinding binding;
    private FileCacheViewModel viewModel;
    /**
     * The context before LanguageUpdater wraps it; printReceipt gets the print service from it.
     */
    private Context baseContext;
    private String fileId = "";
    private int timeSyncLimitId = 0;
    /**
     * Tag under which the web fragment is added. Only the value "ExtHtmlTicket" shows the back
     * button.
     */
    private String fragmentTag = "";
    private boolean showPrintButton = false;
    private WebExternalPageFragment webFragment = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        baseContext = newBase;
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    /**
     * Prints what the fragment's WebView currently shows, on A4 paper. The job name is the receipt
     * string, a space and the app name. It relies on webFragment having been set in onCreate.
     */
    private void printReceipt() {
        PrintManager printManager = (PrintManager)baseContext.getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.receipt) + " " + getString(R.string.app_name);
        PrintDocumentAdapter printAdapter = webFragment.getWebView().createPrintDocumentAdapter(jobName);
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

        if (printManager != null) {
            printManager.print(jobName, printAdapter, builder.build());
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Closes the screen once the not-found dialog is dismissed.
     */
    private void onErrorDismissed(DialogInterface d) {
        finish();
    }

    private void onPrintClicked(View v) {
        printReceipt();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = GetFileBinding.inflate(getLayoutInflater());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(false);
        }
        Bundle b = getIntent().getExtras();
        if (b != null) {
            fileId = b.getString("FILE_ID", "");
            showPrintButton = b.getBoolean("SHOW_PRINT_BUTTON", false);
            timeSyncLimitId = b.getInt("TIME_SYNC_LIMIT_ID", 0);
            fragmentTag = b.getString("WEB_FRAG_TAG_ID", "");
        } else {
            // Without extras every field keeps its default, so fileId stays empty and the next
            // check calls finish again.
            Log.e("ConsuGetWebActivityy", " No extras!");
            // finish does not return from onCreate, so setup continues with the defaults. A finish
            // inside onCreate makes the system go to onDestroy without onResume, so no load is
            // started.
            finish(); // Back to parent
        }
        if (fileId == null || fileId.isEmpty()) {
            Log.e("ConsuGetWebActivityy", " No file id!");
            finish();
        }
        setContentView(binding.getRoot());
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        setSecureFlags();
        if (!fragmentTag.equals("ExtHtmlTicket")) {
            binding.backButton.setVisibility(View.GONE);
        } else {
            binding.backButton.setOnClickListener(this::onBackClicked);
        }
        // Only a fresh creation adds the fragment. After recreation the fragment manager has
        // already restored it, so it is looked up by container id, which avoids a second copy.
        if (savedInstanceState == null) {
            // Add the fragment
            webFragment = new ExternalLinkWebFragment();
            Bundle argu = new Bundle();
            argu.putBoolean("set_user_login", false);
            argu.putBoolean("hide_progress", true);
            argu.putInt("time_sync_limit", timeSyncLimitId);
            webFragment.setArguments(argu);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, webFragment, fragmentTag)
                    .setMaxLifecycle(webFragment, Lifecycle.State.RESUMED)
                    .commit();
        } else {
            webFragment = (WebExternalPageFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container);
        }
        // The view model outlives configuration changes. Passing the current language clears its
        // shared cache whenever the language differs from the one used last.
        viewModel = new ViewModelProvider(this).get(FileCacheViewModel.class);
        String key = MilaFen.getInstance().getCurrentLanguage();
        viewModel.setSession(key);

        // The first value seen is the 0 that getState sets, which falls to the default case and
        // does nothing.
        viewModel.getState().observe(this, this::onStateChanged);
        if (showPrintButton) {
            binding.printButton.setVisibility(View.VISIBLE);
            binding.printButton.setOnClickListener(this::onPrintClicked);
        }
    }

    private void onStateChanged(Integer state) {
        if (state == null) return;
        switch(state) {
            case 1: // Waiting
            webFragment.loadHtmlData(loaderHtml);
            break;
            case -1: // Error
            handleError(viewModel.getResult());
            break;
            case -2: // Not found
            MessageDialog.show(getSupportFragmentManager(),
                            R.string.dlg_common_title_error,
                            R.string.error_file_not_found)
                            .setOnDismissListener(this::onErrorDismissed);
            break;
            case 2: // Loaded
            // Only the first attachment is rendered, with its bytes decoded in the platform
            // default charset. If the list is empty or that attachment has no data, the spinner
            // page stays.
            Response2 r = viewModel.getResult();
            if (r.isAccepted()) {
                AttachmentParser ap = new AttachmentParser();
                ArrayList<Attachment> attachments = ap.parseBody(r.getJson());
                Attachment best = null;
                if (!attachments.isEmpty()) {
                    best = attachments.get(0);
                    if (best != null && best.getData() != null) {
                        String htmlString = new String(best.getData());
                        webFragment.loadHtmlData(htmlString);
                        webFragment.hideLoadingOverlay();
                    }
                }
            } else {
                handleError(r);
            }
            break;
            default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen loads the file again. The view model
        // may serve it from its cache.
        viewModel.loadFile(fileId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setSecureFlags() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            Log.e("ConsuGetWebActivityy", "Could not set window flags", e);
        }
    }

    private void reloadFile() {
        viewModel.loadFile(fileId);
    }

    /**
     * A status code of 1 shows a no-network toast and retries the load 5000 ms later on the main
     * thread. Any other non-null status goes to ErrorHandler, and a null status closes the screen.
     */
    public void handleError(Response2 err) {
        ResponseStatusParser.ResponseStatus status = err.getType();
        if (status != null) {
            if (status.getCode() == 1) {
                ToastMessage
                        .getInstance()
                        .show(this, getString(R.string.no_network_message), -1, 0);
                new Handler(Looper.getMainLooper()).postDelayed(this::reloadFile, 5000);
                return;
            }
            ErrorHandler.handleError(getSupportFragmentManager(),
                    this,
                    err);
        }
        if (status == null) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Web fragment that keeps links on the target's host inside the page and hands any other host
     * to the system.
     */
    public static class ExternalLinkWebFragment extends WebExternalPageFragment {
        @Override
        public String extractHost(String fullUrl) {
            try {
                URI uri = new URI(fullUrl);
                return uri.getHost();
            } catch (Exception e) {
                Log.e("ConsuGetWebActivityy", "Error parsing URL ", e);
                return "";
            }
        }

        @Override
        protected boolean handleCrossDomain(String[] urlArray) {
            String url = String.join("/", urlArray);
            String requestedDomain = extractHost(url);
            String targetDomain = extractHost(this.targetUrl);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("requestedDomain : ");
            stringBuilder.append(requestedDomain);
            stringBuilder.append(" targetDomain : ");
            stringBuilder.append(targetDomain);
            // Same host as the target returns false; any other host is opened with an ACTION_VIEW
            // intent and returns true.
            if (targetDomain.equals(requestedDomain)) {
                return false;
            }
            // Handle cross domain redirection here
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }
    }
}
