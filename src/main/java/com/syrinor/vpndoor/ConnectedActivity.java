/*
 * Screen shown after a VPN connection: it fills in server name, IP and a country flag from intent
 * extras, adds an optional banner, offers a rewarded ad, and has share and rate links. Closing
 * stays locked during an eight-second countdown run by a timer; afterwards back or close first
 * shows an ad from AdAC or AdBC unless the rewarded button started an ad, and onResume finishes
 * the activity when the user returns from that ad. Static view fields let the static update
 * methods change the reward area, so onCreate must have run first.
 */
package com.syrinor.vpndoor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.syrinor.vpndoor.utils.AdAC;
import com.syrinor.vpndoor.utils.AdBC;
import com.syrinor.vpndoor.utils.RewardUsers;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectedActivity extends AppCompatActivity {
    /**
     * Set only when back leads to an AdAC or AdBC ad; onResume then finishes the activity, so
     * coming back from that ad closes this screen.
     */
    Boolean isAdShowing = false;
    /**
     * Set once the rewarded button starts an ad; after that, back closes directly without another
     * ad.
     */
    Boolean watchedrewarded = false;
    /**
     * False until the countdown ends; until then onBackPressed does nothing.
     */
    Boolean letclosepage = false;
    LinearLayout connected_close_btn;
    LinearLayout NOT_connected_close_btn;
    TextView close_counter;
    /**
     * Seconds left on the close countdown; decremented on the timer thread and read on the UI
     * thread.
     */
    Integer count = 8;
    /**
     * Static views and context are set in onCreate so the static methods can reach them; they
     * refer to the most recently created instance.
     */
    static Button rewarded_btn;
    static ProgressBar rewarded_progress;
    static LinearLayout granted_layout;
    static LinearLayout rewarded_layout;
    static LinearLayout rateLayout;
    static Context myContext;

    @Override
    public void onBackPressed() {
        // Before the countdown ends neither branch matches, so back is ignored. After it, with no
        // rewarded ad started, AdAC is tried before AdBC, and if neither has an ad loaded the
        // screen closes at once.
        if (letclosepage && !watchedrewarded) {
            if (AdAC.checkACloaded()) {
                AdAC.AdACshow(this);
                isAdShowing = true;
            } else if (AdBC.checkBCloaded()) {
                AdBC.AdBCshow(this);
                isAdShowing = true;
            } else {
                super.onBackPressed();
            }

        }
        else if (letclosepage && watchedrewarded) {
                super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad shown from onCreate does not set this flag, so returning from it keeps the screen
        // open.
        if (isAdShowing) {
            isAdShowing = false;
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // status bar
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_background));
            // navigation bar
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_background2));
        }
