/*
 * Shows a policy screen whose in-app way out is its agree button: a tap stores "isAgree" as "YES"
 * in the default shared preferences and closes the activity, while the back key is swallowed.
 */
package com.syrinor.vpndoor;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class AgreePolicy extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_policy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // status bar
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_background));
        }
        Button agreeBtn = findViewById(R.id.agree_btn);
        agreeBtn.setBackground(curveColorFulButtons(R.color.color_Accept, 10));
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(AgreePolicy.this).edit().putString("isAgree","YES").apply();
                finish();
            }
        });

    }

    /**
     * Left empty so the back key cannot dismiss the screen before agreeing.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Builds a rounded rectangle filled with the color resource; the eight radii are x and y for
     * each of the four corners, so every corner gets radius px, and the 3-pixel transparent stroke
     * draws no visible border.
     */
    private Drawable curveColorFulButtons(int color, int px) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(new float[]{px, px, px, px, px, px, px, px});
        gradientDrawable.setColor(getResources().getColor(color));
        gradientDrawable.setStroke(3, Color.TRANSPARENT);
        return gradientDrawable;
    }
}
