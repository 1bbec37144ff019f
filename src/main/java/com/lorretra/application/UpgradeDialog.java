/*
 * Wraps an AlertDialog built from the dialog_notify_update layout, used to offer an update and
 * then show its download progress. The constructor inflates the layout, looks up its views, shows
 * the dialog at once and wires the dismiss button. Every setter checks its view for null, so if
 * inflation returns null the calls do nothing. The dialog has a button row and a progress row;
 * startProgress switches from the first to the second.
 */
package com.lorretra.application;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UpgradeDialog {
    private Context ctx = null;
    private AlertDialog dialog = null;

    private TextView tvVersion = null;
    private TextView tvUpdateContent = null;

    private LinearLayout layoutUpdateButton = null;
    private Button btnNotUpdate = null;
    private Button btnUpdate = null;

    private LinearLayout layoutUpdateProgress = null;
    private ProgressBar progressBar = null;
    private TextView tvUpdateProgress = null;

    public UpgradeDialog(Context context){
        ctx = context;
        // Inflated with no parent, since the view is handed to the dialog builder.
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_notify_update,null);
        if (view != null){
            tvVersion = (TextView)view.findViewById(R.id.tv_version);
            tvUpdateContent = (TextView)view.findViewById(R.id.tv_update_content);
            layoutUpdateButton = (LinearLayout)view.findViewById(R.id.layout_update_button);
            btnNotUpdate = (Button)view.findViewById(R.id.btn_not_update);
            btnUpdate = (Button)view.findViewById(R.id.btn_update);
            layoutUpdateProgress = (LinearLayout)view.findViewById(R.id.layout_update_progress);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            tvUpdateProgress = (TextView)view.findViewById(R.id.tv_update_progress);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(R.string.hintNow);
            builder.setView(view);
            dialog = builder.create();
            // Back and outside taps close the dialog like the "not update" button, without telling
            // the caller.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // Shown before any content is set; callers fill version, text and size afterwards on
            // the visible dialog.
            dialog.show();
            btnNotUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // A maximum of 100 matches the percentage that SoftwareUpgrade computes.
            progressBar.setMax(100);
        }
    }

    public void setVersion(String version){
        if(tvVersion != null){
            tvVersion.setText(version);
        }
    }

    public void setUpdateContent(String updateContent){
        if(tvUpdateContent != null){
            tvUpdateContent.setText(updateContent);
        }
    }

    public void setUpdateSize(String newApkSize){
        if(btnUpdate != null){
            // The size is appended directly to the label, e.g. label plus "1.9M".
            btnUpdate.setText(ctx.getString(R.string.hintUpdateNow) + newApkSize);
        }
    }

    public void setUpdateButtonOnClickListener(View.OnClickListener listener){
        if(btnUpdate != null){
            btnUpdate.setOnClickListener(listener);
        }
    }

    public void dismiss(){
        // The isShowing check makes repeated calls, and calls after a user cancel, harmless.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public void setProgress(int progress){
        if(progressBar != null){
            progressBar.setProgress(progress);
        }
    }

    /**
     * Takes a string resource id; the overload below takes literal text such as a byte count.
     */
    public void setProgressText(@StringRes int progress){
        if (tvUpdateProgress!=null){
            tvUpdateProgress.setText(progress);
        }
    }


    public void setProgressText(String progress){
        if(tvUpdateProgress != null){
            tvUpdateProgress.setText(progress);
        }
    }

    /**
     * Resets the bar to 0, shows the progress row and removes the button row, so the update cannot
     * be clicked again during a download.
     */
    public void startProgress(){
        if(layoutUpdateProgress != null){
            layoutUpdateProgress.setVisibility(View.VISIBLE);
        }
        if(progressBar != null){
            progressBar.setProgress(0);
        }
        if(layoutUpdateButton != null){
            layoutUpdateButton.setVisibility(View.GONE);
        }
    }

}
