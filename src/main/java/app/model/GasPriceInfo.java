/*
 * Holds a fuel-price report: an update time, gasoline and diesel price changes, and four prices
 * for each of three brands. toString writes it as JSON with a GasPrices array of brand objects,
 * and the string constructor reads the same shape back, matching entries by their Brand value. The
 * no-argument constructor gives zero prices and stamps the current date. The string constructor
 * leaves the date null until it is parsed.
 */
package app.model;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasPriceInfo {
    public String updateTime;
    /**
     * Signed amounts; the format methods below output only their magnitude.
     */
    public double gasolineChange, dieselChange;
    public BrandPrices cpcPrices, fpccPrices, costcoPrices;

    /**
     * Per-instance formatters. SimpleDateFormat and DecimalFormat are not thread-safe, so one
     * instance should not be formatted from several threads at once.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public NumberFormat numberFormat = new DecimalFormat("0.0");

    /**
     * Field initializers run before this body, so dateFormat is ready when updateTime is stamped,
     * and the null written first is always replaced.
     */
    public GasPriceInfo() {
        // constructed but not kept
        new SimpleDateFormat("下週一 yyyy年MM月dd日");
        this.updateTime = null;
        this.gasolineChange = 0;
        this.dieselChange = 0;
        this.cpcPrices = new BrandPrices();
        this.fpccPrices = new BrandPrices();
        this.costcoPrices = new BrandPrices();

        // always start with the current date
        this.updateTime = this.dateFormat.format(new Date());
    }

    /**
     * Formats the absolute value with one decimal place. DecimalFormat rounds half-even by
     * default, so -1.25 becomes "1.2" and 0.36 becomes "0.4".
     */
    public String formatGasolineChange() {
        if (this.gasolineChange < 0) {
            return this.numberFormat.format(-this.gasolineChange);
        }
        return this.numberFormat.format(this.gasolineChange);
    }

    /**
     * Same as formatGasolineChange, applied to the diesel change.
     */
    public String formatDieselChange() {
        if (this.dieselChange < 0) {
            return this.numberFormat.format(-this.dieselChange);
        }
        return this.numberFormat.format(this.dieselChange);
    }

    @Override
    public String toString() {
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("UpdateTime", this.updateTime);
            jsonRoot.put("GasolineChange", this.gasolineChange);
            jsonRoot.put("DieselChange", this.dieselChange);
            // The brands are always written in the same fixed order, each with all four prices,
            // even while those are still zero.
            JSONArray jsonPrices = new JSONArray();
            JSONObject jsonCPC = new JSONObject();
            jsonCPC.put("Brand", "CPC");
            jsonCPC.put("Gasoline92", this.cpcPrices.gasoline92);
            jsonCPC.put("Gasoline95", this.cpcPrices.gasoline95);
            jsonCPC.put("Gasoline98", this.cpcPrices.gasoline98);
            jsonCPC.put("Diesel", this.cpcPrices.diesel);
            jsonPrices.put(jsonCPC);
            JSONObject jsonFPCC = new JSONObject();
            jsonFPCC.put("Brand", "FPCC");
            jsonFPCC.put("Gasoline92", this.fpccPrices.gasoline92);
            jsonFPCC.put("Gasoline95", this.fpccPrices.gasoline95);
            jsonFPCC.put("Gasoline98", this.fpccPrices.gasoline98);
            jsonFPCC.put("Diesel", this.fpccPrices.diesel);
            jsonPrices.put(jsonFPCC);
            JSONObject jsonCostco = new JSONObject();
            jsonCostco.put("Brand", "COSTCO");
            jsonCostco.put("Gasoline92", this.costcoPrices.gasoline92);
            jsonCostco.put("Gasoline95", this.costcoPrices.gasoline95);
            jsonCostco.put("Gasoline98", this.costcoPrices.gasoline98);
            jsonCostco.put("Diesel", this.costcoPrices.diesel);
            jsonPrices.put(jsonCostco);
            jsonRoot.put("GasPrices", jsonPrices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRoot.toString();
    }

    /**
     * Null input leaves updateTime null and all prices zero. Every key read here is required:
     * getString and getDouble throw when it is missing, the exception is only printed, and every
     * field after the failing read keeps its default.
     */
    public GasPriceInfo(String JsonString) {
        // constructed but not kept
        new SimpleDateFormat("下週一 yyyy年MM月dd日");
        this.updateTime = null;
        this.gasolineChange = 0;
        this.dieselChange = 0;
        this.cpcPrices = new BrandPrices();
        this.fpccPrices = new BrandPrices();
        this.costcoPrices = new BrandPrices();
        if (JsonString == null) {
            return;
        }
        try {
            JSONObject jsonRoot = new JSONObject(JsonString);
            this.updateTime = jsonRoot.getString("UpdateTime");
            this.gasolineChange = jsonRoot.getDouble("GasolineChange");
            this.dieselChange = jsonRoot.getDouble("DieselChange");

            JSONArray jsonPrices = jsonRoot.getJSONArray("GasPrices");
            for (int i = 0; i < jsonPrices.length(); i++) {
                JSONObject jsonBrandPrice = jsonPrices.getJSONObject(i);
                String brand = jsonBrandPrice.getString("Brand");
                BrandPrices brandPrices;
                // Brand names must match exactly, case included. An unknown brand is skipped, and
                // if a brand appears twice the later entry's prices win.
                if ("CPC".equals(brand)) {
                    brandPrices = this.cpcPrices;
                } else if ("FPCC".equals(brand)) {
                    brandPrices = this.fpccPrices;
                } else if ("COSTCO".equals(brand)) {
                    brandPrices = this.costcoPrices;
                } else {
                    continue;
                }

                brandPrices.gasoline92 = jsonBrandPrice.getDouble("Gasoline92");
                brandPrices.gasoline95 = jsonBrandPrice.getDouble("Gasoline95");
                brandPrices.gasoline98 = jsonBrandPrice.getDouble("Gasoline98");
                brandPrices.diesel = jsonBrandPrice.getDouble("Diesel");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Four per-fuel prices for one brand, all zero until set.
     */
    public static class BrandPrices {
        public double gasoline92, gasoline95, gasoline98, diesel;

        public BrandPrices() {
            this.gasoline92 = 0;
            this.gasoline95 = 0;
            this.gasoline98 = 0;
            this.diesel = 0;
        }
    }
}
