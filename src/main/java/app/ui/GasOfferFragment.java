/*
 * Shows a swipeable pager of credit card images and, for the selected card, its title, interval
 * text, notes and a table of per-station fuel discount rows. Card data is a JSON array parsed into
 * GasOfferCard objects kept in the shared cards list, whose indexes match pager positions; it
 * comes from a downloaded copy saved under "cardBonus" in the "info" preferences, or from a
 * bundled string when none is saved. onCreateView parses it, sets up the pager, restores the last
 * selected page and starts CardBonusTask, which fetches a fresh list in the background, saves it
 * and redraws the pager and the current card. Selecting a page clears the detail views, refills
 * them through showCardInfo and showOfferRows, and stores the position so the next view creation
 * reopens that card.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.AlertDialogFragment;
import app.etc.sync.BaseAsyncTask;
import app.etc.sync.EventLogger;

import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasOfferFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Set in onAttach and used for inflating rows and pages and for every preferences lookup, so
     * nothing here may run before attachment.
     */
    public Context context;
    /**
     * Set when parsing yields no cards; onStart reads it to show an error dialog.
     */
    public boolean loadFailed = false;
    /**
     * Replaced wholesale after a successful download; the adapter and both show methods read it by
     * pager position.
     */
    public List<GasOfferCard> cards;
    public ViewPager cardPager;
    public GasCardPagerAdapter cardAdapter;
    public TableLayout offerTable;
    public TextView cardTitleView;
    public TextView timeIntervalView;
    public TextView etcView;

    /**
     * Written by CardBonusTask on its background thread and read by its onPostExecute on the main
     * thread after the fetch succeeds.
     */
    public JSONArray cardBonusArray = null;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float glideOffset, int glideOffsetPixels) {

    }

    /**
     * Drops every table child after the first and blanks the text fields before redrawing, because
     * showOfferRows appends rows and would otherwise stack them under the previous card's rows.
     */
    @Override
    public void onPageSelected(int position) {

        offerTable.removeViews(1, offerTable.getChildCount() - 1); // remove offer list
        cardTitleView.setText("");
        timeIntervalView.setText("");
        etcView.setText("");

        showCardInfo(position);
        showOfferRows(position);

        // The saved position is read back in onCreateView to reopen the same card.
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("gasOfferPos", position);
        editor.apply();
    }

    /**
     * Its transformPage leaves each page unchanged, so pages slide without any extra effect.
     */
    public static class EmptyPageListener implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float v) {
        }
    }

    /**
     * Pager adapter showing one card image per page
     */
    public class GasCardPagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;

        /**
         * Reads the fragment's context field, so it must be built after onAttach.
         */
        public GasCardPagerAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public int getCount() {
            // Counts the current cards list; onPostExecute swaps the list before calling
            // notifyDataSetChanged so the pager sees the new count.
            return cards.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int pos) {
            // Inflated without attaching and then added by hand; the page view itself is returned
            // as the key object, which is why isViewFromObject compares by identity.
            View view = inflater.inflate(R.layout.pager_item_gas_card,container,false);
            container.addView(view);

            // Set card image
            ImageView cardImage = view.findViewById(R.id.gas_offer_card_img);
            // The image is picked by an exact match on both the bank name and the card name; any
            // pair not listed, including a known bank with an unlisted card name, falls through to
            // the default image.
            String bankName = cards.get(pos).bankName;
            String cardName = cards.get(pos).cardName;
            if (bankName.equals("玉山銀行") && cardName.equals("山隆優油鈦金卡")) {
                cardImage.setImageResource(R.drawable.img_credit_esun_sanlong);
            } else if (bankName.equals("玉山銀行") && cardName.equals("不限卡別")) {
                cardImage.setImageResource(R.drawable.img_credit_esun);
            } else if (bankName.equals("國泰世華銀行") && cardName.equals("其它卡別")) {
                cardImage.setImageResource(R.drawable.img_credit_cathay);
            } else if (bankName.equals("國泰世華銀行") && cardName.equals("台塑聯名卡")) {
                cardImage.setImageResource(R.drawable.img_credit_cathay_fpc);
            } else if (bankName.equals("中國信託銀行") && cardName.equals("中油VIP聯名卡")) {
                cardImage.setImageResource(R.drawable.img_credit_ctbc);
            } else if (bankName.equals("聯邦銀行") && cardName.equals("全國加油聯名卡")) {
                cardImage.setImageResource(R.drawable.img_credit_union);
            } else if (bankName.equals("第一銀行") && cardName.equals("不限卡別")) {
                cardImage.setImageResource(R.drawable.img_credit_first);
            } else if ((bankName.equals("新光銀行") && cardName.equals("不限卡別")) ||
                       (bankName.equals("新光銀行") && cardName.equals("新光加油卡"))) {
                cardImage.setImageResource(R.drawable.img_credit_shinkong);
            } else if (bankName.equals("凱基銀行") && cardName.equals("魔fun悠遊御璽卡")) {
                cardImage.setImageResource(R.drawable.img_credit_kgi);
            } else if (bankName.equals("花旗銀行") && cardName.equals("現金回饋PLUS鈦金")) {
                cardImage.setImageResource(R.drawable.img_credit_citi);
            } else {
                cardImage.setImageResource(R.drawable.img_credit_default);
            }

            RelativeLayout container_card = view.findViewById(R.id.gas_offer_card_container);
            if (Build.VERSION.SDK_INT >= 21) {
                view.getElevation();
                container_card.setElevation(20.F);
            }
            // Each page is drawn at 75% of its laid-out size, leaving space around the card within
            // its page.
            view.setScaleX(0.75F);
            view.setScaleY(0.75F);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every
            // live page instead of keeping any, so images always follow the current cards list.
            return POSITION_NONE;
        }
    }

    /**
     * Holds one card's offer data; gasStations, normalOffertimes and diyOffertimes are appended
     * together so index i in each describes the same table row.
     */
    public static class GasOfferCard {
        public String bankName;
        public String cardName;
        public String timeInterval;
        public List<String> gasStations = new ArrayList<>();
        public List<String> normalOffertimes = new ArrayList<>();
        public List<String> diyOffertimes = new ArrayList<>();
        public List<String> etcNotes = new ArrayList<>();

        /**
         * A missing key or wrong type throws JSONException, which is printed and swallowed,
         * leaving whatever was read before it; for example a card with no "etc" array keeps its
         * names and interval but has empty lists.
         */
        public GasOfferCard(JSONObject card) {
            try {
                bankName = card.getString("bankName");
                cardName = card.getString("cardName");
                timeInterval = card.getString("timeInterval");

                JSONArray etcs = card.getJSONArray("etc");
                for (int i = 0; i < etcs.length(); i++) {
                    etcNotes.add(etcs.getString(i));
                }

                JSONArray gasStations = card.getJSONArray("gasStation");
                JSONArray normalOffertimes = card.getJSONArray("normalOffertime");
                JSONArray diyOffertimes = card.getJSONArray("diyOffertime");
                // The gasStation array sets the row count, and the two offer arrays are read at
                // the same index.
                for (int i = 0; i < gasStations.length(); i++) {
                    this.gasStations.add(gasStations.getString(i));
                    this.normalOffertimes.add(normalOffertimes.getString(i));
                    this.diyOffertimes.add(diyOffertimes.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list for a null array; if an element is not a JSON object the loop stops
     * there and the cards parsed so far are kept, while a card with bad fields is still added
     * because its constructor handles its own errors.
     */
    public final List<GasOfferCard> parseCards(JSONArray jsonArray) {
        List<GasOfferCard> cards = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++)
                    cards.add(new GasOfferCard(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cards;
    }

    /**
     * Appends one row per station of the chosen card to offerTable; callers clear old rows first.
     * A position past the end, including any position when the list is empty, adds nothing.
     */
    public final void showOfferRows(int pos) {
        if (pos >= cards.size())
            return;
        for (int i = 0; i < cards.get(pos).gasStations.size(); i++) {
            View row = LayoutInflater.from(context).inflate(R.layout.table_item_gas_offer_time, null);
            TextView col1 = row.findViewById(R.id.gas_offer_table_item_1);
            TextView col2 = row.findViewById(R.id.gas_offer_table_item_2);
            TextView col3 = row.findViewById(R.id.gas_offer_table_item_3);
            ImageView bottomView = row.findViewById(R.id.bottomView);

            String normalString = cards.get(pos).normalOffertimes.get(i);
            String diyString = cards.get(pos).diyOffertimes.get(i);
            // Each value is split on "/" and only the part before the first slash is styled; for
            // "0.8/..." the first part is "0.8", so the spans cover characters 0 to 3.
            String[] normal = normalString.split("/");
            String[] diy = diyString.split("/");
            int normalLength = normal[0].length();
            int diyLength = diy[0].length();

            SpannableString normalSpan = new SpannableString(normalString);
            SpannableString diySpan = new SpannableString(diyString);
            // 25 with dip set to true is 25 density-independent pixels; the same span objects are
            // set on both columns of the row.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(25, true);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gasDeclineColor));

            // An empty value splits into one empty string, giving length 0, so it is replaced by
            // "-" with the size span only and no color.
            if (normalString.equals("")) {
                normalSpan = new SpannableString("-");
                normalSpan.setSpan(sizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (normal[0].equals("雙點數")) {
                normalSpan.setSpan(sizeSpan, 0, normalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                normalSpan.setSpan(colorSpan, 0, normalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                normalSpan.setSpan(sizeSpan, 0, normalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                normalSpan.setSpan(colorSpan, 0, normalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (diyString.equals("")) {
                diySpan = new SpannableString("-");
                diySpan.setSpan(sizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (diy[0].equals("雙點數")) {
                diySpan.setSpan(sizeSpan, 0, diyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                diySpan.setSpan(colorSpan, 0, diyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                diySpan.setSpan(sizeSpan, 0, diyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                diySpan.setSpan(colorSpan, 0, diyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            col1.setText(cards.get(pos).gasStations.get(i));
            col2.setText(normalSpan);
            col3.setText(diySpan);

            // Only the last row hides bottomView; with three stations, rows 0 and 1 keep it and
            // row 2 hides it.
            if (i == cards.get(pos).gasStations.size() - 1)
                bottomView.setVisibility(View.GONE);

            // Rows go after the table's first child, which the clearing calls keep.
            offerTable.addView(row);
        }
    }

    /**
     * Writes "bank / card" as the title, the interval text, and the notes joined by line breaks;
     * out-of-range positions leave the fields as they are.
     */
    public final void showCardInfo(int pos) {
        if (pos >= cards.size())
            return;
        cardTitleView.setText(cards.get(pos).bankName + " / " + cards.get(pos).cardName);
        timeIntervalView.setText(cards.get(pos).timeInterval);
        StringBuilder stringBuilder = new StringBuilder();
        for (String message : cards.get(pos).etcNotes) {
            stringBuilder.append(message);
            stringBuilder.append('\n');
        }
        // drop the trailing line break
        etcView.setText(stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "");
    }

    @Override
    public void onAttach(Context context) {
        // Stored before the superclass call so the field is ready for the lifecycle methods that
        // follow.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen view goes through the App instance only when an activity is present.
        if (getActivity() != null) {
            App application = (App) getActivity().getApplication();
            application.sendScreenView("Credit card");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_gas_offer, container, false);
        // setTitle comes from BaseFragment; this fragment only passes the string resource.
        setTitle(R.string.gas_offer_navigator_hint);

        cardPager = root.findViewById(R.id.gas_offer_card_vp);
        cardTitleView = root.findViewById(R.id.gas_offer_card_title);
        timeIntervalView = root.findViewById(R.id.gas_offer_time_interval);
        offerTable = root.findViewById(R.id.gas_offer_table);
        etcView = root.findViewById(R.id.gas_offer_etc);

        // bundled offers, used until a downloaded list has been saved
        SharedPreferences info = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        // Each bundled object has bankName, cardName, timeInterval, an "etc" notes array and
        // parallel gasStation, normalOffertime and diyOffertime arrays of equal length, matching
        // what GasOfferCard reads; offer values are text before and after a slash, or empty for no
        // offer.
        String cardBonusString = "[\n" +
                "        {\n" +
                "            \"bankName\": \"玉山銀行\",\n" +
                "            \"cardName\": \"不限卡別\",\n" +
                "            \"timeInterval\": \"2019-07-01 ~ 12-31\",\n" +
                "            \"etc\": [\n" +
                "                \"1.山隆加油站單筆滿201元以上始可享降價(玉山Debit)\",\n" +
                "                \"2.一般消費累積滿5000元，週二、三中油直營站加油享5%加油金回饋\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"台亞\",\n" +
                "                \"山隆\",\n" +
                "                \"全國\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"雙點數/每天\",\n" +
                "                \"3/每天\",\n" +
                "                \"0.8/每天\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1/每天\",\n" +
                "                \"2/每天\",\n" +
                "                \"1/每天\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"國泰世華銀行\",\n" +
                "            \"cardName\": \"台塑聯名卡\",\n" +
                "            \"timeInterval\": \"2019-07-01 ~ 09-30\",\n" +
                "            \"etc\": [\n" +
                "                \"1.人工加油汽油平日降0.8元，柴油天天降0.5元\",\n" +
                "                \"2.到中油直營站刷卡加油，登錄後享0.5%現金回饋(每月每戶最高回饋300元)\",\n" +
                "                \"3.汽油加滿25公升(含)以上，除享降價+折抵雙優惠外，再折25元\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"台亞\",\n" +
                "                \"福懋\",\n" +
                "                \"西歐\",\n" +
                "                \"動能精靈\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"1/週三\",\n" +
                "                \"1/週三\",\n" +
                "                \"1/週三\",\n" +
                "                \"1/週三\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1.2/每天\",\n" +
                "                \"1.2/每天\",\n" +
                "                \"1.2/每天\",\n" +
                "                \"1.2/每天\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"國泰世華銀行\",\n" +
                "            \"cardName\": \"世界卡\",\n" +
                "            \"timeInterval\": \"2019-07-01 ~ 12-31\",\n" +
                "            \"etc\": [\n" +
                "                \"到中油直營站刷卡加油，登錄後享0.5%現金回饋(每月每戶最高回饋300元)\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"台亞\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"0.7/每天\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1/每天\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"花旗銀行\",\n" +
                "            \"cardName\": \"現金回饋PLUS卡\",\n" +
                "            \"timeInterval\": \"2019-07-01 ~ 12-31\",\n" +
                "            \"etc\": [\n" +
                "                \"一般消費回饋0.5%；三大通路(國內加油、生鮮超市、 餐廳)2萬元刷卡享額外1.5%現金回饋\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"全國\",\n" +
                "                \"台亞\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"0.9/每天\",\n" +
                "                \"\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1.2/每天\",\n" +
                "                \"1/每天\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"華南銀行\",\n" +
                "            \"cardName\": \"大甲媽祖認同卡\",\n" +
                "            \"timeInterval\": \"2019-07-01 ~ 12-31\",\n" +
                "            \"etc\": [\n" +
                "                \"\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"台亞\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"0.8/每天\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1/每天\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"第一銀行\",\n" +
                "            \"cardName\": \"不限卡別\",\n" +
                "            \"timeInterval\": \"2019-07-01 ~ 12-31\",\n" +
                "            \"etc\": [\n" +
                "                \"自助加油優惠限加油滿1公升以上，單筆交易金額滿為新台幣2250元為上限\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"全國\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"0.8/每天\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1.1/每天\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"中國信託銀行\",\n" +
                "            \"cardName\": \"大中華攜手飛折扣卡\",\n" +
                "            \"timeInterval\": \"2019-01-01 ~ 2019-12-31\",\n" +
                "            \"etc\": [\n" +
                "                \"1.每卡每次加油回饋限50公升，僅限加入單輛車輛油箱\",\n" +
                "                \"2.限無限卡與商務玉璽卡\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"全國\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"雙點數/每天\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"新光銀行\",\n" +
                "            \"cardName\": \"不限卡別\",\n" +
                "            \"timeInterval\": \"2019-01-01 ~ 2019-09-30\",\n" +
                "            \"etc\": [\n" +
                "                \"週三滿25公升再折25元\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"台亞\",\n" +
                "                \"西歐\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"0.7/每天\",\n" +
                "                \"0.7/每天\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1/每天\",\n" +
                "                \"1/每天\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"聯邦銀行\",\n" +
                "            \"cardName\": \"不限卡別\",\n" +
                "            \"timeInterval\": \"2019-01-01 ~ 2019-09-30\",\n" +
                "            \"etc\": [\n" +
                "                \"於全國加油站週三汽油加滿25公升(含)以上，原折扣再降25元\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"全國\",\n" +
                "                \"福懋\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"0.9/每天\",\n" +
                "                \"0.8/每天\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1.2/每天\",\n" +
                "                \"1.2/每天\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"兆豐銀行\",\n" +
                "            \"cardName\": \"不限卡別\",\n" +
                "            \"timeInterval\": \"2019-07-01 ~ 12-31\",\n" +
                "            \"etc\": [\n" +
                "                \"週二持悠遊聯名卡加油，單筆扣款滿100元可獲得回饋金5元，加油回饋最高9.5%\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"全國\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"0.8/每天\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1.2/週二\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"凱基銀行\",\n" +
                "            \"cardName\": \"魔fun悠遊御璽卡\",\n" +
                "            \"timeInterval\": \"2019-01-01~2019-09-30\",\n" +
                "            \"etc\": [\n" +
                "                \"週三汽油加滿25公升(含)以上，原折扣再降25元\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"全國\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"1/每天\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1.3/每天\"\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"bankName\": \"元大銀行\",\n" +
                "            \"cardName\": \"不限卡別\",\n" +
                "            \"timeInterval\": \"2019-01-01~2019-09-30\",\n" +
                "            \"etc\": [\n" +
                "                \"於西歐加油站加油，週三滿25公升，再折25元\"\n" +
                "            ],\n" +
                "            \"gasStation\": [\n" +
                "                \"台亞\",\n" +
                "                \"福懋\",\n" +
                "                \"西歐\"\n" +
                "            ],\n" +
                "            \"normalOffertime\": [\n" +
                "                \"0.7/每天\",\n" +
                "                \"0.7/每天\",\n" +
                "                \"0.7/每天\"\n" +
                "            ],\n" +
                "            \"diyOffertime\": [\n" +
                "                \"1/每天\",\n" +
                "                \"1/每天\",\n" +
                "                \"1/每天\"\n" +
                "            ]\n" +
                "        }\n" +
                "    ]";
        // The bundled text is used only while the key is absent; a saved value that fails to parse
        // is not replaced by it and leads to the no-cards path below.
        if (info.contains("cardBonus")) {
            cardBonusString = info.getString("cardBonus", "");
        }

        // parse card bonus
        JSONArray array = null;
        // A parse failure leaves array null, which parseCards turns into an empty list.
        try {
            array = new JSONArray(cardBonusString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cards = parseCards(array);

        // if cards == 0, show error window
        if (cards.size() == 0) {
            // Returns before any adapter is created; onStart runs after this and shows the error
            // dialog, while the download started here may still fill the pager later in
            // onPostExecute.
            loadFailed = true;
            new CardBonusTask(getActivity()).execute();
            return root;
        }

        cardAdapter = new GasCardPagerAdapter();
        cardPager.setAdapter(cardAdapter);
        // Keeps two pages on each side of the current one built.
        cardPager.setOffscreenPageLimit(2);
        cardPager.addOnPageChangeListener(this);

        // init card pager
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts 5 dp to pixels; at density 2.0 this is 10 px, and the cast truncates, so
        // density 0.75 gives 3 px.
        int px = (int) (5 * displayMetrics.density);
        cardPager.setPageMargin(px);
        cardPager.setPageTransformer(true, new EmptyPageListener());

        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        int settingPos = settings.getInt("gasOfferPos", 0);
        // A saved position can point past a shorter list, for example position 11 with 10 cards;
        // it is then reset to 0 both here and in storage.
        if (settingPos >= cards.size()) {
            SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
            editor.putInt("gasOfferPos", 0);
            editor.apply();
            settingPos = 0;
        }

        // The details for the restored card are drawn here before the pager is moved to the same
        // position.
        showCardInfo(settingPos);
        showOfferRows(settingPos);
        cardPager.setCurrentItem(settingPos);

        // A fresh download is requested on each view creation, even when a saved list was loaded.
        new CardBonusTask(getActivity()).execute();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A second screen-view record through EventLogger, made on each resume rather than once
        // per creation as in onCreate.
        EventLogger.getInstance(requireContext()).logScreenView("CreditCardDiscountPage");
    }

    @Override
    public void onStart() {
        // The flag is set in onCreateView, which runs before onStart, so the dialog appears for
        // the same view that failed to load.
        if (loadFailed) {
            if (getFragmentManager() != null) {
                AlertDialogFragment.Show(getFragmentManager(), "無法讀取資料");
            }
        }
        super.onStart();
    }

    /**
     * doInBackground returns a status code, 0 for success, and fills cardBonusArray; onPostExecute
     * acts on that code on the main thread.
     */
    public class CardBonusTask extends BaseAsyncTask<Object, Void> {

        public CardBonusTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Integer doInBackground(Object... voids) {

            // The response is read as a JSON object with a string "HttpCode", an "HttpMessage" and
            // a "contents" array.
            String result = Utility.getCardBonus();

            try {
                JSONObject object = new JSONObject(result);
                // The code arrives as a string; a non-numeric value throws NumberFormatException,
                // which the general catch below turns into 99.
                int code = Integer.parseInt(object.getString("HttpCode"));
                if (code != 0) {
                    String msg = object.getString("HttpMessage");
                    // A non-zero server code becomes the task result unchanged and cardBonusArray
                    // is left as it was.
                    return code;
                }
                cardBonusArray = object.getJSONArray("contents");
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON, a missing key or any other exception gives status 99.
                return 99;
            } catch (Exception e) {
                e.printStackTrace();
                return 99;
            }

            return 0;
        }

        /**
         * Left empty so the fetch runs without a progress dialog.
         */
        @Override
        public void showDialog(FragmentActivity activity) {
        }

        @Override
        public void dismissDialog() {
        }

        @Override
        public void onPostExecute(Integer result) {
            // The base class gets the result before the success check, for every status.
            super.finishWithResult((int)result);
            int status = (int)result;
            if (status == 0) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                // Calendar.MONTH counts from 0, so January to June (0 to 5) give half 0 and July
                // (6) onwards gives 1; the stored value is "year,half".
                boolean isFirstHalf = calendar.get(Calendar.MONTH) < 6;
                editor.putString("lastCardBonusUpdateTime", calendar.get(Calendar.YEAR) + "," + (isFirstHalf ? 0 : 1));
                // The saved array is what the next onCreateView prefers over the bundled list.
                editor.putString("cardBonus", cardBonusArray.toString());
                editor.apply();

                // getItemPosition reports every page as changed, so pages already built are
                // rebuilt from the new cards.
                cards = parseCards(cardBonusArray);
                // The adapter is still null only when the first parse found no cards and
                // onCreateView returned early; in that case the page listener is registered here
                // as well.
                if (cardAdapter == null) {
                    cardAdapter = new GasCardPagerAdapter();
                    cardPager.setAdapter(cardAdapter);
                    cardPager.addOnPageChangeListener(GasOfferFragment.this);
                }
                cardAdapter.notifyDataSetChanged();

                // Cleared before redrawing because showOfferRows appends rows.
                offerTable.removeViews(1, offerTable.getChildCount() - 1); // remove offer list
                cardTitleView.setText("");
                timeIntervalView.setText("");
                etcView.setText("");

                // The pager's current item is redrawn from the new list; if it is past the new
                // list's end, both show methods return without drawing.
                showCardInfo(cardPager.getCurrentItem());
                showOfferRows(cardPager.getCurrentItem());
            }
        }
    }
}
