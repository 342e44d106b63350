package com.syrinor.vpndoor.pops;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.syrinor.vpndoor.R;

/**
 * The update prompt: Update (submitBtn) and Later (update_pop_later_btn), whose actions the caller gives.
 * Only those buttons leave it.
 */
public class UpdatePop {
    public static Button submitBtn;
    public static Button update_pop_later_btn;
    private static Dialog dialog;

    public void show(String title, String desc, Context context) {
        dialog = PopDialog.show(context, title, desc, "Update", "Later", false);
        submitBtn = dialog.findViewById(R.id.pop_submit);
        update_pop_later_btn = dialog.findViewById(R.id.pop_second);
    }

    public static void hide() {
        PopDialog.dismiss(dialog);
    }
}
