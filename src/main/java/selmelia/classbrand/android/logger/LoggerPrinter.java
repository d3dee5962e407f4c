/*
 * Front end of the logger: per-thread tags, message formatting and pretty-printed JSON and XML all
 * end in the synchronized log method, which fans the result out to the registered adapters. Call
 * t() before a level method to tag just that message. The tag is read and removed as the message
 * is built, so the next message has no tag unless t() is called again. Adapters added or cleared
 * at any time take effect from the next message.
 */
package selmelia.classbrand.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import static android.util.Log.ASSERT;
import static android.util.Log.DEBUG;
import static android.util.Log.ERROR;
import static android.util.Log.INFO;
import static android.util.Log.VERBOSE;
import static android.util.Log.WARN;

/**
 * Formats each message (String.format with its arguments, a throwable's stack trace appended) and
 * hands it to every adapter that accepts its priority and tag.
 */
class LoggerPrinter implements Printer {

    private static final int JSON_INDENT = 2;

    /**
     * The tag set by t() for the next message of the same thread.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();

    /**
     * Copy-on-write, so an adapter added or cleared while another thread is looping over the list
     * doesn't break that loop.
     */
    private final List<LogAdapter> logAdapters = new CopyOnWriteArrayList<>();

    @Override
    public Printer t(@Nullable String tag) {
        // A null tag leaves any tag already set on this thread in place.
        if (tag != null) {
            localTag.set(tag);
        }
        return this;
    }

    @Override
    public void d(@NonNull String message, @Nullable Object... args) {
        log(DEBUG, null, message, args);
    }

    @Override
    public void d(@Nullable Object object) {
        log(DEBUG, null, Utils.toString(object));
    }

    @Override
    public void e(@NonNull String message, @Nullable Object... args) {
        e(null, message, args);
    }

    @Override
    public void e(@Nullable Throwable throwable, @NonNull String message, @Nullable Object... args) {
        log(ERROR, throwable, message, args);
    }

    @Override
    public void w(@NonNull String message, @Nullable Object... args) {
        log(WARN, null, message, args);
    }

    @Override
    public void i(@NonNull String message, @Nullable Object... args) {
        log(INFO, null, message, args);
    }

    @Override
    public void v(@NonNull String message, @Nullable Object... args) {
        log(VERBOSE, null, message, args);
    }

    @Override
    public void wtf(@NonNull String message, @Nullable Object... args) {
        log(ASSERT, null, message, args);
    }

    @Override
    public void json(@Nullable String json) {
        if (Utils.isEmpty(json)) {
            d("Empty/Null json content");
            return;
        }
        try {
            // Trimmed first so leading whitespace doesn't hide the opening brace or bracket.
            json = json.trim();
            if (json.startsWith("{")) {
                // This resolves to d(Object), so String.format never runs on the JSON and percent
                // signs in it are logged as they are.
                d(new JSONObject(json).toString(JSON_INDENT));
                return;
            }
            if (json.startsWith("[")) {
                d(new JSONArray(json).toString(JSON_INDENT));
                return;
            }
            // Text starting with neither a brace nor a bracket, e.g. "abc", is reported as an
            // error instead of logged.
            e("Invalid Json");
        } catch (JSONException e) {
            e("Invalid Json");
        }
    }

    @Override
    public void xml(@Nullable String xml) {
        if (Utils.isEmpty(xml)) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the indent to two spaces, the same width JSON uses here.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // Breaks the line after the first '>' so the first tag stands on its own line.
            d(xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            e("Invalid xml");
        }
    }

    @Override
    public synchronized void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
        if (throwable != null) {
            // With message "save" and an exception, the text becomes "save : " followed by the
            // stack trace; a null message gives the trace alone.
            message = (message == null ? "" : message + " : ") + Utils.getStackTraceString(throwable);
        }
        if (Utils.isEmpty(message)) {
            message = "Empty/NULL log message";
        }
        for (LogAdapter adapter : logAdapters) {
            // Each adapter filters for itself; one that refuses gets nothing, and the others still
            // get the message.
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }

    @Override
    public void clearLogAdapters() {
        logAdapters.clear();
    }

    @Override
    public void addAdapter(@NonNull LogAdapter adapter) {
        logAdapters.add(Utils.checkNotNull(adapter));
    }

    private void log(int priority, @Nullable Throwable throwable, @NonNull String msg, @Nullable Object... args) {
        Utils.checkNotNull(msg);
        String tag = localTag.get();
        localTag.remove();
        // Without arguments the message is used as is; with them, e.g. ("id %d", 7), it becomes
        // "id 7", and a pattern that doesn't match its arguments throws from String.format.
        String message = args == null || args.length == 0 ? msg : String.format(msg, args);
        log(priority, tag, message, throwable);
    }
}
