package com.syrinor.vpndoor.pops;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.syrinor.vpndoor.R;

import org.json.JSONObject;

/**
 * The backend's notice (a namainfo entry): its "title" and "desc", with a close button.
 */
public class Nama1 {
    private static Dialog dialog;

    public void show(Context context, JSONObject notice) {
        dialog = PopDialog.show(context, notice.optString("title"), notice.optString("desc"), "Close", null, true);
        dialog.findViewById(R.id.pop_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopDialog.dismiss(dialog);
            }
        });
    }
}
