/*
 * Pulls typed values out of server JSON replies parsed with fastjson, each reply carrying its
 * payload under the key result_json. Every getter checks for that key and a non-null payload, then
 * reads named fields, mostly through getNotNullString so missing strings become empty. When the
 * payload is absent, each getter returns a default: null, an empty list, empty strings or the
 * threshold defaults. Schedule arrays are bound to OpenCloseModel by turning them back into text
 * and parsing that with parseList. Most getters log the reply before reading it.
 */
package selmelia.classbrand.android.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import selmelia.classbrand.android.entity.OpenCloseModel;
import selmelia.classbrand.android.entity.UpdateModel;
import selmelia.classbrand.android.logger.Logger;

public class JsonEntityUtils {
    /**
     * Maps both a missing key and an explicit JSON null to "", so callers can use the result
     * without null checks.
     */
    public static String getNotNullString(JSONObject json, String key) {
        String value = json.getString(key);
        return value == null ? "" : value;
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    /**
     * Returns null when result_json is missing or null, so callers must check for it. A missing
     * version field becomes 0 through getIntValue, and missing text fields become empty strings.
     */
    public static UpdateModel getUpdateVersion(JSONObject json) throws JSONException {
        // 获取返回的JSON数据
        if (json.containsKey("result_json")) {
            JSONObject object = json.getJSONObject("result_json");
            if (object != null) {
                // 获取参数
                UpdateModel updateModel = new UpdateModel();
                updateModel.setVersionCode(object.getIntValue("version"));
                updateModel.setVersionName(getNotNullString(object, "versionShow"));
                updateModel.setContent(getNotNullString(object, "content"));
                updateModel.setDownloadUrl(getNotNullString(object, "downloadUrl"));
                return updateModel;
            }
        }
        return null;
    }

    /**
     * The array is turned back into text and bound to OpenCloseModel by fastjson. A missing
     * payload yields an empty, modifiable list rather than null.
     */
    public static List<OpenCloseModel> getOpenCloseModels(JSONObject json) throws JSONException {
        if (json.containsKey("result_json")) {
            JSONArray object = json.getJSONArray("result_json");
            if (object != null) {
                Logger.t("close-open").d("time:" + object.toJSONString());
                List<OpenCloseModel> models = parseList(object.toJSONString(), OpenCloseModel.class);
                Logger.t("close-open").d("time-size:" +models.size());
                return models;
            }
        }
        return new ArrayList<>();
    }


    /**
     * Reads the payload's msg field; an empty result means either no payload or no message.
     */
    public static String getOpenCloseLog(JSONObject json) throws JSONException {
        String msg = "";
        Log.d("json", "getOpenCloseLog:msg："+json.toJSONString());
        if (json.containsKey("result_json")) {
            JSONObject object = json.getJSONObject("result_json");
            if (object != null) {
                msg = getNotNullString(object, "msg");
            }
        }
        return msg;
    }
    public static String getCardId(JSONObject json) throws JSONException {
        String id = "";
        Log.d("json", "json串："+json.toJSONString());
        if (json.containsKey("result_json")) {
            JSONObject object = json.getJSONObject("result_json");
            if (object != null) {
                id = getNotNullString(object, "id");
            }
        }
        return id;
    }

    public static String getFactoryType(JSONObject json) throws JSONException {
        String factoryType = "";
        Log.d("json", "json串："+json.toJSONString());
        if (json.containsKey("result_json")) {
            JSONObject object = json.getJSONObject("result_json");
            if (object != null) {
                factoryType = getNotNullString(object, "factoryType");
            }
        }
        return factoryType;
    }

    public static String getVersion(JSONObject json) throws JSONException {
        String version = "";
        Log.d("json", "json串："+json.toJSONString());
        if (json.containsKey("result_json")) {
            JSONObject object = json.getJSONObject("result_json");
            if (object != null) {
                version = getNotNullString(object, "wpversion");
            }
        }
        return version;
    }

    /**
     * Index 0 holds wpversion and index 1 holds onlineType; both stay "" when the payload is
     * missing.
     */
    public static String[] getVersionNew(JSONObject json) throws JSONException {
        String version[]={"",""};
        Log.d("json", "json串："+json.toJSONString());
        if (json.containsKey("result_json")) {
            JSONObject object = json.getJSONObject("result_json");
            if (object != null) {
                version[0] = getNotNullString(object, "wpversion");
                version[1]=getNotNullString(object, "onlineType");
            }
        }
        return version;
    }

    /**
     * Returns {control, distinguish}, each kept in the range 0.8 to 1; 0.8 is also used when the
     * payload or the field is missing.
     */
    public static Float[] getThreshold(JSONObject json) throws JSONException {
        Float control =0.8f;
        Float distinguish=0.8f;
        Log.d("json", "json串："+json.toJSONString());
        if (json.containsKey("result_json")) {
            JSONObject object = json.getJSONObject("result_json");
            if (object != null) {
                control = object.getFloat("control");
                distinguish=object.getFloat("distinguish");
            }
        }
        // Order of the checks: null becomes 0.8, then values below 0.8 are raised and values above
        // 1 are lowered. For example, 0.5 gives 0.8, 0.93 stays 0.93, and 1.2 gives 1.
        if (control == null) {
            control=0.8f;
        }
        if(control<0.8f){
            control=0.8f;
        }
        if(control>1){
            control=1f;
        }
        if (distinguish == null) {
            distinguish=0.8f;
        }
        if(distinguish<0.8f){
            distinguish=0.8f;
        }
        if(distinguish>1){
            distinguish=1f;
        }
        return new Float[]{control,distinguish};
    }
}
