/*
 * Builds the download confirm dialog that a download ad's title tap leads to. It fills the dialog
 * from the AdInfo and wires both buttons to the given listener. The caller decides whether to show
 * the result.
 */
package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

public final class UnionSDKDialog {

    public interface OnDownloadDialogBtnClickListener {
        void onDownload();

        void onCancel();
    }

    private UnionSDKDialog() {
    }

    /**
     * Builds the download confirm dialog with the app's icon and name (else the ad's title), and
     * returns it unshown. It belongs to the activity in front, which the caller checks before it
     * shows it. Either button calls its listener method and then dismisses the dialog.
     */
    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener, AdInfo adInfo) {
        // This is null before any activity is tracked, or after the tracked one is destroyed; the
        // passed context is used then.
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        final Dialog dialog = new Dialog(activity != null ? activity : context);
        // The content must be set first, since the lookups below search this layout.
        dialog.setContentView(R.layout.dialog_download_sure);
        // With no adInfo, the icon and name keep whatever the layout gives them.
        if (adInfo != null) {
            ImageView icon = dialog.findViewById(R.id.iv_dialog_app_icon);
            Glide.with(context).load(adInfo.iconUrl).into(icon);
            TextView name = dialog.findViewById(R.id.tv_dialog_app_name);
            // A null or empty appName falls back to the title: appName "" with title "Info title"
            // shows "Info title".
            name.setText(TextUtils.isEmpty(adInfo.appName) ? adInfo.title : adInfo.appName);
        }
        dialog.findViewById(R.id.btn_dialog_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is called without a null check, so it must be non-null.
                listener.onDownload();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
