// Stand-in for Crosswalk's org.xwalk.core.XWalkJavascriptResult (the embedded web renderer): the
// pending answer to a page's alert, handed to XWalkUIClient.onJsAlert.
package org.xwalk.core;

public interface XWalkJavascriptResult {
}
