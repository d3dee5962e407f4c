/*
 * Shows an upgrade prompt naming the new version, with the release notes listed one line per row.
 * show bails out for a finishing Activity, builds the dialog through Builder, and makes it
 * non-cancelable so that only its button can act. Builder.create sizes the title margins and the
 * dialog box from dimension resources. It splits the content into lines for the list adapter,
 * hides the cancel button, and wires each button to the matching listener, passing the dialog
 * along. Closing the dialog is left to those listeners.
 */
package selmelia.classbrand.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import selmelia.classbrand.android.R;

public class WeikeUpgradeDialogUtils
        extends AlertDialogUtils {

    public static void show(Activity context,
                            String versionName,
                            String content,
                            OkOnclickListner okOnclickListner,
                            CancelOnclickListner cancleClickListner) {

        // Showing a dialog on a finishing Activity's window can fail with a bad-token error, so
        // nothing is shown.
        if (context.isFinishing()) {
            return;
        }

        Builder builder = new Builder(context);
        builder.setVersionName(versionName);
        builder.setContent(content);
        builder.setPositiveButtonClickListener(okOnclickListner);
        builder.setNegativeButtonClickListener(cancleClickListner);
        Dialog dialog = builder.create();
        dialog.show();
        // Set after show. With both flags false, neither the back key nor a tap outside closes the
        // prompt.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public interface OkOnclickListner {
        void onClick(View v, DialogInterface dialog, int which);
    }

    public interface CancelOnclickListner {

        void onClick(View v, DialogInterface dialog, int which);
    }

    public static class Builder {

        private Context context;

        private String versionName;

        private OkOnclickListner positiveButtonClickListener;
        private CancelOnclickListner negativeButtonClickListener;

        /**
         * Filled only in create when content is non-empty; the adapter reads it, and a null value
         * gives an empty list.
         */
        private String[] contentList;
        private String content;

        public Builder(Context context) {
            this.context = context;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setPositiveButtonClickListener(
                OkOnclickListner positiveButtonClickListener) {

            this.positiveButtonClickListener = positiveButtonClickListener;
        }

        public void setNegativeButtonClickListener(
                CancelOnclickListner negativeButtonClickListener) {
            this.negativeButtonClickListener = negativeButtonClickListener;
        }

        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final Dialog dialog = new Dialog(context, R.style.Dialog);

            final View layout = inflater.inflate(R.layout.weike_upgrade_tip, null);

            RelativeLayout dialogLayout = (RelativeLayout) layout.findViewById(R.id.dialogLayout);
            TextView updateVersion = (TextView) layout.findViewById(R.id.updateVersion);

            ListView contentArea = (ListView) layout
                    .findViewById(R.id.contentArea);

            Button modifyButton = (Button) layout
                    .findViewById(R.id.modifyBtn);
            Button cancleButton = (Button) layout
                    .findViewById(R.id.cancleBtn);
            updateVersion
                    .setText("升级到新版本" + versionName);

            float textNoticeTopmargin = context.getResources().getDimension(R.dimen.y316);
            float textNoticeBottommargin = context.getResources().getDimension(R.dimen.y30);

            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) updateVersion.getLayoutParams();
            // Top margin from y316 and bottom from y30, converted to pixels and truncated by the
            // cast.
            layoutParam.setMargins(0, (int) textNoticeTopmargin, 0, (int) textNoticeBottommargin);
            updateVersion.setLayoutParams(layoutParam);

            RelativeLayout.LayoutParams layoutParamDialog = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
            float dialogWidth = context.getResources().getDimension(R.dimen.x594);
            float dialogHeigth = context.getResources().getDimension(R.dimen.y750);

            // The dialog box gets a fixed size from x594 and y750, whatever the content length;
            // longer notes scroll inside the list.
            layoutParamDialog.width = (int) dialogWidth;
            layoutParamDialog.height = (int) dialogHeigth;
            dialogLayout.setLayoutParams(layoutParamDialog);

            if (Validators.isEmpty(content)) {
                contentArea.setVisibility(View.GONE);
            } else {
                contentArea.setVisibility(View.VISIBLE);
                // String.split drops trailing empty strings: "a\n\nb\n" gives three rows, "a", ""
                // and "b".
                contentList = content.split("\n");
                // The adapter is set after contentList is assigned, so its first getCount already
                // sees the rows.
                contentArea.setAdapter(baseAdapter);
            }

            // Only the modify button stays visible, so the positive listener is the one the user
            // can reach.
            cancleButton.setVisibility(View.GONE);

            modifyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Passes the inflated layout rather than the clicked button v, along with
                    // BUTTON_POSITIVE, so the listener can dismiss the dialog.
                    positiveButtonClickListener.onClick(layout, dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            cancleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(layout, dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Created along with each Builder and reads that Builder's context and contentList; one
         * row per split line.
         */
        BaseAdapter baseAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder viewHolder = null;
                // A recycled row reuses the TextView cached in its tag instead of searching the
                // layout again.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.update_content_item, null);
                    viewHolder.updateContent = (TextView) convertView.findViewById(R.id.updateContent);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.updateContent.setText(contentList[position]);

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                // Rows have no identity of their own, so the position serves as the id.
                return position;
            }

            @Override
            public Object getItem(int position) {
                if (contentList == null) {
                    return null;
                }
                return contentList[position];
            }

            @Override
            public int getCount() {
                if (contentList == null) {
                    return 0;
                }
                return contentList.length;
            }


        };

        /**
         * Static, so it holds no reference to the Builder; it only caches the row's text view.
         */
        static class ViewHolder {
            TextView updateContent;
        }

    }

}
