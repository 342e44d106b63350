package com.syrinor.vpndoor.pops;

import android.app.Dialog;
import android.content.Context;

/**
 * The welcome shown while the first start registers the device; it has no button.
 */
public class FirstPop {
    private static Dialog dialog;

    public void show(Context context) {
        dialog = PopDialog.show(context, "Welcome to VPN Door", "Getting ready for your first connection...", null, null, false);
    }

    public static void hide() {
        PopDialog.dismiss(dialog);
    }
}
