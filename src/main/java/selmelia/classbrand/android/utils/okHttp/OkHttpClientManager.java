/*
 * Sends form POSTs asynchronously through one shared client and reports each outcome to a
 * ResultCallback. postAsyn returns at once; one of onError or onResponse then runs for the
 * request.
 */
package selmelia.classbrand.android.utils.okHttp;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One OkHttp client for the app. Callbacks run on OkHttp's thread.
 */
public class OkHttpClientManager {

    /**
     * Shared by every call, so connections and threads are pooled instead of being made per
     * request.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Posts params as a form to url; the reply body goes to onResponse, a network error or a
     * non-2xx status to onError.
     */
    public static void postAsyn(String url, final ResultCallback<String> callback, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // Fields are added in the map's iteration order; a null params map throws here before
        // anything is sent.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful covers 200 to 299; e.g. a 404 reaches onError as an IOException
                    // "HTTP 404".
                    if (!response.isSuccessful()) {
                        callback.onError(request, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // string() reads the whole body into memory; a read error goes to onError.
                    callback.onResponse(response.body().string());
                } catch (IOException e) {
                    callback.onError(request, e);
                } finally {
                    // Closing releases the connection for reuse on every path, errors included.
                    response.close();
                }
            }
        });
    }

    public static abstract class ResultCallback<T> {

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
