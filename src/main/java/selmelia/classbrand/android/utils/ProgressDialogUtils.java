/*
 * Keeps one shared NewProgressDialog bound to the most recent context. instance rebuilds the
 * dialog only when a different context object is passed, compared by identity, so the title given
 * to the second overload is ignored while the context is unchanged. The show methods skip a
 * finishing Activity. The dismiss methods skip a null context and a finishing Activity, either
 * right away or later on a Handler. The static overloads do the same work for any dialog the
 * caller holds.
 */
package selmelia.classbrand.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 系统自带与自定义对话框
 * 
 */
public class ProgressDialogUtils
{
	//提供默认的显示
	private static final ProgressDialogUtils instance = new ProgressDialogUtils();

	private Context context;

	private NewProgressDialog progressDialog;

	private ProgressDialogUtils()
	{
	}

	public static ProgressDialogUtils instance(Context context)
	{
		// Reference comparison: passing the same Activity again reuses the existing dialog
		// together with its title.
		if (instance.context != context)
		{
			instance.context = context;
			instance.progressDialog = new NewProgressDialog(context);
		}

		return instance;
	}

	public static ProgressDialogUtils instance(Context context, String title)
	{
		if (instance.context != context)
		{
			instance.context = context;
			instance.progressDialog = new NewProgressDialog(context, title);
		}

		return instance;
	}

	public void show(String title)
	{
		// The stored context must be an Activity here, because it is cast without a check.
		if (((Activity) context).isFinishing())
		{
			return;
		}
		show(title, true, progressDialog);
	}

	public void show(String title, boolean isCancel)
	{
	    if (((Activity) context).isFinishing())
        {
            return;
        }
		show(title, isCancel, progressDialog);
	}

	public void dismiss(Context context)
	{
		dismiss(progressDialog, context);
	}

	public void dismiss(Handler mBaseHandler, Context context)
	{
		dismiss(mBaseHandler, progressDialog, context);
	}

	public static void show(String title, NewProgressDialog progressDialog)
	{
	    show(title, true, progressDialog);
	}
	
	public static void show(String title, boolean isCancel, NewProgressDialog progressDialog)
    {
	    progressDialog.setCanceledOnTouchOutside(isCancel);
	    progressDialog.show();
		// The title is set after show, so it also replaces whatever title the dialog was built
		// with.
		progressDialog.setTitle(title);
	}
	
	
	public static void dismiss(Handler mBaseHandler, final ProgressDialog progressDialog, final Context context)
    {
		if (context == null)
		{
			return;
		}
		
		// The dismissal runs on the Handler's thread, for example the main thread when called from
		// a worker. The finishing check happens at run time, not at post time.
		mBaseHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (context instanceof Activity)
				{
					if (!((Activity) context).isFinishing())
					{
						progressDialog.dismiss();
					}
				}
				else
				{
					progressDialog.dismiss();
				}
			}
		});
    }

	public static void dismiss(final ProgressDialog progressDialog, final Context context)
	{
		if (context == null)
		{
			return;
		}

		if (context instanceof Activity)
		{
			if (!((Activity) context).isFinishing())
			{
				progressDialog.dismiss();
			}
		}
		else
		{
			progressDialog.dismiss();
		}

	} 

}
