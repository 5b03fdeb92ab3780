// Stands in for the host's H5 web view: a plain WebView that logs the pages it loads (no web app is shipped).
package ctrip.android.view.h5.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class H5WebView extends WebView {

    public H5WebView(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(Fragment owner, H5WebView webView, String url, String title) {
        Log.i("H5", "init " + url);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void loadUrlWithPackageCheck(String url) {
        Log.i("H5", "load " + url);
        loadUrl(url);
    }

    public void executeJS(String js) {
        evaluateJavascript(js, null);
    }
}
