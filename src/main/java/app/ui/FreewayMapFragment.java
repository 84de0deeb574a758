/*
 * Shows a traffic map web page inside a WebView, with the page's JavaScript confirm prompts
 * answered through the app's own alert dialog and a progress dialog covering the first load.
 * onCreateView configures the WebView, starts the load and installs a page-finished hook that
 * injects script to hide page chrome and expand the map panels, then dismisses the progress
 * dialog. onResume records a screen-view event each time the page returns to the foreground.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrinor.ezetc.R;

import app.dialog.AlertDialogFragment;
import app.dialog.ProgressDialogFragment;
import app.etc.sync.EventLogger;

public class FreewayMapFragment extends BaseFragment {

    public WebView webView;
    public String url = "https://1968.freeway.gov.tw/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fm_webview, container, false);

        webView = fragment.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on both for the page's own scripts and for the script injected in
        // onPageFinished.
        webSettings.setJavaScriptEnabled(true);
        // Together with wide viewport mode this makes the page lay out at its full width and then
        // zoom out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialogFragment.Show(getFragmentManager(), message, new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onButtonClicked(boolean yesOrNo) {
                        if (yesOrNo) {
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }

                    @Override
                    public String getButtonText(boolean yesOrNo) {
                        return null;
                    }
                });
                return true;
            }
        });

        // Shown before loading starts and dismissed only from onPageFinished.
        final ProgressDialogFragment progressDialog = ProgressDialogFragment.showWithMessage(getFragmentManager(), "載入中...");
        this.setTitle("路況地圖");
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide the page header and map-out button, then expand the map panels
                String javascript = "document.getElementsByClassName('id_button_map_out')[0].style.display='none';";
                javascript += "document.getElementsByTagName('header')[0].style.visibility='hidden';";
                javascript += "var exp=document.getElementsByClassName('_event_map_expand');";
                javascript += "for(var i = 0; i < exp.length; i++){";
                javascript += "exp[i].classList.add('expand');";
                javascript += "};";
                // A synthetic resize event makes the page lay out its map again after the panels
                // change size.
                javascript += "window.dispatchEvent(new Event('resize'));";

                view.evaluateJavascript(javascript, null);
                // Dismissing can throw IllegalStateException once the fragment manager can no
                // longer commit; it is caught so the page callback never crashes the app.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.getInstance(requireContext()).logScreenView("FreewayInfoPage");
    }

}
