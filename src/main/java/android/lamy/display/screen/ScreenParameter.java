package android.lamy.display.screen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen's picture settings, as the "display" service takes and gives them under
 * "screenparams": one int per field, named as the field.
 */
public class ScreenParameter {
    public int brightness = 0;
    public int contrast = 0;
    public int saturation = 0;
    public int hue = 0;
    public int sharpness = 0;

    /**
     * Throws JSONException when a field is missing or not a number.
     */
    public static ScreenParameter importFromJson(JSONObject json) throws JSONException {
        ScreenParameter p = new ScreenParameter();
        p.brightness = json.getInt("brightness");
        p.contrast = json.getInt("contrast");
        p.saturation = json.getInt("saturation");
        p.hue = json.getInt("hue");
        p.sharpness = json.getInt("sharpness");
        return p;
    }

    /**
     * Returns null for a null parameter set.
     */
    public static JSONObject exportToJson(ScreenParameter p) {
        if (p == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("brightness", p.brightness);
            json.put("contrast", p.contrast);
            json.put("saturation", p.saturation);
            json.put("hue", p.hue);
            json.put("sharpness", p.sharpness);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
