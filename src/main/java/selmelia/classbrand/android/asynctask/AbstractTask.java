/*
 * Base for background requests built on AsyncTask. A subclass supplies doHttpRequest, which runs
 * off the UI thread. Before it runs, the base can show a progress dialog; afterwards it routes the
 * Results to the success or fail callback. An exception or null from the request becomes a failed
 * Results, so a failure still reaches the fail callback or a toast instead of a null. Callbacks
 * have to be set before execute if they are to receive the result.
 */
package selmelia.classbrand.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.utils.ProgressDialogUtils;
import selmelia.classbrand.android.utils.ToastUtils;

public abstract class AbstractTask extends AsyncTask<Params, Integer, Results> {

          /**
           * Text shown in the progress dialog unless the three-argument constructor replaces it.
           */
          private String tip = "请稍候...";

          private final Context context;

          private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
          private AsyncTaskFailCallback asyncTaskFailCallback;
          /**
           * When true, a dialog is shown while the task runs and results with no matching callback
           * are toasted; when false, such results produce no visible output.
           */
          private boolean isShowProgressDialog = true;
          public AbstractTask(Context context) {
                    this.context = context;
          }

          public AbstractTask(Context context, boolean isShowProgressDialog) {
                    this.context = context;
                    this.isShowProgressDialog = isShowProgressDialog;
          }

          public AbstractTask(Context context, boolean isShowProgressDialog, String tip) {
                    this.context = context;
                    this.isShowProgressDialog = isShowProgressDialog;
                    this.tip = tip;
          }

          @Override
          protected void onPreExecute() {
                    if (isShowProgressDialog) {
                              ProgressDialogUtils.instance(getContext()).show(tip);
                    }
          }

          @Override
          protected Results doInBackground(Params... params) {
                    Results res = null;
                    // Any exception from the subclass is printed and swallowed here, leaving res
                    // null for onPostExecute to turn into a failure.
                    try {
                              res = doHttpRequest(params);
                    } catch (Exception e) {
                              e.printStackTrace();
                    }
                    return res;
          }

          @Override
          protected void onPostExecute(Results res) {
                    // A null result means the request threw or returned nothing, and it is
                    // reported as a server connection error.
                    if(res == null) {
                              res = new Results(false, "连接服务器错误");
                    }
                    // A set callback takes priority over the toast, and the toast only appears in
                    // dialog mode.
                    if (res.isSuccess()) {
                              if (null != asyncTaskSuccessCallback) {
                                        asyncTaskSuccessCallback.successCallback(res);
                              } else if(isShowProgressDialog) {
                                        ToastUtils.displayTextShort(getContext(), res.getMessage());
                              }
                    } else {
                              if (null != asyncTaskFailCallback) {
                                        asyncTaskFailCallback.failCallback(res);
                              } else if(isShowProgressDialog){
                                        ToastUtils.displayTextShort(getContext(), res.getMessage());
                              }
                    }
                    // The dialog is dismissed after the callbacks run, and only in the mode that
                    // showed it in onPreExecute.
                    if (isShowProgressDialog)
                              ProgressDialogUtils.instance(getContext()).dismiss(getContext());
          }

          /**
           * Runs on the background thread; it can return null or throw to signal failure, and the
           * base handles both.
           */
          protected abstract Results doHttpRequest(Params... params);

          public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
                    this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
          }

          public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
                    this.asyncTaskFailCallback = asyncTaskFailCallback;
          }

          public Context getContext() {
                    return context;
          }

}
