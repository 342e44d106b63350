/*
 * Shows the disconnect question through PopDialog, closable by Back, and keeps the dialog and its
 * Disconnect button in static fields. Each show replaces the previous ones, so the caller must set
 * disconnectOk's listener after calling show.
 */
package com.syrinor.vpndoor.pops;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.syrinor.vpndoor.R;

/**
 * Asks before disconnecting: disconnectOk gets the caller's action; Cancel (or Back) closes the pop.
 */
public class DisconnectPop {
    public static Button disconnectOk;
    private static Dialog dialog;

    public void show(Context context, Boolean typecheck) {
        dialog = PopDialog.show(context, "Disconnect", "Do you want to disconnect from VPN Door?", "Disconnect", "Cancel", true);
        disconnectOk = dialog.findViewById(R.id.pop_submit);
        dialog.findViewById(R.id.pop_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public static void hide() {
        PopDialog.dismiss(dialog);
    }
}
