/*
 * Shows fuel prices: the predicted next change for gasoline and diesel and current prices per
 * grade for three supplier groups, all read from the GasPriceInfo stored behind Configure. A
 * PriceFetchTask runs when the view is first built, if none exists yet and the network is up, and
 * again on the refresh menu item; on success it re-reads Configure and calls updatePrices,
 * otherwise it shows an error dialog carrying the code. The share item captures the prediction
 * view as a JPEG and sends it with a text summary. An interstitial ad is loaded with the view and
 * shown from onDestroy if it is still held.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.fragments.parkingMap.FM_Map;
import com.lorrinor.ezetc.utility.Utility;

import app.dialog.AlertDialogFragment;
import app.etc.sync.EventLogger;
import app.etc.sync.GasPriceFetchTask;
import app.model.GasPriceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class GasPriceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and used by clicks, menu handling, the ad load and onDestroy, which casts it
     * to Activity.
     */
    public Context context;
    /**
     * Non-null only between a successful load and the ad's dismissal.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    public static final int SUCCESS_CODE = 0;
    public TextView gasolinePredictionText;
    public TextView gasolinePredictionPrice;
    public TextView dieselPredictionText;
    public TextView dieselPredictionPrice;
    public TextView predictionUpdateTime;
    public TextView cpc92Price;
    public TextView cpc95Price;
    public TextView cpc98Price;
    public TextView cpcDieselPrice;
    public TextView fpc92Price;
    public TextView fpc95Price;
    public TextView fpc98Price;
    public TextView fpcDieselPrice;
    public TextView costco95Price;
    public TextView costco98Price;
    public TextView costcoDieselPrice;
    public TextView findNearStationButton;
    public TextView gasolinePredictionTitle;

    /**
     * Kept across view rebuilds so onCreateView starts a fetch only the first time; the refresh
     * item replaces it with a new task.
     */
    public PriceFetchTask priceTask;

    /**
     * An inner class so the result handler can reach the fragment's views, manager and
     * updatePrices.
     */
    public class PriceFetchTask extends GasPriceFetchTask {
        public PriceFetchTask(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void onPostExecute(Integer o) {
            final int code = (Integer) o;
            // The base class gets the code first, before any UI work here.
            super.finishWithResult((Integer) o);
            // A null manager means the fragment is no longer attached, so the result is dropped
            // rather than touching views or showing a dialog.
            if (getFragmentManager() != null) {
                if (code != SUCCESS_CODE) {
                    String message = "油價更新失敗。ErrorCode:" + code;
                    AlertDialogFragment.Show(getActivity().getSupportFragmentManager(), message);
                } else {
                    // Reads the stored info through a fresh Configure, so the screen shows
                    // whatever the store holds after the fetch.
                    updatePrices(new Configure(getActivity()));
                }
            }
        }
    }

    /**
     * A null updateTime marks "no data": the prediction rows are hidden and the price fields show
     * "---". Otherwise the sign of each change picks the prefix, the color and whether the amount
     * is shown, e.g. gasolineChange 0.3 gives "+ " in the rise color, -0.2 gives "- " in the
     * decline color, and 0 hides the amount and shows the no-adjustment text in gray.
     */
    public final void updatePrices(Configure config) {
        GasPriceInfo gasInfo = config.getGasInfo();
        if (gasInfo.updateTime == null) {
            gasolinePredictionTitle.setVisibility(View.GONE);
            gasolinePredictionPrice.setVisibility(View.GONE);
            dieselPredictionPrice.setVisibility(View.GONE);
            predictionUpdateTime.setVisibility(View.GONE);
            gasolinePredictionText.setText("---");
            gasolinePredictionText.setTextColor(Color.GRAY);
            dieselPredictionText.setText("---");
            dieselPredictionText.setTextColor(Color.GRAY);
            cpc92Price.setText("---");
            cpc95Price.setText("---");
            cpc98Price.setText("---");
            cpcDieselPrice.setText("---");
            fpc92Price.setText("---");
            fpc95Price.setText("---");
            fpc98Price.setText("---");
            fpcDieselPrice.setText("---");
        } else {

            if (gasInfo.gasolineChange > 0) {
                int color = getResources().getColor(R.color.gasRiseColor);
                // Visibility is set again because an earlier call, or the no-data branch, may have
                // set it to GONE.
                gasolinePredictionPrice.setVisibility(View.VISIBLE);
                gasolinePredictionText.setText("+ ");
                gasolinePredictionText.setTextColor(color);
                gasolinePredictionPrice.setText(gasInfo.formatGasolineChange());
                gasolinePredictionPrice.setTextColor(color);
            } else if (gasInfo.gasolineChange < 0) {
                int color = getResources().getColor(R.color.gasDeclineColor);
                gasolinePredictionPrice.setVisibility(View.VISIBLE);
                gasolinePredictionText.setText("- ");
                gasolinePredictionText.setTextColor(color);
                gasolinePredictionPrice.setText(gasInfo.formatGasolineChange());
                gasolinePredictionPrice.setTextColor(color);
            } else {
                int color = getResources().getColor(R.color.gray);
                gasolinePredictionPrice.setVisibility(View.GONE);
                gasolinePredictionText.setText("不調整");
                gasolinePredictionText.setTextColor(color);
            }

            // Made visible up front, then hidden again only in the zero branch below.
            dieselPredictionPrice.setVisibility(View.VISIBLE);
            if (gasInfo.dieselChange > 0) {
                int color = getResources().getColor(R.color.gasRiseColor);
                dieselPredictionPrice.setTextColor(color);
                dieselPredictionText.setText("+ ");
                dieselPredictionText.setTextColor(color);
                dieselPredictionPrice.setText(gasInfo.formatDieselChange());
            } else if (gasInfo.dieselChange < 0) {
                int color = getResources().getColor(R.color.gasDeclineColor);
                dieselPredictionText.setText("- ");
                dieselPredictionText.setTextColor(color);
                dieselPredictionPrice.setTextColor(color);
                dieselPredictionPrice.setText(gasInfo.formatDieselChange());
            } else {
                int color = getResources().getColor(R.color.gray);
                dieselPredictionPrice.setVisibility(View.GONE);
                dieselPredictionText.setText("不調整");
                dieselPredictionText.setTextColor(color);
            }


            gasolinePredictionTitle.setVisibility(View.VISIBLE);
            predictionUpdateTime.setVisibility(View.VISIBLE);
            predictionUpdateTime.setText("更新日期" + gasInfo.updateTime);
            // Up to three decimals with no trailing zeros and no limit on integer digits, e.g.
            // 29.5 gives "29.5", 31.0 gives "31", and 30.1234 rounds to "30.123".
            DecimalFormat df = new DecimalFormat("##.###");
            cpc92Price.setText(df.format(gasInfo.cpcPrices.gasoline92));
            cpc95Price.setText(df.format(gasInfo.cpcPrices.gasoline95));
            cpc98Price.setText(df.format(gasInfo.cpcPrices.gasoline98));
            cpcDieselPrice.setText(df.format(gasInfo.cpcPrices.diesel));
            fpc92Price.setText(df.format(gasInfo.fpccPrices.gasoline92));
            fpc95Price.setText(df.format(gasInfo.fpccPrices.gasoline95));
            fpc98Price.setText(df.format(gasInfo.fpccPrices.gasoline98));
            fpcDieselPrice.setText(df.format(gasInfo.fpccPrices.diesel));
            costco95Price.setText(df.format(gasInfo.costcoPrices.gasoline95));
            costco98Price.setText(df.format(gasInfo.costcoPrices.gasoline98));
            costcoDieselPrice.setText(df.format(gasInfo.costcoPrices.diesel));
        }
    }

    @Override
    public void onClick(View view) {
        // The offer entrance logs an analytics event before opening the offer page; every other
        // click takes the else branch.
        if (view.getId() == R.id.gas_offer_entrance) {
            EventLogger.getInstance(context).logTypeEvent("ez_app_oilprice_discountsearch", "2_前往查詢");
            new GasOfferFragment().actionActivity(context);
        } else {
            Configure config = new Configure(context);
            config.getDashboard();
            if (view.getId() == R.id.find_near_gasStation) {
                // Only the nearby-station button leads anywhere past this point.
                FM_Map.Instance(1).actionActivity(context);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super so the field is set for the rest of the lifecycle.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        ((App) getActivity().getApplication()).sendScreenView("GAS Information");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items contributed elsewhere from stacking with this fragment's
        // menu.
        menu.clear();
        inflater.inflate(R.menu.fm_gas, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh returns true even when offline, so the tap is consumed without a fetch or a
        // message.
        if (id == R.id.refresh) {

            if (Utility.IsNetworkAvailable(context)) {
                priceTask = new PriceFetchTask(getActivity());
                priceTask.execute();
            }
            return true;
        } else if (id == R.id.share) {
            Date now = new Date();
            android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

            File imageFile = null;
            try {
                File mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                // The name embeds the Date's default toString form, so it changes on every share.
                String fileName = "/ezETC" + now + ".jpg";

                // The view is found from the window root, so it must be on screen when the share
                // item is chosen.
                View v1 = getActivity().getWindow().getDecorView().getRootView().findViewById(R.id.gas_predict);
                v1.setDrawingCacheEnabled(true);
                // The bitmap is copied because the drawing cache is released once caching is
                // turned off on the next line.
                Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());

                v1.setDrawingCacheEnabled(false);

                imageFile = new File(mPath, fileName);


                FileOutputStream fOut = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();

            } catch (Exception e) {
                e.printStackTrace();
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return true;
            }

            GasPriceInfo gasInfo = new Configure(context).getGasInfo();
            // The text uses the same sign rules as updatePrices via describeChange, reading
            // freshly stored info.
            String shareBody = "下週油價公告！汽油每公升" + describeChange(gasInfo.gasolineChange, gasInfo.formatGasolineChange())
                    + "，柴油每公升" + describeChange(gasInfo.dieselChange, gasInfo.formatDieselChange())
                    + "；有需要就去加加油吧！\n" +
                    "\n去看更多油價資訊：\nhttps://apps.apple.com/tw/app/sample-app/id000000000\n";

            // The authority is the package name plus ".provider" and must equal the one declared
            // for the app's FileProvider, or getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", imageFile);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            intent.setType("image/png");
            startActivity(Intent.createChooser(intent, null));

            return true;
        }
        // Returning false lets other handlers process menu items this fragment does not own.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        setTitle(R.string.etc_gas);
        final View fragment = inflater.inflate(R.layout.fm_gas, container, false);
        final Context context = getContext();
        // With no context the bare layout is returned with no views bound, no fetch started and no
        // ad loaded.
        if (context == null) {
            return fragment;
        }

        if (priceTask == null && Utility.IsNetworkAvailable(context)) {
            priceTask = new PriceFetchTask(getActivity());
            priceTask.execute();
        }

        LinearLayout _inten01 = fragment.findViewById(R.id.gas_offer_entrance);
        _inten01.setOnClickListener(this);

        gasolinePredictionTitle = fragment.findViewById(R.id.gasoline_prediction_title);
        gasolinePredictionText = fragment.findViewById(R.id.gasoline_prediction_text);
        gasolinePredictionPrice = fragment.findViewById(R.id.gasoline_prediction_price);
        dieselPredictionPrice = fragment.findViewById(R.id.diesel_prediction_price);
        dieselPredictionText = fragment.findViewById(R.id.diesel_prediction_text);
        predictionUpdateTime = fragment.findViewById(R.id.prediction_update_time);
        findNearStationButton = fragment.findViewById(R.id.find_near_gasStation);
        findNearStationButton.setOnClickListener(this);
        cpc92Price = fragment.findViewById(R.id.cpc_92);
        cpc95Price = fragment.findViewById(R.id.cpc_95);
        cpc98Price = fragment.findViewById(R.id.cpc_98);
        cpcDieselPrice = fragment.findViewById(R.id.cpc_diesel);
        fpc92Price = fragment.findViewById(R.id.fpc_92);
        fpc95Price = fragment.findViewById(R.id.fpc_95);
        fpc98Price = fragment.findViewById(R.id.fpc_98);
        fpcDieselPrice = fragment.findViewById(R.id.fpc_diesel);
        TextView costco92Price = fragment.findViewById(R.id.costco_92);
        costco95Price = fragment.findViewById(R.id.costco_95);
        costco98Price = fragment.findViewById(R.id.costco_98);
        costcoDieselPrice = fragment.findViewById(R.id.costco_diesel);

        // Shows the last stored values right away, before any fetch started above completes.
        updatePrices(new Configure(context));

        // Clearing the field on dismissal means onDestroy never shows the same ad a second time.
        adCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
            }
        };

        // Loads asynchronously; the ad is only held once onAdLoaded stores it and attaches
        // adCallback.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                this.context,
                "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd ad
                    ) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(adCallback);
                    }
                });

        return fragment;
    }

    public FullScreenContentCallback adCallback;

    /**
     * Builds the share text's change phrase: a positive change prefixes the rise word to the
     * amount and adds the currency unit, a negative one uses the fall word instead, and exactly
     * zero gives the no-adjustment text.
     */
    private static String describeChange(double change, String amount) {
        if (change > 0) return "漲" + amount + "元";
        if (change < 0) return "跌" + amount + "元";
        return "不調整";
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.getInstance(requireContext()).logScreenView("OliPricePage");
    }

    /**
     * The ad is shown before super.onDestroy, using the context saved in onAttach as the host
     * Activity; if the ad never loaded or was already dismissed, nothing is shown.
     */
    @Override
    public void onDestroy() {
        // Show the loaded interstitial when leaving the page
        if (interstitialAd !=  null)
            interstitialAd.show((Activity) context);

        super.onDestroy();
    }
}
