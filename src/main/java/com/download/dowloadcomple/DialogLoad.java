/*
 * Shows the loading dialog with a caption chosen by the caller. The text is kept from the
 * constructor and written into the tv_load view when the dialog's onCreate runs.
 */
package com.download.dowloadcomple;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.example.mymy.R;
import com.example.mymy.dialog.LoadingDialog;

/**
 * LoadingDialog with a line of text under the spinner.
 */
public class DialogLoad extends LoadingDialog {
    private String text;

    public DialogLoad(Context context, String text) {
        super(context);
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_load)).setText(text);
    }
}
