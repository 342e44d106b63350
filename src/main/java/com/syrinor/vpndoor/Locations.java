/*
 * Builds the picker from the launching intent: the servers come as a Serializable list under
 * "ARRAYLIST" in the bundle extra "mylist", and "selectedName" names the row to highlight. addRow
 * makes each row, Automatic first. Every row's tap sends the same broadcast shape and closes the
 * screen, so the screen keeps no state of its own.
 */
package com.syrinor.vpndoor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syrinor.vpndoor.models.ServersModel;

import java.util.ArrayList;

/**
 * Lists "Automatic" and then each server (flag and name) of the main screen's list, the selected one
 * marked. A tap answers MainActivity with the local broadcast "changeLocation" and closes the list.
 */
public class Locations extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_background));
        findViewById(R.id.locations_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        @SuppressWarnings("unchecked")
        ArrayList<ServersModel> servers = (ArrayList<ServersModel>) getIntent().getBundleExtra("mylist").getSerializable("ARRAYLIST");
        String selectedName = getIntent().getStringExtra("selectedName");
        LinearLayout list = findViewById(R.id.locations_list);
        // A null server marks the Automatic row; its flag is the drawable named "automatic".
        addRow(list, "automatic", "Automatic", selectedName, null);
        for (ServersModel server : servers) {
            addRow(list, server.getCountry(), server.getServerName(), selectedName, server);
        }
    }

    /**
     * server is null for the "Automatic" row.
     */
    private void addRow(LinearLayout list, String country, String name, String selectedName, final ServersModel server) {
        // The row is not attached when inflated, so the final addView is what shows it.
        View row = getLayoutInflater().inflate(R.layout.item_location, list, false);
        // The flag is found by resource name, the country with dashes dropped ("us-ny" looks up
        // "usny"); 0 means there is no such drawable, and the layout's own image stays.
        int flag = getResources().getIdentifier(country.replace("-", ""), "drawable", getPackageName());
        if (flag != 0) {
            ((ImageView) row.findViewById(R.id.item_flag)).setImageResource(flag);
        }
        TextView nameView = row.findViewById(R.id.item_name);
        nameView.setText(name);
        // The match is by display name, so every row whose name equals selectedName is
        // highlighted.
        if (name.equals(selectedName)) {
            row.setBackgroundColor(getResources().getColor(R.color.color_location_bg));
            nameView.setTextColor(getResources().getColor(R.color.yellow_door));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("changeLocation");
                // isAutomatic is the string "YES" or "NO", and selected_server is added only with
                // "NO".
                if (server == null) {
                    intent.putExtra("isAutomatic", "YES");
                } else {
                    intent.putExtra("isAutomatic", "NO");
                    intent.putExtra("selected_server", server);
                }
                LocalBroadcastManager.getInstance(Locations.this).sendBroadcast(intent);
                finish();
            }
        });
        list.addView(row);
    }
}
