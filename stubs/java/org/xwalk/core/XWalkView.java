// Stand-in for Crosswalk's org.xwalk.core.XWalkView (the embedded web renderer, not served by any
// registry). It holds an android.webkit.WebView, hands it the pages, the scripts and the
// interface objects, and passes the WebView's page-load callbacks on to the XWalkUIClient and
// XWalkResourceClient as the renderer would. A real WebView exposes only methods marked with
// android.webkit.JavascriptInterface; the object is handed over as given.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Wraps a full-size android.webkit.WebView, forwards its page-load, error, scale, certificate and
 * alert callbacks to whichever UI and resource clients are set (with none set, certificate errors
 * are cancelled and requests go through untouched), and copies three stored XWalkPreferences
 * switches into the WebView settings just before each loadUrl.
 */
public class XWalkView extends FrameLayout {

    private final WebView webView;
    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;
    private boolean loadFailed;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
                if (uiClient != null) {
                    uiClient.onPageLoadStarted(XWalkView.this, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (uiClient != null) {
                    uiClient.onPageLoadStopped(XWalkView.this, url,
                            loadFailed ? XWalkUIClient.LoadStatus.FAILED : XWalkUIClient.LoadStatus.FINISHED);
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                if (uiClient != null) {
                    uiClient.onScaleChanged(XWalkView.this, oldScale, newScale);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                if (resourceClient != null) {
                    resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return resourceClient != null ? resourceClient.shouldInterceptLoadRequest(XWalkView.this, url) : null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                ValueCallback<Boolean> callback = new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean proceed) {
                        if (proceed) {
                            handler.proceed();
                        } else {
                            handler.cancel();
                        }
                    }
                };
                if (resourceClient != null) {
                    resourceClient.onReceivedSslError(XWalkView.this, callback, error);
                } else {
                    callback.onReceiveValue(false);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Unlike Crosswalk, whose XWalkJavascriptResult offers confirm and cancel, this
                // hands on an empty object not tied to the WebView's JsResult, so a client that
                // returns true cannot confirm or cancel the alert.
                return uiClient != null && uiClient.onJsAlert(XWalkView.this, url, message, new XWalkJavascriptResult() {
                });
            }
        });
    }

    public void loadUrl(String url) {
        webView.getSettings().setJavaScriptEnabled(XWalkPreferences.getValue("enable-javascript"));
        webView.getSettings().setAllowUniversalAccessFromFileURLs(XWalkPreferences.getValue("allow-universal-access-from-file"));
        webView.getSettings().setSupportMultipleWindows(XWalkPreferences.getValue("support-multiple-windows"));
        webView.loadUrl(url);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public XWalkSettings getSettings() {
        return new XWalkSettings(webView.getSettings());
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(webView);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    public void onHide() {
        webView.onPause();
    }

    public void onShow() {
        webView.onResume();
    }

    public void onDestroy() {
        webView.destroy();
    }
}
