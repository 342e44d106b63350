package com.syrinor.vpndoor.pops;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.syrinor.vpndoor.R;

/**
 * A failure message whose one button (submitBtn) the caller gives its action.
 */
public class FailurePop {
    public static Button submitBtn;
    private static Dialog dialog;

    public void show(String title, String message, Context context) {
        dialog = PopDialog.show(context, title, message, "Try Again", null, false);
        submitBtn = dialog.findViewById(R.id.pop_submit);
    }

    public static void hide() {
        PopDialog.dismiss(dialog);
    }
}
