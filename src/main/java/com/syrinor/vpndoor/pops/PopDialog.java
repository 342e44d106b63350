/*
 * Builds each pop from R.layout.pop with no title bar, fills in its title and text, then labels or
 * hides both buttons. It shows the dialog before returning it, so callers attach listeners to a
 * dialog that is already visible.
 */
package com.syrinor.vpndoor.pops;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syrinor.vpndoor.R;

/**
 * The dialog that every pop shows: a title, a text and up to two buttons; a button given no text is hidden.
 */
final class PopDialog {

    static Dialog show(Context context, String title, String desc, String submitText, String secondText, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop);
        // false keeps Back and outside taps from closing the dialog, so only a button can close
        // it.
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.pop_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.pop_desc)).setText(desc);
        label(dialog.findViewById(R.id.pop_submit), submitText);
        label(dialog.findViewById(R.id.pop_second), secondText);
        dialog.show();
        return dialog;
    }

    static void dismiss(Dialog dialog) {
        // Accepts a null dialog, which hide() passes before any show, and a dialog that is already
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void label(Button button, String text) {
        // Only null hides the button; an empty string leaves an empty button showing.
        if (text == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
        }
    }
}
