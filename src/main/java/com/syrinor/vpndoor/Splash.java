/*
 * Runs the launch screen. It checks connectivity, starts ad preloads, then sends a verification
 * request whose result comes back as a local broadcast handled by VerifyApp. Entry to MainActivity
 * is decided in goIn from shared fields: timesUp from the end of the progress animation, verified
 * from a full reply, counter from handled failures, isRetry from the fallback timer, and canGoIn
 * as the gate. Errors pass through handleError, which retries once through dropbox to fetch a new
 * API address. Update and failure prompts stop entry by clearing canGoIn.
 */
package com.syrinor.vpndoor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.syrinor.vpndoor.pops.FailurePop;
import com.syrinor.vpndoor.pops.FirstPop;
import com.syrinor.vpndoor.pops.UpdatePop;
import com.syrinor.vpndoor.utils.AdAC;
import com.syrinor.vpndoor.utils.AdAD;
import com.syrinor.vpndoor.utils.AdBC;
import com.syrinor.vpndoor.utils.AdSP;
import com.syrinor.vpndoor.utils.ENSH;
import com.syrinor.vpndoor.utils.NamaPermission;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

public class Splash extends AppCompatActivity {

    /**
     * Filled asynchronously by the binding made in onCreate and null until then; goIn reads its
     * state to see whether a strongSwan connection is up.
     */
    private VpnStateService mService;

    ProgressBar progressBar;
    ProgressBar pb2;

    /**
     * Set only by a full successful reply that passes the blocking version check; it is never
     * cleared again in this activity.
     */
    Boolean verified = false;
    /**
     * Set when the startHere animation ends; goIn's normal entry needs it.
     */
    Boolean timesUp = false;
    /**
     * Set by the startHere2 timer, and on its own enough for goIn's first entry condition.
     */
    Boolean isRetry = false;
    /**
     * Set whenever showUpdatePop runs, even if no prompt ends up shown.
     */
    Boolean isupdateShowing = false;
    /**
     * Starts true, and startHere sets it true again each time it runs.
     */
    Boolean canGoIn = true;
    /**
     * Lets the TokenExpired branch run once per activity, so a repeated expiry reply does not
     * restart FirstPop a second time.
     */
    Boolean canrunTokenEXP = true;

    /**
     * Counts handled failures. handleError moves it from 0 to 1 while retrying, and goIn treats 1
     * or more like a verified reply.
     */
    Integer counter = 0;
    /**
     * Counts taps on the offline prompt; the tap that finds it at 1 sends the tunnel disconnect.
     */
    Integer internetCheckCounter = 0;

    /**
     * Only tracks the service instance; the binding is made in onCreate and released in onDestroy.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
        }
    };

    /**
     * Replaced by the reply's namainfo array; goIn passes only its first object on, and an empty
     * array adds no extra.
     */
    JSONArray namaItems = new JSONArray();
    /**
     * Handles the result broadcast under the action apivpn/andApiAppSafeNew. The isSuccess extra
     * selects YES, AccessFailed or TokenExpired, and any other value goes to handleError.
     */
    private BroadcastReceiver VerifyApp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes itself first, so each request is handled once; VerifyAppAPI registers it
            // again before every call.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(VerifyApp);

