/*
 * Opens the menu screen with the status bar in the background colour. Close finishes this screen,
 * and the policy entry starts Terms above it, so leaving Terms returns to this menu rather than to
 * the screen below it.
 */
package com.syrinor.vpndoor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen's menu: a close control and the entry that opens the privacy policy.
 */
public class Menu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_background));
        findViewById(R.id.menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.menu_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu.this, Terms.class));
            }
        });
    }
}
