package com.syrinor.vpndoor.pops;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.syrinor.vpndoor.R;

/**
 * Offers the other protocol after repeated failures ("1" IKEv2, "2" OpenVPN): main_btn switches to it and
 * retryBtn tries again; the caller gives both their actions.
 */
public class RecommandProtocolPop {
    public static Button main_btn;
    public static Button retryBtn;
    private static Dialog dialog;

    public void show(Context context, String protocol) {
        String name = protocol.equals("1") ? "IKEv2" : "OpenVPN";
        dialog = PopDialog.show(context, "Connection failed", "These servers don't answer right now. Try the " + name + " protocol?",
                "Use " + name, "Retry", false);
        main_btn = dialog.findViewById(R.id.pop_submit);
        retryBtn = dialog.findViewById(R.id.pop_second);
    }

    public static void hide() {
        PopDialog.dismiss(dialog);
    }
}