            String isSuccess = intent.getStringExtra("isSuccess");
            if (isSuccess.equals("YES")) {

                String dataMain = intent.getStringExtra("dataMain");
                String android_id = Settings.Secure.getString(Splash.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The payload is decoded natively with the device's ANDROID_ID as the first
                // argument, giving JSON text for the parse below.
                String normalString = decoderApi(android_id, dataMain.getBytes());
                try {
                    JSONObject reply = new JSONObject(normalString);
                    if (reply.has("tkstring")) {
                        // A token-only reply stores the re-encoded token and stops without setting
                        // verified. The later startHere call sends a second request that carries this
                        // token.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("NTPlus", encoderString(reply.getString("tkstring"))).apply();
                        return;
                    } else {

                        // A full reply must carry an info object. If it is missing, the exception
                        // is only logged and verified stays false.
                        JSONObject user_info = reply.getJSONObject("info");


                        // The stored mobpk is read again by VerifyAppAPI as a package name when it
                        // builds the ad_exists parameter.
                        if (user_info.has("mobpk")) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mobpk", user_info.getString("mobpk")).apply();
                        }
                        // Each of the eleven amb values is written only when it differs from the
                        // stored one. A missing key throws and skips the rest of this reply.
                        if (reply.has("amb")) {
                            JSONObject amb = reply.getJSONObject("amb");
                            if(!StrognSwanHelper.long1(Splash.this).equals(amb.getString("iad1"))){
                                StrognSwanHelper.write(Splash.this,"iad1",amb.getString("iad1"));
                            }

                            if(!StrognSwanHelper.long2(Splash.this).equals(amb.getString("iad2"))){
                                StrognSwanHelper.write(Splash.this,"iad2",amb.getString("iad2"));
                            }

                            if(!StrognSwanHelper.long3(Splash.this).equals(amb.getString("iad3"))){
                                StrognSwanHelper.write(Splash.this,"iad3",amb.getString("iad3"));
                            }

                            if(!StrognSwanHelper.long4(Splash.this).equals(amb.getString("iad4"))){
                                StrognSwanHelper.write(Splash.this,"iad4",amb.getString("iad4"));
                            }

                            if(!StrognSwanHelper.long5(Splash.this).equals(amb.getString("iad5"))){
                                StrognSwanHelper.write(Splash.this,"iad5",amb.getString("iad5"));
                            }

                            if(!StrognSwanHelper.blog1(Splash.this).equals(amb.getString("bad1"))){
                                StrognSwanHelper.write(Splash.this,"bad1",amb.getString("bad1"));
                            }

                            if(!StrognSwanHelper.blog2(Splash.this).equals(amb.getString("bad2"))){
                                StrognSwanHelper.write(Splash.this,"bad2",amb.getString("bad2"));
                            }

                            if(!StrognSwanHelper.blog3(Splash.this).equals(amb.getString("bad3"))){
                                StrognSwanHelper.write(Splash.this,"bad3",amb.getString("bad3"));
                            }

                            if(!StrognSwanHelper.blog4(Splash.this).equals(amb.getString("bad4"))){
                                StrognSwanHelper.write(Splash.this,"bad4",amb.getString("bad4"));
                            }

                            if(!StrognSwanHelper.blog5(Splash.this).equals(amb.getString("bad5"))){
                                StrognSwanHelper.write(Splash.this,"bad5",amb.getString("bad5"));
                            }

                            if(!StrognSwanHelper.reward1(Splash.this).equals(amb.getString("rewad"))){
                                StrognSwanHelper.write(Splash.this,"rewad",amb.getString("rewad"));
                            }
                        }else{

                            // Without amb, all eleven stored values are reset to empty strings.
                            StrognSwanHelper.write(Splash.this,"iad1","");
                            StrognSwanHelper.write(Splash.this,"iad2","");
                            StrognSwanHelper.write(Splash.this,"iad3","");
                            StrognSwanHelper.write(Splash.this,"iad4","");
                            StrognSwanHelper.write(Splash.this,"iad5","");

                            StrognSwanHelper.write(Splash.this,"bad1","");
                            StrognSwanHelper.write(Splash.this,"bad2","");
                            StrognSwanHelper.write(Splash.this,"bad3","");
                            StrognSwanHelper.write(Splash.this,"bad4","");
                            StrognSwanHelper.write(Splash.this,"bad5","");

                            StrognSwanHelper.write(Splash.this,"rewad","");

                        }


                        // namainfo switches NamaPermission on and replaces namaItems. Without it,
                        // namaItems keeps whatever it held before.
                        if(reply.has("namainfo")) {
                            NamaPermission.changePermision(true);
                            namaItems = reply.getJSONArray("namainfo");
                        }


                        // verified is set before the version checks. A blocking update still keeps the
                        // user out, because canGoIn is cleared below.
                        verified = true;

                        /////// Update Checker
                        String versionname = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        // Versions are compared part by part (compareVersions). For example, an
                        // installed "1.2.3" is below a block_version of "1.2.5", so a forced
                        // update without a "later" button is shown.
                        String version = user_info.getString("block_version");
                        // Because the test is <= 0, an installed version equal to block_version is
                        // blocked as well: "1.2.5" against "1.2.5" gives 0.
                        if (compareVersions(versionname, version) <= 0) {
                            String title = user_info.getString("title");
                            String update_desc = user_info.getString("update_desc");
                            String update_url = user_info.getString("update_url");
                            showUpdatePop(title, update_desc, update_url, true);
                            canGoIn = false;
                            return;
                        }


                        // These preferences are written only after the blocking check passes, so a
                        // blocked version leaves isVerified as it was.
                        PreferenceManager.getDefaultSharedPreferences(Splash.this).edit().putString("admod", user_info.getString("ads_mod")).apply();

                        PreferenceManager.getDefaultSharedPreferences(Splash.this).edit().putString("isVerified", "YES").apply();
                        PreferenceManager.getDefaultSharedPreferences(Splash.this).edit().putString("dataMain", dataMain).apply();

                        // NO_WRAP keeps the encoded text free of line breaks before
                        // ENSH.write stores it.
                        String orginallink = Base64.encodeToString(user_info.getString("url_problem").getBytes(), Base64.NO_WRAP);
                        String urlv = ENSH.write(Splash.this, orginallink);
                        // The stored url_problem is kept in the same Base64 then ENSH.write form
                        // as appurl.
                        PreferenceManager.getDefaultSharedPreferences(Splash.this).edit().putString("url_problem", urlv).apply();

                        String version2name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        String version2 = user_info.getString("version");

                        // A newer version prompts only when appstore_review is "0". With installed
                        // "1.4" and version "1.5", the comparison gives -1, so "0" shows the
                        // optional prompt and any other value goes straight to goIn.
                        if (compareVersions(version2name, version2) < 0 && user_info.getString("appstore_review").equals("0")) {
                            String title = user_info.getString("title");
                            String update_desc = user_info.getString("update_desc");
                            String update_url = user_info.getString("update_url");
                            showUpdatePop(title, update_desc, update_url, false);
                            canGoIn = false;
                        } else {
                            // goIn still waits for timesUp unless isRetry is set, so a reply that
                            // arrives before the animation ends only records verified here.
                            goIn();
                        }

                        return;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (isSuccess.equals("AccessFailed")) {
                // AccessFailed clears the stored reply and verification flag and keeps the gate
                // shut; the prompt's button ends this task's activities through finishAffinity.
                PreferenceManager.getDefaultSharedPreferences(Splash.this).edit().putString("dataMain", "").apply();
                PreferenceManager.getDefaultSharedPreferences(Splash.this).edit().putString("isVerified", "").apply();
                canGoIn = false;

                FailurePop failPop = new FailurePop();
                failPop.show("Welcome to VPN Door App", "Sorry , Our Servers are Updating . \n Please Try Again Later", Splash.this);
                FailurePop.submitBtn.setText("OK");
                FailurePop.submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FailurePop.hide();
                        finishAffinity();
                    }
                });
            } else if (isSuccess.equals("TokenExpired")) {
                if (canrunTokenEXP) {
                    canrunTokenEXP = false;
                    canGoIn = false;
                    // Clearing NTPlus makes the next appIDCreation send the ANDROID_ID form, and
                    // showFirstPop repeats the first-run sequence.
                    PreferenceManager.getDefaultSharedPreferences(Splash.this).edit().putString("NTPlus", "").apply();
                    showFirstPop();
                }

            } else {
                // Any other status counts as a failure, which may trigger the single dropbox
                // retry.
                handleError();
            }
        }
    };

    /**
     * Called first in onCreate, before starting() can reach the other native methods.
     */
    public native void initJni();

    /**
     * Used on the stored NTPlus token in starting and appIDCreation.
     */
    public native String decoderString(String normalString);

    /**
     * Encodes the received token before it is stored as NTPlus, so decoderString can read it back.
     */
    public native String encoderString(String normalString);

    /**
     * Decodes the broadcast payload; VerifyApp passes the device's ANDROID_ID as the first
     * argument.
     */
    public native String decoderApi(String android_id, byte[] encodedString);

    /**
     * appIDCreation passes the built plain text first and the ENSH.Maxwellstring() value second.
     */
    public native String encoderApi(String android_id, String encodedString);

    /**
     * initJni runs before starting(), and a default API address is stored only while appurl is
     * empty. The VPN state binding is made after starting(), so mService fills in later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initJni();

        getWindow().setStatusBarColor(getResources().getColor(R.color.color_background));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_background2));
        // The default address is Base64 encoded and passed through ENSH.write, the same stored
        // form that dropbox writes.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("appurl", "").equals("")) {
            String defaultUrl = "https://vpn-api.example/api.php";
            String orginallink = Base64.encodeToString(defaultUrl.getBytes(), Base64.NO_WRAP);
            String url = ENSH.write(this, orginallink);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("appurl", url).apply();
        }

        findViews();
        starting();

        // The bound service lets goIn check for a strongSwan connection before falling back to
        // startHere2.
        bindService(new Intent(this, VpnStateService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        VpnStatus.initLogCache(this.getCacheDir());
    }

    /**
     * The request goes out before the popup, so its reply can arrive during the 6 s wait.
     * startHere then sends a second request, with whatever token has been stored by then.
     */
    private void showFirstPop() {
        VerifyAppAPI();
        // While finishing, neither the popup nor the delayed startHere runs; only the request
        // above has been sent.
        if (!isFinishing()) {
            FirstPop firstPop = new FirstPop();
            firstPop.show(this);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    FirstPop.hide();
                    // onStop finishes the splash; a user who left meanwhile is not taken in.
                    if (!isFinishing()) startHere();
                }
            }, 6000);

        }
    }

    /**
     * With a network, this initialises ads, requests each preload that is not loaded yet, then
     * shows FirstPop if the decoded stored token is empty and calls startHere otherwise. Offline,
     * it shows a prompt whose button runs the whole check again.
     */
    private void starting() {
        if (checkInternet()) {
            // Initialisation is not awaited; the empty listener ignores the result.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            if (!AdSP.checkSPloaded()) {
                AdSP.AdSPreq(Splash.this);
            }

            if (!AdBC.checkBCloaded()) {
                AdBC.AdBCreq(Splash.this);
            }
            if (!AdAC.checkACloaded()) {
                AdAC.AdACreq(Splash.this);
            }
            if (!AdAD.checkADloaded()) {
                AdAD.AdADreq(Splash.this);
            }

            String token = PreferenceManager.getDefaultSharedPreferences(this).getString("NTPlus", "");
            String normalString = decoderString(token);
            if (normalString.equals("")) {
                showFirstPop();
            } else {
                startHere();
            }

        } else {

            FailurePop failPop = new FailurePop();
            failPop.show("Oops..", "Check Your Internet Connection and Try Again", this);
            FailurePop.submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FailurePop.hide();
                    // On the second retry, drop any strongSwan tunnel that may be blocking traffic
                    if (internetCheckCounter == 1) {
                        // Later taps only count up, so the disconnect is sent once: on the first
                        // tap the counter goes from 0 to 1, and the second tap finds 1.
                        internetCheckCounter++;
                        Intent i = new Intent(Splash.this, CharonVpnService.class);
                        i.setAction("org.strongswan.android.action.DISCONNECT");
                        startService(i);
                    } else {
                        internetCheckCounter++;
                    }
                    // starting() runs again after 700 ms, repeating the check and, if still
                    // offline, the prompt.
                    Looper looper = Looper.getMainLooper();
                    new Handler(looper).postDelayed(new Runnable() {
                        public void run() {
                            starting();
                        }
                    }, 700);
                }
            });

        }

    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * pb2 gets a ThreeBounce drawable and stays hidden until startHere2 shows it.
     */
    public void findViews() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_background));
        progressBar = findViewById(R.id.progressBar);
        progressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        pb2 = findViewById(R.id.pb2);
        ThreeBounce threeBounce = new ThreeBounce();
        pb2.setIndeterminateDrawable(threeBounce);
        pb2.setVisibility(View.GONE);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reopens the gate, sends the verification request, and runs a 5 s animation from 0 to the
     * bar's maximum. Its end sets timesUp and calls goIn, which is where an earlier verified reply
     * finally leads in.
     */
    private void startHere() {
        canGoIn = true;

        VerifyAppAPI();

        ValueAnimator anim = ValueAnimator.ofInt(0, progressBar.getMax());
        anim.setDuration(5000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                timesUp = true;
                goIn();
            }
        });

        anim.start();
    }

    /**
     * Fallback for when the animation ended without verification and no tunnel is up. It shows the
     * pb2 spinner, asks dropbox for a new address, and after 5 s sets isRetry and calls goIn,
     * which enters only if canGoIn is still true.
     */
    private void startHere2() {

        Handler handler = new Handler();
        // 1 * 5000 is 5000 ms, the same length as the progress animation.
        int delay = 1 * 5000; //milliseconds


        handler.postDelayed(new Runnable() {
            public void run() {

                isRetry = true;
                goIn();
            }
        }, delay);


        dropbox();
        pb2.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches a JSON object with a URL field, stores it as appurl in the same encoded form as
     * onCreate's default, then sends a new verification. A missing field is only logged, and the
     * request still goes to the old address. A network error goes to handleError.
     */
    private void dropbox() {
        Log.v("debug :", "dropbox");
        AndroidNetworking.post("https://dl.dropboxusercontent.com/s/example/vpndoor.json")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String orginallink = response.getString("URL");
                            String url = ENSH.write(Splash.this, Base64.encodeToString(orginallink.getBytes(), Base64.NO_WRAP));
                            PreferenceManager.getDefaultSharedPreferences(Splash.this).edit().putString("appurl", url).apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        VerifyAppAPI();
                    }

                    @Override
                    public void onError(ANError anError) {
                        handleError();
                    }
                });
    }

    /** Compares dotted versions part by part, a missing part as 0: "1.3.8" is below "1.4" and above "1.2.10". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A side that has run out of parts counts as 0, so "1.4" equals "1.4.0".
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * The package counts as installed when getPackageInfo finds it, and as absent on
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false below Lollipop. From M on, it checks only the active network for the VPN
     * transport; on Lollipop and Lollipop MR1 it scans every network.
     */
    public static boolean vpnActive(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } else {
            Network[] networks = cm.getAllNetworks();
            for (int i = 0; i < networks.length; i++) {
                if (cm.getNetworkCapabilities(networks[i]).hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Sends method, is_toonel as 1 or 0 from vpnActive, and ad_exists as 1 only when a stored
     * mobpk names an installed package, plus app_id from appIDCreation.
     */
    private void VerifyAppAPI() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "apivpn/andApiAppSafeNew");

        if (vpnActive(this)) {
            params.put("is_toonel", "1");
        } else {
            params.put("is_toonel", "0");
        }

        String mobPk = PreferenceManager.getDefaultSharedPreferences(this).getString("mobpk", "");
        if (!mobPk.equals("")) {
            boolean isltinstalled = isPackageInstalled(mobPk, getPackageManager());
            if (isltinstalled) {
                params.put("ad_exists", "1");
            } else {
                params.put("ad_exists", "0");
            }
        } else {
            params.put("ad_exists", "0");
        }
        params.put("app_id", appIDCreation());

        // Unregistering before registering keeps VerifyApp registered once, however often this is
        // called.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(VerifyApp);
        LocalBroadcastManager.getInstance(this).registerReceiver(VerifyApp, new IntentFilter(("apivpn/andApiAppSafeNew")));
        // The filter's action string matches the method name passed here.
        CallAPI.GetDataWithParam(params, this, "apivpn/andApiAppSafeNew");
    }

    /**
     * isForced true hides the "later" button, so the prompt can only be left through the update link.
     * "Later" re-opens the gate, but entry still depends on the state checked in goIn.
     */
    private void showUpdatePop(String title, String desc, String applink, Boolean isForced) {
        // Set before the finishing check, so it turns true even when no prompt is shown.
        isupdateShowing = true;
        if (!isFinishing()) {
            UpdatePop updatePop = new UpdatePop();
            updatePop.show(title, desc, this);

            if (isForced) {
                UpdatePop.update_pop_later_btn.setVisibility(View.GONE);
            } else {
                UpdatePop.update_pop_later_btn.setVisibility(View.VISIBLE);
                UpdatePop.update_pop_later_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UpdatePop.hide();
                        canGoIn = true;
                        goIn();
                    }
                });
            }

            UpdatePop.submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The update button opens applink with ACTION_VIEW and leaves the prompt in
                    // place.
                    Intent browse_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(applink));
                    startActivity(browse_intent);
                }
            });


        }
    }

    /**
     * Allows one recovery attempt. With counter at 0, it becomes 1 and dropbox fetches the address
     * again. Any later error calls goIn, where counter >= 1 lets a finished animation enter.
     */
    private void handleError() {
        if (counter >= 1) {
            goIn();
        } else {
            counter++;
            dropbox();
        }
    }

    /**
     * Leaving the screen shuts the gate and finishes the splash, so pending timers and replies
     * cannot start MainActivity afterwards.
     */
    @Override
    public void onStop() {
        super.onStop();
        canGoIn = false;
        finish();


    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen
    }

    private void goIn() {


        // canGoIn is the single-entry gate. It is cleared before every launch, on an update
        // prompt, a failure prompt and in onStop, so the animation timer and the retry timer can
        // never both start MainActivity.
        if (canGoIn) {


            // Java's && binds tighter than ||, so this reads (timesUp && (verified || counter >= 1)) ||
            // isRetry. A set isRetry enters on its own, even before the animation ends; otherwise
            // both the 5 s animation and either a verified reply or one handled failure are
            // needed.
            if (timesUp && (verified || counter >= 1) || isRetry) {
                canGoIn = false;
                Intent intent = new Intent(Splash.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Only the first namainfo object is passed on, as a JSON string in the nama_info
                // extra.
                if (namaItems.length() != 0) {
                    try {
                        intent.putExtra("nama_info", namaItems.getJSONObject(0).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                startActivity(intent);
                finish();
            } else if ((!verified || counter < 1) && timesUp) {


                if (mService.getState() == VpnStateService.State.CONNECTED || VpnStatus.isVPNActive()
                ) {

                    canGoIn = false;
                    Intent intent = new Intent(Splash.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (namaItems.length() != 0) {
                        try {
                            intent.putExtra("nama_info", namaItems.getJSONObject(0).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    startActivity(intent);
                    finish();

                } else {
                    startHere2();
                }
            }
        }

    }

    /**
     * Pairs with the bindService call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
    }


    /**
     * Builds the Unix time in seconds, two '&' characters and then either ANDROID_ID or "TK$$"
     * plus the decoded token, then encodes the result natively. The characters are appended, not
     * summed, because the left operand is already a String. For example, 1234567 ms gives the
     * prefix "1234&&".
     */
    public String appIDCreation() {
        String appiDV = "";


        String android_id = Settings.Secure.getString(Splash.this.getContentResolver(), Settings.Secure.ANDROID_ID);

        String chiper = ENSH.Maxwellstring();
        String token = PreferenceManager.getDefaultSharedPreferences(this).getString("NTPlus", "");
        if (token.equals("")) {
            String plainText = String.valueOf(System.currentTimeMillis() / 1000) + '&' + '&' + android_id;
            appiDV = encoderApi(plainText, chiper);
        } else {
            String plainText = String.valueOf(System.currentTimeMillis() / 1000) + '&' + '&' + "TK$$" + decoderString(token);
            appiDV = encoderApi(plainText, chiper);
        }
        return appiDV;
    }

    /**
     * Reads a JSON array of one-key objects into a map from each object's first name to its int
     * value: [{"a":1},{"b":2}] gives a=1 and b=2. A repeated key keeps the later value, and a
     * parse error returns the entries read so far.
     */
    public HashMap<String, Integer> convertToHashMap(String from) {
        HashMap<String, Integer> result = new HashMap<>();
        JSONArray json_array;
        try {
            json_array = new JSONArray(from);
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_obj = null;
                json_obj = json_array.getJSONObject(i);
                String key = json_obj.names().get(0).toString();
                result.put(key, json_obj.getInt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


}
