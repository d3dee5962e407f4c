/*
 * Turns a successful reply's JSON into result data; throwing marks that reply a data error.
 */
package selmelia.classbrand.android.interfaces;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public interface AsyncTaskDataCallback {
    Object dataCallback(JSONObject jsonObject) throws JSONException;
}
