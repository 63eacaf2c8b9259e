package com.zenlebex.timetable.ui.base;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a spinner and a message.
 */
public class SpinnerProgressDialog extends ProgressDialog {

    public SpinnerProgressDialog(Context context, String message) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
        setMessage(message);
    }
}
