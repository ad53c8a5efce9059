/*
 * Sets up a horizontal, determinate ProgressDialog with a fixed title and message, which a touch
 * outside the dialog will not close.
 */
package com.pelvario.dingguang.base.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The update download dialog: a horizontal progress bar (max and progress in bytes, set by
 * DownLoadUtils).
 */
@SuppressWarnings("deprecation")
public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setIndeterminate(false);
        setTitle("版本更新");
        setMessage("正在下载，请稍候...");
        // A null format hides the "progress/max" count text, leaving only the bar and the
        // percentage.
        setProgressNumberFormat(null);
        setCanceledOnTouchOutside(false);
    }
}
