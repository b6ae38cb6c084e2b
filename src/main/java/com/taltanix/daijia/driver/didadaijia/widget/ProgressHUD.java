/*
 * Dialog showing a message inside the progress_hud layout; show() builds, configures and displays
 * one in a single call, and setMessage changes the text in place, which UpdateAgent uses for
 * download percentages.
 */
package com.taltanix.daijia.driver.didadaijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.taltanix.daijia.driver.didadaijia.R;

/**
 * 转圈加文字的等待框
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // Must come before setMessage, which looks up R.id.message inside this layout.
        dialog.setContentView(R.layout.progress_hud);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    public void setMessage(CharSequence message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }
}
