/*
 * Dialog for entering a car plate and, when needed, a verification code before a parking-fee
 * lookup. In onCreate it loads the saved plates from the local database and reads the captcha
 * image source from its arguments. onCreateView builds an ad banner and the input form, then loads
 * the captcha. The arrow opens a popup list of saved plates that fills the plate field. On OK it
 * picks a per-city javascript: URL that fills and submits the page's form, and loads it into the
 * web view held by the listener's fragment.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.data.CarRecord;
import app.data.EtcDatabase;
import app.data.ExtendedCarAccount;
import app.etc.sync.EventLogger;
import app.ui.ParkFeeWebFragment.ParkingFeeSelector;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lorrinor.ezetc.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Acts as the click handler for the buttons and arrow, the item-click handler for the plate list,
 * and the dismiss handler for the popup.
 */
public class ParkingFeeDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    public EditText carIdInput;
    public LinearLayout verificationLayout;
    public EditText verificationInput;
    public ImageView verificationImage;
    public ImageView dropdownArrow;
    public LinearLayout adContainer;
    public String imageUrl;
    public PopupWindow dropdownWindow;
    /**
     * Set in onCreateView and used to turn dp into pixels. For example, at density 2.0 the list
     * margin is 20 px and the popup offset is 24 px.
     */
    public float density = 0;

    /**
     * Filled in onCreate and indexed directly by onItemClick, because the popup adapter is built
     * on this same list.
     */
    public ArrayList<String> carIds = new ArrayList<>();

    /**
     * Has no methods; on OK a non-null listener is cast to ParkingFeeSelector, so a listener of
     * any other type throws ClassCastException there.
     */
    public interface PickerListener {
    }

    /**
     * While this is null, OK only logs the event and dismisses without touching any web view.
     */
    public PickerListener listener = null;

    // 提供 headers
    public interface HeaderProvider {
        Map<String, String> getHeaders();
    }

    /**
     * Assigned from the target fragment in onCreate; stays null when there is no target or the
     * target does not implement HeaderProvider.
     */
    public HeaderProvider callback = null;

    /**
     * Builds a TLS context with the default key and trust managers and installs its socket factory
     * as the process-wide default for HttpsURLConnection. Failures are only printed.
     */
    public static void disableSslVerification() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins lines without separators, so "a\nb" comes back as "ab". The stream is closed once the
     * end is reached.
     */
    public final String readStream(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String response = "";
        String buffer;
        while ((buffer = bufferedReader.readLine()) != null) {
            response = response + buffer;
        }
        is.close();
        return response;
    }

    /**
     * Handles data URLs by decoding everything after the first comma as Base64. With no comma,
     * indexOf gives -1, so the whole string is decoded.
     */
    public void loadDataUrlImage(String imgUrl) {
        if (imgUrl.isEmpty())
            return;
        try {
            byte[] data = Base64.decode(imgUrl.substring(imgUrl.indexOf(",") + 1), Base64.DEFAULT);

            // Throws when the fragment is detached. The catch below then prints it, and the image
            // stays empty instead of Glide being started on a dead fragment.
            Objects.requireNonNull(getActivity(),
                    "You cannot start a load on a fragment before it is attached or after it is destroyed");
            com.bumptech.glide.Glide.with(this).load(data).fitCenter().into(verificationImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final StringBuffer decodeUnicodeEscapes(String str) {
        Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");

        // Create a matcher for the pattern and the input string
        Matcher m = p.matcher(str);

        // Create a StringBuffer to hold the result
        StringBuffer sb = new StringBuffer(str.length());

        while (m.find()) {
            // Convert the hex number (4 hex digits) to a char
            char ch = (char) Integer.parseInt(m.group(1), 16);

            // Append the char to the result
            // We need to use Matcher.quoteReplacement() just in case we generated '$' or '\'
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(ch)));
        }
        // Now we finish by appending the rest of the input to the result
        m.appendTail(sb);

        return sb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created, or this throws. A missing "ImgUrl"
        // leaves imageUrl null, which hides the captcha row in onCreateView.
        Bundle args = getArguments();
        imageUrl = args.getString("ImgUrl");

        EtcDatabase db = new EtcDatabase(getContext());
        // Only the plate of each car summary is kept, in database order.
        ArrayList<ExtendedCarAccount> carAcocounts = db.getCarSummaries();
        // Cleared first so that a repeated onCreate does not append the plates twice.
        carIds.clear();
        for (CarRecord carAcocount : carAcocounts) {
            carIds.add(carAcocount.plate);
        }
        try {
            // The cast throws only for a non-null target of the wrong type. That case is caught,
            // so callback keeps its null value.
            callback = (HeaderProvider) getTargetFragment();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.dialog_parkfee, container, false);

        density = getResources().getDisplayMetrics().density;

        adContainer = (LinearLayout) rootview.findViewById(R.id.adview);
        LinearLayout mAdContainerLayout = new LinearLayout(getActivity());
        mAdContainerLayout.setOrientation(LinearLayout.VERTICAL);
        // Inserted at index 0 so the banner sits above any children the layout already gives the
        // ad container.
        adContainer.addView(mAdContainerLayout, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Add the adView to it
        mAdContainerLayout.addView(adView);

        carIdInput = (EditText) rootview.findViewById(R.id.edt_carid);
        // Plates are upper-cased as typed and capped at 10 characters.
        carIdInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        carIdInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        dropdownArrow = (ImageView) rootview.findViewById(R.id.iv_more);
        dropdownArrow.setOnClickListener(this);
        verificationLayout = (LinearLayout) rootview.findViewById(R.id.ll_verification);
        verificationInput = (EditText) rootview.findViewById(R.id.edt_ValiCode);
        verificationImage = (ImageView) rootview.findViewById(R.id.iv_ValiImg);
        Button ok = (Button) rootview.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        Button cancel = (Button) rootview.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        // 如果沒有圖片網址，表示不需要驗證碼，隱藏設定
        if (imageUrl == null) {
            View tvValiTitle = rootview.findViewById(R.id.tv_ValiTitle);
            tvValiTitle.setVisibility(View.GONE);

            verificationLayout.setVisibility(View.GONE);
        } else {
            // 圖片網址與資料網址
            if (!(imageUrl.contains("https") || imageUrl.contains("http"))) {
                loadDataUrlImage(imageUrl);
                return rootview;
            }

            // Sources containing "taichung" go to CodeFetchTask and other web URLs to
            // ImageLoadTask. Each task gets this dialog and the URL and runs asynchronously.
            if (imageUrl.contains("taichung")) {
                CodeFetchTask codeFetchTask = new CodeFetchTask(this, imageUrl);
                codeFetchTask.execute(imageUrl);
            } else {
                ImageLoadTask imageLoadTask = new ImageLoadTask(this, imageUrl);
                imageLoadTask.execute(imageUrl);
            }
        }
        return rootview;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.iv_more) {

            // With no saved plates the arrow does nothing, so its icon never switches.
            if (carIds.size() > 0) {
                // 下拉圖標變為上準圖標
                dropdownArrow.setImageResource(R.drawable.btn_dropup);

                // 建立 PopupWindow
                PopupWindow popupWindow = new PopupWindow(getActivity());

                // 建立顯示車牌的清單 Adapter
                LinearLayout linearLayout = new LinearLayout(getActivity());
                // The list matches the plate field's current on-screen width and is indented by 10
                // dp.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(carIdInput.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                param.setMargins((int) (10 * density), 0, 0, 0);
                linearLayout.setGravity(Gravity.LEFT);
                CarIdAdapter adapter = new CarIdAdapter(getActivity(), R.layout.list_item_carid, carIds);
                ListView listView = new ListView(getActivity());
                listView.setDivider(new ColorDrawable(Color.parseColor("#9D9D9D")));
                listView.setDividerHeight(1);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
                linearLayout.addView(listView, param);

                // Focusable plus outside-touchable lets a tap outside close the popup, which calls
                // onDismiss to restore the arrow icon.
                popupWindow.setFocusable(true);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setOnDismissListener(this);
                popupWindow.setContentView(linearLayout);
                // Kept so onItemClick can close the popup after a plate is chosen.
                dropdownWindow = popupWindow;
                popupWindow.showAsDropDown(v, 0, (int) (12 * density));
            }
        } else if (id == R.id.ok) {
            EventLogger.getInstance(requireContext()).logTypeEvent("ez_app_feeinquiry_parkingfee", "3_車號確認");
            // Both inputs are trimmed and spliced into the script text as they are.
            String carId = carIdInput.getText().toString().trim();
            String verificationCode = verificationInput.getText().toString().trim();
            String script = "";
            if (listener != null) {
                ParkingFeeSelector selector = (ParkingFeeSelector) listener;
                // Each city's page uses its own field ids and submit control. A city not listed
                // leaves the script empty, so nothing is loaded, but the dialog still closes.
                switch (selector.fragment.city) {
                    case "基隆市":
                        script = "javascript:document.getElementById('car_no').value = '" + carId + "';document.getElementById('codes').value='" + verificationCode + "';document.querySelector(\"input[type=submit]\").click()";
                        break;
                    case "台北市":
                        // The plate is split at the first dash: "ABC-1234" gives "ABC" and "1234".
                        // Without a dash both parts stay empty.
                        String city = "", plate = "";
                        if(carId.contains("-")) {
                            int pos = carId.indexOf("-");
                            city = carId.substring(0, pos);
                            plate = carId.substring(pos + 1);
                        }
                        script = "javascript:document.getElementById('FeeSearchViewModel_PlateNumFront').value = '" + city + "';document.getElementById('FeeSearchViewModel_PlateNumEnd').value = '" + plate + "';document.getElementById('FeeSearchViewModel_Captcha').value='" + verificationCode + "';document.getElementsByClassName('btn btn-warning JQbutton')[0].click()";
                        break;
                    case "新竹市":
                        script = "javascript:document.getElementById('car_no').value = '" + carId + "';document.getElementById('codes').value='" + verificationCode + "';document.querySelector(\"input[type=submit]\").click()";
                        break;
                    case "苗栗縣":
                        script = "javascript:document.getElementById('car_no').value = '" + carId + "';document.getElementById('codes').value='" + verificationCode + "';document.querySelector(\"input[type=submit]\").click()";
                        break;
                    case "台中市":
                        // The two branches differ only in the button class clicked: "btn
                        // btn-search1" when no code was entered, "btn btn-search" otherwise.
                        if (verificationCode.isEmpty())
                            script = "javascript:document.getElementById('InputCarID').value = '" + carId + "';document.getElementById('ValiCode').value='" + verificationCode + "';document.getElementsByClassName('btn btn-search1')[0].click()";
                        else
                            script = "javascript:document.getElementById('InputCarID').value = '" + carId + "';document.getElementById('ValiCode').value='" + verificationCode + "';document.getElementsByClassName('btn btn-search')[0].click()";
                        break;
                    case "彰化縣":
                        script = "javascript:document.getElementById('car_no').value = '" + carId + "';document.getElementById('codes').value='" + verificationCode + "';document.querySelector(\"input[type=submit]\").click()";
                        break;
                    case "嘉義縣":
                        script = "javascript:document.querySelector(\"input[type=text]\").value = '" + carId + "';document.querySelector(\"input[type=submit]\").click()";
                        break;
                    case "嘉義市":
                        script = "javascript:document.getElementById('ContentPlaceHolder1_txtPlt').value = '" + carId + "';document.querySelector(\"input[type=submit]\").click()";
                        break;
                    case "台南市":
                        script = "javascript:document.getElementById('TextCarNo').value = '" + carId + "';document.querySelector(\"input[class=search_button]\").click()";
                        break;
                    case "高雄市":
                        script = "javascript:document.querySelector(\"input[type=text]\").value = '" + carId + "';document.getElementsByClassName('btn btn-red')[0].click()";
                        break;
                    case "屏東縣":
                        script = "javascript:document.querySelector(\"input[type=text]\").value = '" + carId + "';document.querySelector(\"input[type=submit]\").click()";
                        break;
                    case "台東縣":
                        script = "javascript:document.getElementById('CAR_NO').value = '" + carId + "';document.querySelector(\"input[type=button]\").click()";
                        break;
                    case "花蓮縣":
                        script = "javascript:document.querySelector(\"input[type=text]\").value = '" + carId + "';document.querySelector(\"input[type=submit]\").click()";
                        break;
                    case "桃園市":
                        // Clicks the second element with this class, index 1, not the first.
                        script = "javascript:document.getElementById('CarNo').value = '" + carId + "';document.getElementsByClassName('btn btn-sm')[1].click();";
                        break;
                    case "宜蘭縣":
                        script = "javascript:document.getElementById('carno').value = '" + carId + "';document.getElementById('codes').value='" + verificationCode + "';document.querySelector(\"input[type=submit]\").click()";
                        break;
                    case "新北市":
                        // Selects the first radio option before pressing submit.
                        script = "javascript:document.getElementById('carno').value = '" + carId + "';document.getElementById('txtCaptcha').value='" + verificationCode + "';document.querySelector(\"input[id=RadioButtonList1_0]\").click();;document.querySelector(\"input[type=submit]\").click()";
                        break;
                    case "新竹縣":
                        // Same dash split as the Taipei case. Here the page also receives the full
                        // plate alongside both halves.
                        String cityNum = "", plateNum = "";
                        if(carId.contains("-")) {
                            int i = carId.indexOf("-");
                            cityNum = carId.substring(0, i);
                            plateNum = carId.substring(i + 1);
                        }
                        script = "javascript:document.getElementById('CarNumber').value = '" + carId + "';document.getElementById('CarNumber_Before').value='" + cityNum + "';document.getElementById('CarNumber_After').value='" + plateNum + "';document.getElementById('captcha').value='" + verificationCode + "';document.getElementsByClassName('text-white font-500 py-3 px-4 rounded-full focus:outline-none focus:shadow-outline FareinquiryCss-button')[0].click()";
                        break;
                }
                // An empty script means the city had no entry, so the web view is left alone.
                if (!script.isEmpty()) {
                    // 注入 javascript 網址，填入車牌與按下確定鈕
                    selector.fragment.webView.loadUrl(script);
                }
            }
            // Reached for every OK press, whether or not a script was injected.
            dismiss();
        }
    }

    /**
     * Runs however the popup closes: an item pick, an outside tap or back.
     */
    @Override
    public void onDismiss() {
        // 上準圖標變回下拉圖標
        dropdownArrow.setImageResource(R.drawable.btn_dropdown);
    }

    /**
     * Position maps straight into carIds because the adapter was built on that list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 將選到的車牌合資料填入車牌填寫處
        carIdInput.setText(carIds.get(position));

        // 關閉 PopupWindow
        dropdownWindow.dismiss();
    }

    /**
     * Row adapter for the plate popup that reuses recycled rows through a view holder.
     */
    public class CarIdAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;

        public CarIdAdapter(Activity activity, int resourceId, ArrayList<String> items) {
            super(activity, resourceId, items);
        }

        public class ViewHolder {
            public TextView textView;
        }

        /**
         * Inflates a row only when there is nothing to recycle and stores its holder in the tag.
         * Recycled rows get their text reset from the item at the position.
         */
        public final View createRow(View convertView, int position) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                holder = new ViewHolder();
                // The inflater is fetched again on each new row and kept in the field.
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.list_item_carid, null, false);

                holder.textView = (TextView) row.findViewById(R.id.text1);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            String simpleText = (String) getItem(position);
            holder.textView.setText(simpleText);

            return row;
        }

        /**
         * Dropdown rows and normal rows share the same layout and binding.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createRow(convertView, position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createRow(convertView, position);
        }
    }
}
