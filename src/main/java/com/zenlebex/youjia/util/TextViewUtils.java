package com.zenlebex.youjia.util;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

public class TextViewUtils {

    /** Shows the password as plain text, or masks it again, keeping the cursor at the end. */
    public static void showPassword(TextView textView, boolean show) {
        textView.setTransformationMethod(show ? null : PasswordTransformationMethod.getInstance());
        if (textView instanceof EditText) {
            ((EditText) textView).setSelection(textView.length());
        }
    }
}
