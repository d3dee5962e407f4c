/*
 * Shows a progress dialog with a custom layout, a green indeterminate spinner and a message that
 * defaults to a loading text or comes from the constructor.
 */
package selmelia.classbrand.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import selmelia.classbrand.android.R;

public class NewProgressDialog extends ProgressDialog {
    private TextView define_progress_msg;
    private String message = "正在载入...";

    public NewProgressDialog(Context context) {
        super(context);
    }


    public NewProgressDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.new_progress_green));
        define_progress_msg = (TextView) findViewById(R.id.loading_tip);
        define_progress_msg.setText(message);
    }

    /**
     * Stores the text and writes it into the message view; that view exists only after onCreate
     * has run, so call this once the dialog has been shown.
     */
    public void setTitle(String title) {
        this.message = title;
        define_progress_msg.setText(message);
    }

}
