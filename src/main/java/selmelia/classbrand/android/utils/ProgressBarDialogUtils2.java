/*
 * Shows a progress dialog while a document is downloaded from a URL to a local file, and reports
 * the outcome to the caller. show configures a Builder, whose create inflates the layout and
 * starts the download at once through DownLoadDoc, before the dialog is even shown. DownLoadDoc
 * stores the new task in the static field; create copies it into a local so that the cancel button
 * of each dialog keeps its own task. Success dismisses the dialog and calls the caller's callback,
 * and failure dismisses it and toasts any message.
 */
package selmelia.classbrand.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;

import selmelia.classbrand.android.R;
import selmelia.classbrand.android.asynctask.DownLoadDocTask;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;

public class ProgressBarDialogUtils2 extends AlertDialogUtils
{

	/**
	 * Holds only the latest download. Each call to show replaces it; each cancel button keeps the
	 * task of its own dialog.
	 */
	private static DownLoadDocTask task;
	
	public static void show(Activity context, String netUrl, String savePath,
			CancelOnclickListner cancleClickListner,
			SuccessCallback successCallback, boolean isCancel)
	{

		Builder builder = new Builder(context , netUrl, savePath);
		builder.setNegativeButtonClickListener(cancleClickListner);
		builder.setSuccessCallback(successCallback);

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(isCancel);
		dialog.setCancelable(isCancel);
		dialog.show();
		// Only the width is changed, to the x600 dimension in pixels, truncated by the int cast;
		// the height stays as the Dialog style and layout give it.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); 
		params.width = (int)(context.getResources().getDimension(R.dimen.x600));
		dialog.getWindow().setAttributes(params);
	}

	public interface SuccessCallback
	{
		void successCallback(Results result);
	}

	public interface CancelOnclickListner
	{

		void onClick(View view, DialogInterface dialog, int which);
	}

	public static class Builder
	{

		private Context context;
		
		private String netUrl; 
		private String savePath;

		private CancelOnclickListner negativeButtonClickListener;
		private SuccessCallback successCallback;

		public Builder(Context context, String netUrl, String savePath)
		{
			this.context = context;
			this.netUrl = netUrl;
			this.savePath = savePath;
		}

		public void setNegativeButtonClickListener(
				CancelOnclickListner negativeButtonClickListener)
		{
			this.negativeButtonClickListener = negativeButtonClickListener;
		}

		public void setSuccessCallback(SuccessCallback successCallback)
		{
			this.successCallback = successCallback;
		}

		public Dialog create()
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final Dialog dialog = new Dialog(context, R.style.Dialog);
			
			final View layout = inflater.inflate(R.layout.progress_bar_tip, null);
			
			((TextView) layout.findViewById(R.id.updateVersion))
					.setText("文件下载中,请稍后...");
			
			ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
			
			Button cancleButton = (Button) layout
					.findViewById(R.id.cancleBtn);
			DownLoadDoc(context, progressBar , savePath , netUrl , dialog , successCallback);
			// Must be read right after DownLoadDoc, because the next call to show overwrites the
			// static field with another task.
			final DownLoadDocTask own = task;
			
			cancleButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (own != null)
					{
						// Cancels only the task this dialog started, even if a later dialog has
						// replaced the shared field.
						own.cancel(false);
					}
					// Deletes whatever sits at savePath, a partial download or a file already
					// there. The dialog is not dismissed here: the listener receives the dialog
					// and must close it if that is wanted.
					File file = new File(savePath);
					if (file.exists())
					{
						file.delete();
					}
					if (negativeButtonClickListener != null)
					{
						negativeButtonClickListener.onClick(layout, dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
			
			dialog.setContentView(layout);
			return dialog;
		}
	}
	
	private static void DownLoadDoc(final Context context , ProgressBar progressBar , String savePath ,  String netUrl, final Dialog dialog ,
			final SuccessCallback successCallback)
	{
		task = new DownLoadDocTask(context, false , progressBar);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
		{

			@Override
			public void successCallback(Results result)
			{
				dialog.dismiss();
				if (successCallback != null)
				{
					successCallback.successCallback(result);
				}
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                dialog.dismiss();
                // On failure the success callback is never called; the toast appears only when the
                // result carries a non-empty message.
                if (!Validators.isEmpty(result.getMessage()))
                {
                    ToastUtils.displayTextLong(context, result.getMessage());
                }
            }
        });
		Params params = new Params(netUrl);
		Params path = new Params(savePath);
		// URL first, then save path: the task receives them in this order.
		task.execute(params , path);
	}
}
