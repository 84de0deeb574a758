/*
 * Loads a city's parking-fee page in a WebView. Once a load first finishes, it stores the page
 * cookie, reads the markup back through JavaScript and picks the verification image address with a
 * rule chosen by city. It then opens ParkingFeeDialog with that address. Cookie, user agent and
 * request headers live in the shared ParkingHeaders instance, which the dialog reads through
 * getHeaders. The firstLoad flag lets extraction run once per load; the menu item sets it again
 * and reloads the page.
 */
package app.ui;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

import app.dialog.AlertDialogFragment;
import app.dialog.ParkingFeeDialog;
import app.etc.sync.EventLogger;
import app.etc.sync.ParkingHeaders;

import java.util.Map;
import java.util.regex.Matcher;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParkFeeWebFragment extends BaseFragment implements ParkingFeeDialog.HeaderProvider {

    /**
     * Request code given to setTargetFragment for the dialog.
     */
    public static final int initialIndex = 0;
    public String url = null;
    public String city = null;
    public WebView webView;
    /**
     * True while a load still awaits its first processed onPageFinished; cleared after processing,
     * or when there is no network.
     */
    public boolean firstLoad = true;
    public ParkingFeeDialog dialog;
    /**
     * Shared ParkingHeaders singleton; assigned only when arguments are present, and read by
     * onCreateView and getHeaders.
     */
    public ParkingHeaders session;

    public ParkFeeWebFragment() {
    }

    @Override
    public Map<String, String> getHeaders() { return session.headers; }

    /**
     * url may be null when no image address was found; the dialog receives it under ImgUrl and
     * reports back through ParkingFeeSelector.
     */
    public final void showCaptchaDialog(String url) {
        FragmentManager fm = getFragmentManager();
        if (null == fm) {
            return; //fragmentManager is not yet initialized, just cancel this operation
        }
        dialog = new ParkingFeeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ImgUrl", url);
        dialog.setArguments(bundle);
        dialog.setTargetFragment(this, initialIndex);
        dialog.listener = new ParkingFeeSelector(this);
        dialog.show(fm, "ParkFee Into Dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("URL");
            city = bundle.getString("City");
            // Created lazily; later screens reuse the same cookie and header holder.
            if(ParkingHeaders.instance==null){
                ParkingHeaders.instance=new ParkingHeaders();
            }
            session=ParkingHeaders.instance;
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fm_parkfee, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_parkfee_car_more) {
            // Refresh is ignored while the current load is still unprocessed, so extraction cannot
            // start twice.
            if (true == firstLoad) {
                // 不再 refresh
                return false;
            }
            firstLoad = true; // 重新read flag
            // Returns only when both are missing.
            if (getContext() == null && getFragmentManager() == null) {
                return false;
            }
            if (Utility.IsNetworkAvailable(getContext())) {
                webView.loadUrl(url);
            } else {
                // Reset so the next menu press can try again.
                firstLoad = false;
                AlertDialogFragment.Show(getFragmentManager(), R.string.no_connection);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fm_parkfee_web, container, false);
        webView = view.findViewById(R.id.webview);
        WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setUseWideViewPort(true);
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true);
        websettings.setDisplayZoomControls(false);
        // Records the WebView's user agent in the shared session alongside cookie and headers.
        session.userAgent = websettings.getUserAgentString();
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {

                // The page's confirm() is answered only from the dialog's button callback;
                // returning true tells the WebView the prompt is handled.
                AlertDialogFragment.Show(getFragmentManager(), message, new AlertDialogFragment.AlertDialogListener(){
                    @Override
                    public void onButtonClicked(boolean isConfirmed) {
                        if(isConfirmed) {
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }
                    @Override
                    public String getButtonText(boolean isPositive) {
                        return null;
                    }
                });
                return true;
            }
        });

        setTitle(city + "停車費查詢");
        if (!Utility.IsNetworkAvailable(getContext())) { // no network service
            // Nothing is loaded, so firstLoad is cleared to let the menu item retry.
            firstLoad = false;
            AlertDialogFragment.Show(getFragmentManager(), R.string.no_connection);
        } else {
            webView.loadUrl(url);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {

                // Later page finishes, such as navigation inside the page, are ignored until the
                // menu sets firstLoad again.
                if(!firstLoad)
                    return;
                final CookieManager cookieManager = CookieManager.getInstance();
                // The cookie for the finished URL goes to the shared session.
                session.cookie = cookieManager.getCookie(url);
                // evaluateJavascript hands the returned string back as a JSON literal, so the
                // markup arrives quoted with characters escaped.
                ParkFeeWebFragment.this.webView.evaluateJavascript(
                        "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String html) {
                                // turn \\uXXXX escapes back into characters
                                java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("\\\\u(\\p{XDigit}{4})");
                                Matcher matcher = pattern.matcher(html);
                                StringBuffer buf = new StringBuffer(html.length());
                                while (matcher.find()) {
                                    String ch = String.valueOf((char) Integer.parseInt(matcher.group(1), 16));
                                    matcher.appendReplacement(buf, Matcher.quoteReplacement(ch));
                                }
                                matcher.appendTail(buf);
                                String source = buf.toString();
                                String captchaURL = "";
                                try{
                                    final Document document = Jsoup.parse(source);
                                    final Element body = document.select("body").first();
                                    final Elements children = body.children();
                                    // A city not listed leaves captchaURL empty; a null city makes
                                    // the switch throw, which the catch below handles.
                                    switch (city) {
                                        case "宜蘭縣":
                                        case "基隆市":
                                            // Keeps the last matching image; if none match,
                                            // captchaURL stays empty and the substring call
                                            // throws, which the catch turns into a dialog with no
                                            // image.
                                            for(Element e : children.select("img")){
                                                String src = e.attr("src");
                                                if(src.contains("captcha")){
                                                    captchaURL = src;
                                                }
                                            }
                                            // Cuts three characters from the start and two from
                                            // the end of the raw src; a 20-character value keeps
                                            // indices 3 to 17.
                                            captchaURL = captchaURL.substring(3, captchaURL.length() - 2);
                                            break;
                                        case "台北市":
                                            // attr on the selection yields the first matching
                                            // image's src, or an empty string when none exists.
                                            captchaURL = children.select("section").select("img").attr("src");
                                            captchaURL = captchaURL.substring(2, captchaURL.length() - 2);
                                            break;
                                        case "台中市":
                                            // This city's image address is fixed rather than read
                                            // from the page.
                                            captchaURL = "https://tcparking.taichung.gov.tw/ParkWeb/PublicService/ChangeImageSource";
                                            break;
                                        case "新竹縣":
                                            for(Element e : children.select("img")){
                                                String src = e.attr("src");
                                                if(src.contains("VerificationCode")){
                                                    captchaURL = src;
                                                }
                                            }
                                            captchaURL = captchaURL.substring(3, captchaURL.length() - 2);
                                            break;
                                        case "新北市":
                                        case "新竹市":
                                        case "苗栗縣":
                                        case "彰化縣":
                                            for(Element e : children.select("img")){
                                                String src = e.attr("src");
                                                if(src.contains("captcha")){
                                                    captchaURL = src;
                                                }
                                            }
                                            captchaURL = captchaURL.substring(2, captchaURL.length() - 2);
                                            break;
                                    }
                                    // Headers are filled for the city first; an empty map sends
                                    // the dialog no address.
                                    session.fillHeadersForCity(city);
                                    if(session.headers.size() ==0){
                                        showCaptchaDialog(null);
                                    }else {
                                        // 苗栗縣、台中市直接回傳圖片url
                                        if (city.equals("苗栗縣") || city.equals("台中市")) {
                                            showCaptchaDialog(captchaURL);
                                        } else if(city.equals("宜蘭縣")) {
                                            // This city's relative address is joined to a base
                                            // kept in resources; the remaining cities use the
                                            // loaded page URL as base.
                                            showCaptchaDialog(getString(R.string.parkfee_e_land_url) + captchaURL);
                                        } else {
                                            showCaptchaDialog(ParkFeeWebFragment.this.url + captchaURL);
                                        }
                                    }

                                } catch (Exception e) {
                                    // Any parse or substring failure still opens the dialog, just
                                    // without an image address.
                                    showCaptchaDialog(null);
                                }
                                // Cleared on success and failure alike, so extraction runs once
                                // per load.
                                firstLoad = false;
                            }
                        });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page with certificate errors is not loaded.
                handler.cancel();
            }
        });
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.menu_parkfee_car_more);

        // Configure the menu item view and UI.
        final ConstraintLayout actionView = (ConstraintLayout) menuItem.getActionView();
        ((TextView)actionView.findViewById(R.id.menu_camera_update_title_tv)).setText("其他車輛");
        ((TextView)actionView.findViewById(R.id.menu_camera_update_number_tv)).setVisibility(View.INVISIBLE);

        // A custom action view does not reach onOptionsItemSelected by itself, so its clicks are
        // forwarded there.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Logs a screen view each time the screen becomes visible again.
        EventLogger et = EventLogger.getInstance(requireContext());
        et.logScreenView("ParkingFeePage");
    }

    /** Hands the dialog this screen, whose city and web view the filled-in form goes to. */
    public static class ParkingFeeSelector implements ParkingFeeDialog.PickerListener {
        public final ParkFeeWebFragment fragment;

        public ParkingFeeSelector(ParkFeeWebFragment fragment) {
            this.fragment = fragment;
        }
    }
}
