/*
 * Shows a web page inside the app and routes some links to other apps. The URL and optional title
 * come from the fragment arguments. onCreateView sets up a JavaScript-enabled WebView, turns page
 * confirm() prompts into the app's alert dialog, shows a loading dialog until a page finishes and
 * loads the URL. Its WebViewClient intercepts intent-scheme links, two fixed page addresses and
 * facebook.com links, opening them through activities, and lets every other URL load in the view.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import app.dialog.AlertDialogFragment;
import app.dialog.ProgressDialogFragment;

import com.lorrinor.ezetc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebPageFragment extends BaseFragment {
    public WebView webView;
    public String url = null;
    public String title = null;

    /**
     * Only the URL is set here; for onCreate to read a title, the caller has to put it in the
     * arguments under "Title".
     */
    public static WebPageFragment newInstance(String url){
        WebPageFragment fragment = new WebPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if( bundle != null) {
            url = bundle.getString("URL");
            title = bundle.getString("Title");
        }
    }

    @SuppressLint({ "SetTextI18n", "SetJavaScriptEnabled" })
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_webview, container, false);

        // 加入WebView 設定
        webView = (WebView)view.findViewById(R.id.webview);
        // 設定要能支援Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 控制縮放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient(){
            // Returning true tells the WebView the prompt is handled; the page waits until the
            // dialog's button calls confirm or cancel on the JsResult.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
                AlertDialogFragment.Show(getFragmentManager(), message, new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onButtonClicked(boolean ok){
                        if(ok){
                            result.confirm();
                        } else{
                            result.cancel();
                        }
                    }

                    @Override
                    public String getButtonText(boolean ok){return null;}
                });
                return true;
            }
        });

        // The dialog is shown before loading starts and dismissed in onPageFinished; dismiss can
        // throw IllegalStateException once the fragment state is saved, and that exception is
        // caught there.
        final ProgressDialogFragment progressDialog = ProgressDialogFragment.showWithMessage(getFragmentManager(), "載入中...");

        // Load the title if was given.
        setTitle("");
        if(title != null){
            setTitle(title);
        }
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //When we click something on page, this method will be called.
                if (url.startsWith("intent")) {
                    boolean shouldFinish = true;
                    Intent intent = null;
                    try {
                        // parseUri turns the intent: link into an Intent; a malformed link throws,
                        // so nothing is launched and the activity stays open.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Adding BROWSABLE and clearing the component and selector limits the
                        // launch to activities that accept links from a browser, never a component
                        // named in the link.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } catch (Exception e) {
                        shouldFinish = false;
                        e.printStackTrace();
                    }
                    // shouldFinish ends true when the intent or its browser_fallback_url view was
                    // started, and false when nothing could be opened.
                    if (intent != null) {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            shouldFinish = false;
                            e.printStackTrace();
                            // When no app handles the intent and browser_fallback_url is present,
                            // that address is viewed with ACTION_VIEW instead.
                            if (!TextUtils.isEmpty(intent.getStringExtra("browser_fallback_url"))) {
                                // 如果會進來這裡來代表進入intent的狀態, parse出app名稱, 但本機沒有安裝
                                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("browser_fallback_url")));
                                try {
                                    startActivity(openLinkIntent);
                                    shouldFinish = true;
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    }
                    // Once an outside app has taken the link, the hosting activity is closed;
                    // returning true keeps the WebView from loading the intent: address itself.
                    if (shouldFinish) {
                        Activity activity = getActivity();
                        if (activity != null)
                            activity.finish();
                    }
                    return true;
                } else if (url.equals("https://reurl.cc/example") || url.contains("facebook.com/sample-page-1000000000001/")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000001"));
                        startActivity(intent);
                    } catch( ActivityNotFoundException ae) {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://m.facebook.com/sample-page-1000000000001/"));
                        startActivity(intent);
                    }
                    return true;
                } else if(url.contains("facebook.com/")){
                    try {
                        // Open in app page if possible.
                        if(url.contains("facebook.com/sharer/")){
                            // Extracts the u= parameter. For ...sharer.php?u=a%20b&t=c, linkIndex
                            // points past "u=" and linkEnd at the '&', giving a%20b, which decodes
                            // to "a b". With no '&', the value runs to the end.
                            int linkIndex = url.indexOf("u=") + 2;
                            int linkEnd = url.indexOf('&', url.indexOf("u=") + 1);
                            String linkChanged = url.substring(linkIndex, linkEnd < 0 ? url.length() : linkEnd);
                            // Use share intent for share link.

                            linkChanged = URLDecoder.decode(linkChanged, "UTF-8");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, linkChanged);
                            intent.setType("text/plain");
                            startActivity(intent);
                        } else{
                            String linkChanged = "intent://" + url.substring(url.indexOf("//") + 2);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkChanged));
                            startActivity(intent);
                        }

                    } catch (android.content.ActivityNotFoundException anfe) {
                        // When no activity takes the share or intent link, or decoding fails, the
                        // original address is opened with ACTION_VIEW instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    catch (UnsupportedEncodingException uee){
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                }
                // Any other address goes to the default handling, which lets the WebView load it
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                try{
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                }catch(IllegalStateException ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load on a certificate error.
                super.onReceivedSslError(view, handler, error);
            }
        });

        return view;
    }
}
