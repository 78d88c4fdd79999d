/*
 * Shows web pages, mainly maps, in a WebExternalPageFragment that keeps navigation on the target
 * site's host and sends requests for any other host to an external viewer through an ACTION_VIEW
 * intent. On becoming visible it can show a one-time warning, controlled by the "SHOW_MAP_WARNING"
 * feature flag. The page listener injects a stylesheet rule that hides ".logo" elements once the
 * load state reaches 3 on "digitransit" targets.
 */
package app.webshop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URI;

import net.milafen.paikkuri.R;

import app.dialog.MessageDialog;
import config.FeatureFlags;

public class MapWebFragment extends WebExternalPageFragment {
    /**
     * The flag is static, so the warning appears at most once per process across all instances.
     */
    private static boolean warningShown = false;

    @Override
    public String extractHost(String url) {
        String host = "";
        try {
            URI uri = new URI(url);
            host = uri.getHost();

        } catch (Exception e) {
            Log.e("MapWebFragment", "Error parsing URL ", e);
        }
        return host;
    }

    @Override
    protected boolean handleCrossDomain(String[] partialUrl) {
        String url = String.join("/", partialUrl);
        String requestedDomain = this.extractHost(url);
        String targetDomain = this.extractHost(this.targetUrl);
        Log.d("MapWebFragment", "requestedDomain : " + requestedDomain + " targetDomain : " + targetDomain);
        // The same host returns false and opens nothing. Any other host is opened by an external
        // activity, and the method returns true.
        if(targetDomain.equals(requestedDomain)) {
            return false;
        }else {
            // Links to other domains are opened outside the app
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }

    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if(visible && !warningShown &&
        FeatureFlags.getInstance().isEnabled("SHOW_MAP_WARNING")) {
            warningShown = true;
            MessageDialog.show(getParentFragmentManager(), R.string.moving_to_route_quide_service, 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        this.enableErrorReporting();
        this.setListener(new WebPageListener() {
            @Override
            public void onResumed() {

            }

            @Override
            public void onLoadStateChanged(int state) {
                try{
                    // Any exception from the check or the script call is caught and logged, so a
                    // failed injection leaves the page loaded.
                    if(state == 3 && MapWebFragment.this.targetUrl.contains("digitransit")){
                        String javaScript = "var styleEl = document.createElement('style'), styleSheet;\n" +
                                "            document.head.appendChild(styleEl);\n" +
                                "            styleSheet = styleEl.sheet;\n" +
                                "            styleSheet.insertRule('.logo { display:none; max-width:0px; max-height:0px; }', 0);";
                        MapWebFragment.this.callJavaScript(javaScript);
                    }
                }catch (Exception e){
                    Log.e("MapWebFragment","Exception with javascript",e);
                }
            }
        });
        return view;
    }
}
