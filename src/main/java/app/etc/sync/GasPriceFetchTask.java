/*
 * Fetches fuel price JSON in the background, fills a GasPriceInfo with price changes and per-brand
 * prices, and saves it through Configure. The result is 0 on success, 99 when the JSON cannot be
 * parsed, or the response's own nonzero HttpCode.
 */
package app.etc.sync;

import androidx.fragment.app.FragmentActivity;

import app.model.GasPriceInfo;

import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasPriceFetchTask extends BaseAsyncTask<Void,Void> {
    public GasPriceFetchTask(FragmentActivity ref) {
        super(ref);
    }

    @Override
    public Integer doInBackground(Void... voids) {
        String result = Utility.queryGasPrice();

        JSONObject root;
        GasPriceInfo info = null;
        try {
            root = new JSONObject(result);

            // HttpCode arrives as a string; any nonzero value is returned as the task result
            // before anything is parsed or stored.
            int httpCode = Integer.parseInt(root.getString("HttpCode"));
            if(httpCode!=0)
                return httpCode;
            info = new GasPriceInfo();
            JSONArray priceChange = root.getJSONArray("priceChange");
            // A gas type containing "gasoline" sets the gasoline change and one containing
            // "diesel" the diesel change; a later entry of the same kind overwrites an earlier
            // one, and other types are ignored.
            for(int i=0;i<priceChange.length();i++) {
                JSONObject r = priceChange.getJSONObject(i);
                String t = r.getString("gasType");
                double change = Double.parseDouble(r.getString("change"));
                if(t.contains("gasoline"))
                    info.gasolineChange = change;
                else if(t.contains("diesel"))
                    info.dieselChange = change;
            }

            JSONArray gasInfo = root.getJSONArray("gasInfo");
            for(int i=0;i<gasInfo.length();i++){
                JSONObject r = gasInfo.getJSONObject(i);
                String brand = r.getString("brand");
                String type = r.getString("gasType");
                double price = r.getDouble("price");
                GasPriceInfo.BrandPrices p;
                // Only three brand names map to a price block, and rows for any other brand are
                // skipped. Within a brand the type picks the field, so a row with brand "CPC" and
                // gasType "95" sets cpcPrices.gasoline95. Rows of an unknown type leave every
                // field unchanged.
                if("CPC".equals(brand)){
                    p = info.cpcPrices;
                }
                else if ("FPCC".equals(brand)){
                    p = info.fpccPrices;
                }
                else if ("COSTCO".equals(brand)){
                    p = info.costcoPrices;
                }
                else{
                    continue;
                }

                if("92".equals(type)){
                    p.gasoline92 = price;
                }
                else if ("95".equals(type)){
                    p.gasoline95 = price;
                }
                else if ("98".equals(type)){
                    p.gasoline98 = price;
                }
                else if ("diesel".equals(type)){
                    p.diesel = price;
                }
            }
            // Only a whole answer is stored: after a failure the stored prices stay. Nothing is
            // stored once the activity has been collected.
            if(getActivity2()!=null)
                new Configure(getActivity2()).setGasInfo(info);
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return 99;
        }
    }

}
