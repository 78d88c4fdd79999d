/*
 * Web page fragment that opens links to a different host than its target page in an external
 * viewer. handleCrossDomain rebuilds a URL from its path segments and compares hosts through
 * extractHost. It then either fires an ACTION_VIEW intent and returns true, or returns false.
 */
package timetables;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URI;

import app.webshop.WebExternalPageFragment;

public class TimetablesFragment extends WebExternalPageFragment {
    @Override
    public String extractHost(String url) {
        // A malformed URL is logged and yields an empty host instead of throwing.
        try {
            URI uri = new URI(url);
            return uri.getHost();
        } catch (Exception e) {
            Log.e("TimetablesFragment", "Error parsing URL ", e);
            return "";
        }
    }

    @Override
    protected boolean handleCrossDomain(String[] segments) {
        StringBuilder urlBuilder = new StringBuilder();
        for (String seg : segments) {
            if (seg.contains("pdf")) {
                urlBuilder.append(seg);
            } else {
                urlBuilder.append(seg).append("/");
            }
        }
        String urlStr = urlBuilder.toString();
        String requestedDomain = extractHost(urlStr);
        String targetDomain = extractHost(this.targetUrl);
        String s = "requestedDomain : "+requestedDomain+" " + "targetDomain : "+ targetDomain;
        // links to another domain are opened outside the app
        if (!targetDomain.equals(requestedDomain)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(urlStr));
            this.startActivity(i);
            // true tells the caller the link was handed to an external activity.
            return true;
        }
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        enableErrorReporting();
        // Both listener callbacks are empty, so resumes and load-state changes trigger nothing
        // here.
        setListener(new WebExternalPageFragment.WebPageListener() {
            @Override
            public void onResumed() {

            }

            @Override
            public void onLoadStateChanged(int state) {
            }
        });

        return contentView;
    }
}
