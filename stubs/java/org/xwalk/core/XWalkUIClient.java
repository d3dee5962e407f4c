// Stand-in for Crosswalk's org.xwalk.core.XWalkUIClient (the embedded web renderer): what an
// XWalkView tells about a page's load and its dialogs. The defaults do nothing and leave alerts
// to the renderer.
package org.xwalk.core;

public class XWalkUIClient {

    public enum LoadStatus {
        FINISHED,
        FAILED
    }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
    }
}
