/*
 * Shows one of three bill-inquiry web pages in a WebView, chosen by the PayMode argument. When a
 * stored car record exists, it fills the page's plate and ID fields each time a page finishes
 * loading. onCreate reads the arguments and looks up the car. onCreateView then configures the
 * WebView, routes JavaScript confirm boxes to the app's alert dialog, shows a progress dialog, and
 * picks page, title and form field ids by mode.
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

import app.data.CarRecord;
import app.data.EtcDatabase;
import app.dialog.AlertDialogFragment;
import app.dialog.ProgressDialogFragment;

import com.lorrinor.ezetc.R;

public class BillWebFragment extends BaseFragment {

    /**
     * 0, 1 or 2 selects the page. Any other value loads nothing.
     */
    public int payMode = 0;
    /**
     * Stays null when there are no arguments or CarID is 0. In that case pages still load, but no
     * fields are filled.
     */
    public CarRecord carRecord;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments payMode keeps 0, so the first page still loads, with its fields left
        // empty.
        if (args == null) return;

        EtcDatabase db = new EtcDatabase(getContext());
        payMode = args.getInt("PayMode");
        int carId = args.getInt("CarID");
        if (carId != 0) carRecord = db.getCar(carId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_webview, container, false);

        webView = view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialogFragment.Show(getFragmentManager(), message, new AlertDialogFragment.AlertDialogListener() {
                    @Override public void onButtonClicked(boolean isPositive) {
                        if (isPositive) result.confirm();
                        else result.cancel();
                    }
                    @Override public String getButtonText(boolean isPositive) {
                        return null;
                    }
                });
                return true;
            }
        });

        // Shown before loading starts and dismissed from onPageFinished, or at once when no page loads.
        ProgressDialogFragment progressDialog = ProgressDialogFragment.showWithMessage(getFragmentManager(), "載入中...");

        // Title, page and fill script are chosen per mode. Mode 0 targets the pageInfo_ETagInfo
        // field ids.
        switch (payMode) {
            case 0:
                setTitle(R.string.e_bill);
                webView.loadUrl("https://ebill.ba.org.tw/Others/ETag/Index");
                webView.setWebViewClient(new WebViewClient() {
                    // onPageFinished runs for every page this WebView finishes, including later
                    // navigations, so the fill script runs again each time.
                    @Override public void onPageFinished(WebView view, String url) {
                        if (progressDialog != null) progressDialog.dismiss();
                        if (carRecord == null) return;
                        view.evaluateJavascript("javascript:" +
                                "document.getElementById('pageInfo_ETagInfo_CarNo').value = '" + carRecord.plate + "';" +
                                "document.getElementById('pageInfo_ETagInfo_IdnBan').value='" + carRecord.password + "';", null);
                    }
                });
                break;
            case 1:
                setTitle(R.string.credit_bill);
                webView.loadUrl("https://css.fetc.net.tw/mini/CS02030Prepay/PrepayQuery");
                // Modes 1 and 2 fill the same lprNumber and idNo fields and differ only in title
                // and page.
                webView.setWebViewClient(new WebViewClient() {
                    @Override public void onPageFinished(WebView view, String url) {
                        progressDialog.dismiss();
                        if (carRecord == null) return;
                        view.evaluateJavascript("javascript:" +
                                "document.getElementById('lprNumber').value = '" + carRecord.plate + "';" +
                                "document.getElementById('idNo').value='" + carRecord.password + "';", null);
                    }
                });
                break;
            case 2:
                setTitle(R.string.credit_bill_noetag);
                webView.loadUrl("https://css.fetc.net.tw/Mini/CS02100Bill/BillQueryType?queryType=1");
                webView.setWebViewClient(new WebViewClient() {
                    @Override public void onPageFinished(WebView view, String url) {
                        progressDialog.dismiss();
                        if (carRecord == null) return;
                        view.evaluateJavascript("javascript:" +
                                "document.getElementById('lprNumber').value = '" + carRecord.plate + "';" +
                                "document.getElementById('idNo').value='" + carRecord.password + "';", null);
                    }
                });
                break;

            default:
                if (progressDialog != null) progressDialog.dismiss();
                break;

        }

        return view;
    }

}