// Stored before the drawable helpers run, since the static ones resolve colors through it.
myContext = this;
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Shows an ad on entry only if AdAC already has one loaded; there is no AdBC fallback
        // here.
        if (AdAC.checkACloaded()) {
            AdAC.AdACshow(this);
        }
        // Starts loading a rewarded ad only when none is ready; updateRewardUI below shows the
        // loading state until then.
        if(!RewardUsers.isReady()) RewardUsers.loadAd(this);
          loadb();

        // close button, goes through onBackPressed
        connected_close_btn = findViewById(R.id.lin_connected_close_btn);
        connected_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // shown instead of the close button while counting down
        NOT_connected_close_btn = findViewById(R.id.lin_connected_not_close_btn);
        // count close btn
        close_counter = findViewById(R.id.connected_close_counter);
        // The task fires at once and then every second on the timer thread, so view changes go
        // through runOnUiThread. At count 0 the task cancels the timer, ending its thread, and
        // unlocks closing.
        Timer T_connected = new Timer();
        T_connected.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
            // Example with count 8: the runs at 0 s to 7 s show 7 down to 0, and the run at 8 s
            // sees 0, so closing unlocks about eight seconds after onCreate.
            if (count > 0) {
            closeBtnCounting(ConnectedActivity.this);
            } else {
            T_connected.cancel();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    letclosepage = true;
                    connected_close_btn.setVisibility(View.VISIBLE);
                    NOT_connected_close_btn.setVisibility(View.GONE);
                }
            });
        }
        }
        }, 0, 1000);
        // ******************************************************************************
        /* Share */
        ImageView share = findViewById(R.id.connected_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String shareBody = "VPN Door (Fast and Secure VPN App for Android) \n\n\n Get the App on Google Play:\n\n" + link + "\n\n\nShare it with your friends";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share VPN Door with friends..");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share VPN Door with friends.."));
                // Recorded as soon as the chooser opens, whether or not a share is completed.
                PreferenceManager.getDefaultSharedPreferences(ConnectedActivity.this).edit().putString("isUserRated","YES").apply();
            }
        });

        // curve
        LinearLayout linearLayout = findViewById(R.id.lin_content_connected);
        linearLayout.setBackground(curveColorFulButtons(R.color.color_background2, 20));

        // granted
        granted_layout = findViewById(R.id.granted_layout);
        granted_layout.setBackground(curveColorFulButtons3(R.color.color_background2, 20));
        // Hidden until updateRewardUIAfterShow reveals it together with the rate box.
        granted_layout.setVisibility(View.GONE);

        // rate
        rateLayout = findViewById(R.id.rate_layout);
        rateLayout.setBackground(curveColorFulButtons(R.color.color_background2, 20));
        rateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String appid = getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appid)));
                } catch (ActivityNotFoundException anfe) {
                     String appidx = getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appidx)));
                }
            }
        });
        // rewarded
        ImageView v = findViewById(R.id.rewarded_clock_img);
        // Glide loads the animated clock from the app's assets folder.
        Glide.with(this).load("file:///android_asset/rewarded_clock.gif").into(v);

        rewarded_layout = findViewById(R.id.rewarded_layout);
        rewarded_layout.setBackground(curveColorFulButtons(R.color.color_background2, 20));
        rewarded_progress = findViewById(R.id.rewarded_progress);
        rewarded_btn = findViewById(R.id.rewarded_btn);
        rewarded_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v_onclick) {
                // Taps do nothing while no rewarded ad is ready, matching the disabled state
                // updateRewardUI sets.
                if(RewardUsers.isReady()) {
                    RewardUsers.show(ConnectedActivity.this);
                            // Set right after show returns, so it counts as watched once the ad
                            // starts, not when the reward is earned.
                            watchedrewarded = true;
                }

            }

        });
        // Sets the initial button state from whether a rewarded ad is already loaded.
        updateRewardUI(ConnectedActivity.this);
        // ************* get intent info **************
        Intent intent = this.getIntent();
        String mIP = intent.getStringExtra("ip");
        // The "country" extra must be present; with hyphens removed it is used as a drawable name,
        // so a bitmap drawable of that name must exist for the flag steps below.
        String mLocation = intent.getStringExtra("country").replace("-", "");
        String mServerName = intent.getStringExtra("servername");

        TextView servername_text = findViewById(R.id.servername_text);
        TextView ip_text = findViewById(R.id.ip_text);

        servername_text.setText(mServerName);
        ip_text.setText(mIP);


        ImageView flagIcon =findViewById(R.id.location_logo);
        // getIdentifier returns 0 when no drawable has that name.
        int id = getResources().getIdentifier(mLocation, "drawable", this.getPackageName());
        Drawable flagDrawable = getResources().getDrawable(id);
        Bitmap bitmap = ((BitmapDrawable) flagDrawable).getBitmap();
        flagIcon.setImageBitmap(bitmap);


    }

    /**
     * Decrements on the timer thread, then posts the text change; the Runnable reads count when it
     * runs, so it shows the latest value.
     */
    private void closeBtnCounting(Context context) {
        count = count - 1;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                close_counter.setText(String.valueOf(count));
            }
        });       }

    /**
     * Needs onCreate to have set the static views. Ready: blue, enabled, white text, progress
     * hidden. Not ready: gray, disabled, black text, and the progress bar is left as it is.
     */
    public static void updateRewardUI(Context act) {
        if(RewardUsers.isReady()){
            rewarded_btn.setText("YES , See Ads..");
            rewarded_btn.setBackground(curveColorFulButtons2(R.color.color_blue, 10, act));
            rewarded_btn.setTextColor(Color.WHITE);
            rewarded_btn.setEnabled(true);
            rewarded_progress.setVisibility(View.GONE);
            } else {
            rewarded_btn.setText("Loading Ad..");
            rewarded_btn.setTextColor(Color.BLACK);
            rewarded_btn.setBackground(curveColorFulButtons2(R.color.color_lightgray, 10, act));
            rewarded_btn.setEnabled(false);
        }

    }
    /**
     * Swaps the reward offer for the granted notice and shows the rate box; it also needs the
     * static views set.
     */
    public static void updateRewardUIAfterShow() {
        rewarded_layout.setVisibility(View.GONE);
        rateLayout.setVisibility(View.VISIBLE);
        granted_layout.setVisibility(View.VISIBLE);
    }
    private void loadb() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
         String result_admod = sharedPref.getString("admod", "");
        // A banner is added only when "admod" is neither empty nor "0" and StrognSwanHelper.blog2
        // returns a non-empty ad unit id; otherwise the layout stays empty.
        if (!result_admod.equals("") && !result_admod.equals("0")) {
            LinearLayout layoutBA= findViewById(R.id.bloglayoutconnected);
            String admmobileid = StrognSwanHelper.blog2(this);
            if (admmobileid.equals("")) {
                return;
            } else {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                AdView adView = new AdView(this);
                // LARGE_BANNER is the 320x100 dp size; the view fills the layout's width and wraps
                // its height.
                adView.setAdSize(AdSize.LARGE_BANNER);
                adView.setAdUnitId(admmobileid);
                adView.loadAd(new AdRequest.Builder().build());
                layoutBA.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

        }

    }

    /**
     * Resolves the color resource through this activity and adds a 3-pixel white border, with
     * radius px on all corners.
     */
    private Drawable curveColorFulButtons(int color, int px) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(new float[]{px, px, px, px, px, px, px, px});
        gradientDrawable.setColor(getResources().getColor(color));
        gradientDrawable.setStroke(3, Color.WHITE);
        return gradientDrawable;
    }
    /**
     * Static so updateRewardUI can call it; the color is resolved through myContext, so onCreate
     * must have run first.
     */
    private static Drawable curveColorFulButtons2(int color, int px, Context ctx) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(new float[]{px, px, px, px, px, px, px, px});
        gradientDrawable.setColor(myContext.getResources().getColor(color));
        return gradientDrawable;
    }
    /**
     * Same shape with a 3-pixel green border, used for the granted box; it also depends on
     * myContext.
     */
    private static Drawable curveColorFulButtons3(int color, int px) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(new float[]{px, px, px, px, px, px, px, px});
        gradientDrawable.setColor(myContext.getResources().getColor(color));
        gradientDrawable.setStroke(3, myContext.getResources().getColor(R.color.color_green));
        return gradientDrawable;
    }
}
