/*
 * Sends a POST request and delivers the parsed outcome to success or fail callbacks on the main
 * thread. execute hands its Params to doHttpRequest: the first holds the URL, an optional second
 * holds a String map of form fields. Empty field values are dropped; in OA mode the remaining map
 * is wrapped into one encoded remoteParam field, and the reply is decoded with RemoteCallUtils
 * before onResp parses it as JSON. The callbacks and the OA flag are plain fields read when the
 * reply arrives, so they must be set before execute.
 */
package selmelia.classbrand.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

import org.apache.commons.lang.StringUtils;

import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.interfaces.AsyncTaskDataCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.utils.RemoteCallUtils;
import selmelia.classbrand.android.utils.okHttp.OkHttpClientManager;

public class BaseHttpTask {

	private static final String TAG = "BaseHttpTask";
	private final Context context;
	private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
	private AsyncTaskFailCallback asyncTaskFailCallback;
	private AsyncTaskDataCallback asyncTaskDataCallback;
	/**
	 * Bound to the main looper, so every callback runs on the UI thread whatever thread the HTTP
	 * reply comes back on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean isOaOffice = false;

	public BaseHttpTask(Context context) {
		this.context = context;
	}

	public BaseHttpTask(Context context, boolean isOaOffice) {
		this.context = context;
		this.isOaOffice = isOaOffice;
	}


	private void doOkHttpAsyn(String url, Map<String, String> params) {


		try {
			// Only used for the log line; getParams already skips empty values.
			String normalUrl = url + "?" + getParams(params);
			Log.d(TAG, normalUrl);
			// Keys are gathered first and removed afterwards, because removing from the map while
			// iterating its entrySet would throw ConcurrentModificationException.
			Set<String> removeKeyset = new HashSet<String>();
			//去除为空的参数
			for (Map.Entry<String,String> entry : params.entrySet()) {
				if (Validators.isEmpty(entry.getValue())) {
					removeKeyset.add(entry.getKey());
				}
			}
			for (String key : removeKeyset) {
				params.remove(key);
			}
			if (isOaOffice) {
				// The caller's map has already lost its empty entries; in OA mode the request then
				// carries only the remoteParam field built from it.
				params = dealWithOAParams(params);

				Log.d(TAG, "OA办公   " + url + "?" + getParams(params));
			}
			Log.d(TAG, "电子班牌  " + url + "?" + getParams(params));

			OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					e.printStackTrace();
					Log.e(TAG, "onError:" + e.getMessage());
					Results results = new Results(false, "请求错误",false);
					// A transport error still reaches the fail callback through onPostExecute.
					results.setFailure(true);
					onPostExecute(results);
				}

				@Override
				public void onResponse(String response) {
					if (isOaOffice) {
						// The reply is decoded before it is logged and parsed, so onResp always
						// sees plain JSON text.
						response = RemoteCallUtils.decode(response);
					}
					Log.d(TAG, "okHttpResp:" + response);
					Results results = onResp(response);
					onPostExecute(results);
				}

			}, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private Results doHttpRequest(Params... params) {
		if (!ContextUtils.hasNetwork(context)) {
			// This result is not null, so execute posts it to the fail callback straight away.
			return new Results(false, "网络不可用，请检查网络设置");
		}

		// A request that is handed to the HTTP client leaves this null; onPostExecute then does
		// nothing, and the real outcome arrives later through the async callback.
		Results results = null;
		try {
			// A missing first Params or a non-String object throws, which the catch below turns
			// into a "请求异常" failure.
			String url = (String) params[0].getObject();
			if (Validators.isEmpty(url)) {
				return new Results(false, "请求异常");
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			if (params.length > 1) {
				// The map is used as given and is changed later, when empty values are removed.
				paramsMap = (Map<String, String>) params[1].getObject();
			}

			doOkHttpAsyn(url, paramsMap);

		} catch (Exception e) {
			results = new Results(false, "请求异常");
			e.printStackTrace();
		}

		return results;

	}

	private Results onResp(String responseResult) {
		Results results = null;
		if (StringUtils.isEmpty(responseResult)) {
			results = new Results(false, "连接服务器失败");
		} else {
			try {
				JSONObject jsonObject = JSON.parseObject(responseResult);
				String returnCode = "";
				if (isOaOffice) {
					returnCode = jsonObject.getString("result_status");
				} else {
					returnCode = jsonObject.getString("success");
				}

				// The success key depends on the mode: result_status for OA, success otherwise.
				// For example, {"success":true,"message":"ok"} reads as the text "true" and counts
				// as success; "0" or a missing key does not.
				if ("1".equals(returnCode) || "true".equals(returnCode)) {
					Object data = null;
					// If the data callback throws, the reply counts as unreadable data.
					if (asyncTaskDataCallback != null) {
						try {
							data = asyncTaskDataCallback.dataCallback(jsonObject);
						} catch (Exception e) {
							e.printStackTrace();
							return new Results(false, "服务器返回数据错误");
						}
					}
					// The message key is read in both modes; without a data callback the data
					// stays null.
					results = new Results(true, jsonObject.getString("message"), data);
				} else {
					String result_str = "";
					if (isOaOffice) {
						if (jsonObject.containsKey("result_str")) {
							result_str = jsonObject.getString("result_str");
						}
					} else {
						if (jsonObject.containsKey("message")) {
							result_str = jsonObject.getString("message");
						}
					}
					// A refusal carries the raw reply as its third argument, and only this branch
					// sets the work flag, which tells it apart from the other failure Results
					// built here.
					results = new Results(false, result_str, responseResult);

					results.setWork(true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				results = new Results(false, "服务器返回数据错误");
			}
		}
		return results;
	}

	private void onPostExecute(final Results result) {
		// A null result means the outcome will come later from the async reply.
		if (result == null) {
			return;
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (result.isSuccess()) {
					if (asyncTaskSuccessCallback != null) {
						asyncTaskSuccessCallback.successCallback(result);
					}
				} else {
					if (asyncTaskFailCallback != null) {
						asyncTaskFailCallback.failCallback(result);
					}
				}
			}
		});
	}

	public void execute(Params... params) {
		// Returns at once; only an early failure is posted from here.
		onPostExecute(doHttpRequest(params));
	}

	public void setAsyncTaskDataCallback(AsyncTaskDataCallback asyncTaskDataCallback) {
		this.asyncTaskDataCallback = asyncTaskDataCallback;
	}

	public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
		this.asyncTaskFailCallback = asyncTaskFailCallback;
	}

	public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
		this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Builds a query string from non-empty values, encoding values but not keys as UTF-8. For
	 * example, {a="1", b="", c="x y"} gives "a=1&c=x+y", with pair order following the map's
	 * iteration.
	 */
	private String getParams(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();// 取出键
			String value = entry.getValue();// 取出值
			if (!Validators.isEmpty(value)) {

				sb.append(key);
				sb.append("=");
				sb.append(URLEncoder.encode(value, "UTF-8"));
				sb.append("&");
			}
		}
		// Removes the trailing "&"; the length check also covers a map whose values are all empty.
		if (!params.isEmpty() && sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	private Map<String, String> dealWithOAParams(Map<String, String> params){
		//组装为OA请求格式
		String jsonString = getOARequestJson(params);
		Map<String, String> oaParams = new HashMap<>();
		oaParams.put("remoteParam", jsonString);
		return oaParams;
	}

	/**
	 * Produces the encoded form of {"params":{...the field map...}}, which dealWithOAParams sends
	 * as remoteParam.
	 */
	public static String getOARequestJson(Map<String, String> params){
		//组装为OA请求格式并编码
		JSONObject paramsJson = (JSONObject) JSONObject.toJSON(params);
		JSONObject requestJson = new JSONObject();
		requestJson.put("params", paramsJson);
		return RemoteCallUtils.encode(requestJson.toString());
	}

	public void setOaOffice(boolean oaOffice) {
		isOaOffice = oaOffice;
	}
}
