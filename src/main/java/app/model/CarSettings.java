/*
 * Holds per-car feature settings and converts them to and from a JSON object with capitalised
 * keys. The constructor first fills defaults, then overrides only the keys present. As a result,
 * toString output fed back into the constructor restores the same values.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSettings {
    public boolean openCamera;
    public int segment;
    public String icTagStart, icTagEnd;
    public boolean openGas;
    public int gasType;
    public int carId;
    public boolean openEzNews;
    public String ezNewsUrl, ezNewsPhoto;

    /**
     * Null input keeps all defaults. Keys are read in the order below, and a JSONException stops
     * parsing and is only printed. Earlier keys keep their parsed values and later ones their
     * defaults; for example, a non-numeric Segment leaves carId and openCamera parsed but both
     * tags null.
     */
    public CarSettings(String JsonString) {
        this.openCamera = true;
        this.segment = 10100;
        this.icTagStart = null;
        this.icTagEnd = null;
        this.openGas = true;
        this.gasType = 1;
        this.carId = 0;
        this.openEzNews = true;
        this.ezNewsUrl = null;
        this.ezNewsPhoto = null;
        if (JsonString == null) {
            return;
        }
        try {
            JSONObject jsonRoot = new JSONObject(JsonString);
            if (jsonRoot.has("CarId")) {
                this.carId = jsonRoot.getInt("CarId");
            }

            if (jsonRoot.has("OpenCamera")) {
                this.openCamera = jsonRoot.getBoolean("OpenCamera");
            }

            if (jsonRoot.has("Segment")) {
                this.segment = jsonRoot.getInt("Segment");
            }

            if (jsonRoot.has("IcTagStart")) {
                this.icTagStart = jsonRoot.getString("IcTagStart");
            }

            if (jsonRoot.has("IcTagEnd")) {
                this.icTagEnd = jsonRoot.getString("IcTagEnd");
            }

            if (jsonRoot.has("OpenGas")) {
                this.openGas = jsonRoot.getBoolean("OpenGas");
            }

            if (jsonRoot.has("GasType")) {
                this.gasType = jsonRoot.getInt("GasType");
            }

            if (jsonRoot.has("OpenEzNews")) {
                this.openEzNews = jsonRoot.getBoolean("OpenEzNews");
            }

            if (jsonRoot.has("EzNewsUrl")) {
                this.ezNewsUrl = jsonRoot.getString("EzNewsUrl");
            }

            if (jsonRoot.has("EzNewsPhoto")) {
                this.ezNewsPhoto = jsonRoot.getString("EzNewsPhoto");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current fields as JSON. In org.json, put with a null value removes the key, so
     * null tag and news fields are left out rather than written as null.
     */
    @Override
    public String toString() {
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("CarId", this.carId);
            jsonRoot.put("OpenCamera", this.openCamera);
            jsonRoot.put("Segment", this.segment);
            jsonRoot.put("IcTagStart", this.icTagStart);
            jsonRoot.put("IcTagEnd", this.icTagEnd);
            jsonRoot.put("OpenGas", this.openGas);
            jsonRoot.put("GasType", this.gasType);
            jsonRoot.put("OpenEzNews", this.openEzNews);
            jsonRoot.put("EzNewsUrl", this.ezNewsUrl);
            jsonRoot.put("EzNewsPhoto", this.ezNewsPhoto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRoot.toString();
    }
}
