/*
 * Collects named text fields and files, then sends them as one multipart form through a fresh
 * OkHttp client and blocks until the reply. Construct it with the URL, add parameters, then call
 * send. The maps are not cleared, so another send posts the same parts again.
 */
package selmelia.classbrand.android.logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One multipart/form-data POST: the text fields and files added, sent by send(), which returns the
 * reply body.
 */
public class HttpPostUtil {

    private final URL url;
    /**
     * Insertion-ordered, so parts go out in the order they were added; adding a name again
     * replaces its earlier value.
     */
    private final Map<String, String> textParams = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    /**
     * A malformed url throws here, as MalformedURLException, which is a kind of IOException.
     */
    public HttpPostUtil(String url) throws IOException {
        this.url = new URL(url);
    }

    public void addTextParameter(String name, String value) {
        textParams.put(name, value);
    }

    public void addFileParameter(String name, File value) {
        fileParams.put(name, value);
    }

    /**
     * Sends the form; contentType is the content type of the file parts. Throws on a status other
     * than 200.
     */
    public byte[] send(String contentType) throws IOException {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : textParams.entrySet()) {
            form.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            // The part's filename is the file's bare name, not its path.
            form.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                    RequestBody.create(MediaType.parse(contentType), entry.getValue()));
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        // execute blocks until the reply arrives, so this must not run on Android's main thread;
        // try-with-resources closes the response on every path.
        try (Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            if (response.code() != 200) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().bytes();
        }
    }
}
