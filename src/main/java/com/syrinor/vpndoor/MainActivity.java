/*
 * Runs the main screen of a VPN client: it obtains an encoded server list, lets the user pick a
 * protocol and location, and starts or stops either an IKEv2 connection through the bound
 * strongSwan VpnStateService or an OpenVPN connection through OpenVpnApi. The list is fetched
 * once, cached in preferences, decoded by native methods keyed on the device's ANDROID_ID and
 * split by protocol. A connect tap flows through getNeedeItems into controllerconnectionvpn, which
 * arms a nine-second check that falls back to other servers. Success from either stack reaches
 * staffAfterConnection, and the shared field status gates most UI actions.
 */
package com.syrinor.vpndoor;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.syrinor.vpndoor.Services.Strongswan;
import com.syrinor.vpndoor.models.ServersModel;
import com.syrinor.vpndoor.pops.DisconnectPop;
import com.syrinor.vpndoor.pops.FailurePop;
import com.syrinor.vpndoor.pops.Nama1;
import com.syrinor.vpndoor.pops.RatePop;
import com.syrinor.vpndoor.pops.RecommandProtocolPop;
import com.syrinor.vpndoor.utils.AdAC;
import com.syrinor.vpndoor.utils.AdAD;
import com.syrinor.vpndoor.utils.AdBC;
import com.syrinor.vpndoor.utils.AdSP;
import com.syrinor.vpndoor.utils.ENSH;
import com.syrinor.vpndoor.utils.NamaPermission;
import com.syrinor.vpndoor.utils.RewardUsers;
import com.syrinor.vpndoor.utils.SharedPreferenceHelper;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

public class MainActivity extends AppCompatActivity {
    /**
     * Bundle key set in disconnectStrongSwan when the running strongSwan profile does not match
     * the profile id found in the launch intent.
     */
    private static final String PROFILE_DISCONNECT = "DISCONNECT";


    /**
     * Extra key read from the activity's launch intent in disconnectStrongSwan to look up a stored
     * strongSwan profile.
     */
    public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

    /**
     * Static, so shared by every instance of this activity; stopTimer cancels it and installs a
     * fresh Timer because a cancelled java.util.Timer cannot schedule again.
     */
    private static Timer mConnectionTimer=new Timer();
    /**
     * Set asynchronously in mServiceConnection once bindService completes; it is null before that
     * and again after the service disconnects.
     */
    private VpnStateService mService;
    /**
     * Drives the progress bar animation; progressManager cancels it and creates a new Timer for
     * each stage.
     */
    Timer timerProgress=new Timer();
    private OpenVPNService OpenVPNService = new OpenVPNService();
    /**
     * The list currently offered for connection attempts and to the location picker; changevpnlist
     * points it at autolist, ikev2list or openvpnlist.
     */
    ArrayList<ServersModel> serverList = new ArrayList<ServersModel>();

    ArrayList<ServersModel> openvpnlist = new ArrayList<ServersModel>();
    ArrayList<ServersModel> ikev2list = new ArrayList<ServersModel>();
    /**
     * Holds every parsed server regardless of protocol, in the order left by randomList.
     */
    ArrayList<ServersModel> autolist = new ArrayList<ServersModel>();
    /**
     * Server chosen for the current attempt; an empty model with a null IP means none is chosen
     * yet, which getNeedeItems treats as "take the first server".
     */
    ServersModel currentvpn=new ServersModel();
    /**
     * Both values come from native methods during field initialisation and are passed to
     * Terms.Fusion before every connection attempt; secretB also goes into the strongSwan profile.
     */
    String secretA=M574();
    /**
     * Read once in onCreate and checked in onStart; only the exact value "YES" counts as agreed.
     */
    String isAgree="";
    String secretB=Z420();

    /**
     * The three protocol segment labels; protocolHandler highlights the chosen one and resets the
     * other two.
     */
    TextView p_auto, p_IKEv2, p_openvpn ;





    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Loads the strongSwan trusted certificate store before any IKEv2 connection is started
        // from this screen.
        TrustedCertificateManager.getInstance().load();

        getWindow().setStatusBarColor(getResources().getColor(R.color.color_background));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_background2));

        isAgree = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("isAgree", "");
        // Any value other than "YES" opens the policy screen on top of this one; this activity
        // keeps initialising underneath it.
        if(!isAgree.equals("YES")){ startActivity(new Intent(this , AgreePolicy.class)); }

        // Must run before the code below, which uses pb2 and locationLayout obtained there.
        findViews();


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Each full-screen ad kind is requested only when it is not already loaded, so a loaded ad
        // is not fetched again.
        if(!AdBC.checkBCloaded()){AdBC.AdBCreq(this); }
        if(!AdAC.checkACloaded()){AdAC.AdACreq(this); }
        if(!AdAD.checkADloaded()){AdAD.AdADreq(this); }

        loadb();


        String isVerified = PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                .getString("isVerified", "");
        // An empty isVerified flag means the server list must come from the API, so the spinner
        // shows until ListIP answers. Otherwise the cached dataMain is parsed with comeFrom "2",
        // that is, as a JSON object holding an "iplist" array.
        if (isVerified.equals("")) {
            // Views...
            Sprite doubleBounce = new ThreeBounce();
            pb2.setIndeterminateDrawable(doubleBounce);
            pb2.setVisibility(View.VISIBLE);
            ListIPAPIUnVerifiedUsers();
        } else {
            pb2.setVisibility(View.GONE);
            locationLayout.setVisibility(View.VISIBLE);
            String dataMain = PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                    .getString("dataMain", "");
            if (!dataMain.equals("")) {
                try {
                    generateServerData(dataMain , "2");
                } catch (JSONException e) { e.printStackTrace(); }
            }
        }



        // Each receiver is unregistered before being registered so the same instance is never
        // registered twice; unregistering one that is not registered has no effect.
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(
                changeLocation);
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(changeLocation,
                new IntentFilter("changeLocation"));

        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(
                updateViewAfterDisconnect);
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(
                updateViewAfterDisconnect, new IntentFilter("updateViewAfterDisconnect"));

        // Binding is asynchronous: mService stays null until mServiceConnection.onServiceConnected
        // runs.
        bindService(new Intent(this, VpnStateService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
        // register reciever .
        VpnStatus.initLogCache(this.getCacheDir());
        // OpenVPN state changes arrive as "connectionState" local broadcasts carrying a "state"
        // extra, handled by broadcastReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("connectionState"));


        List<String> interfaces = new ArrayList<String>();
        try {
            for (NetworkInterface intf : Collections
                    .list(NetworkInterface.getNetworkInterfaces())) {
                if (intf.isUp())
                    interfaces.add(intf.getName());
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * True between onStop and the next onStart; adManagerConnecting skips ad preloading while it
     * is true.
     */
    Boolean is_onstop=false;
    @Override
    protected void onStart() {
        super.onStart();
        is_onstop=false;
        // Ads or the Nama1 pop appear only after the policy was accepted; with
        // NamaPermission.isNama set, the pop reads its JSON from the launch intent's "nama_info"
        // extra, and a value that fails to parse is only logged.
        if(isAgree.equals("YES")){
            if(!NamaPermission.isNama){
                if(AdSP.checkSPloaded()){AdSP.AdSPshow(this);}
            }else{
                //show nama .. in nama
                String response=getIntent().getStringExtra("nama_info");
                if(response!=null){
                    Nama1 nm=new Nama1();
                    try { nm.show(this,new JSONObject(response));
                    } catch (JSONException e) { e.printStackTrace();}
                }
            }
        }



        // When Appdelegate.NeedUpdateUIApp is set, the button is locked for 700 ms and then
        // resynced from the live VPN state. The saved "protocol" preference picks which stack is
        // asked: "1" reads the strongSwan service state, any other value asks OpenVPN's VpnStatus.
        if(Appdelegate.NeedUpdateUIApp){
            Appdelegate.NeedUpdateUIApp=false;
            connect_btn.setEnabled(false);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connect_btn.setEnabled(true);
                    String protocol = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("protocol", "");
                    if (protocol.equals("1")) {
                        // States other than DISABLED, CONNECTING and CONNECTED, and a service that
                        // is not bound yet, leave the button as it was.
                        if (mService != null) {
                            if (mService.getState() == VpnStateService.State.DISABLED) {
                                ConnectBtnStatus(0);
                            } else if (mService.getState() == VpnStateService.State.CONNECTING) {
                                ConnectBtnStatus(2);
                            } else if (mService.getState() == VpnStateService.State.CONNECTED) {
                                ConnectBtnStatus(1);
                            }
                        }
                    } else {
                        //op
                        if (VpnStatus.isVPNActive()) {
                            ConnectBtnStatus(1);
                        } else {
                            if (!VpnStatus.isVPNActive()) {
                                ConnectBtnStatus(0);
                            }
                        }
                    }
                }
            }, 700);
        }



    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the activity as hidden so adManagerConnecting stops preloading ads.
        is_onstop=true;
    }



    /**
     * Set on a user-started attempt and cleared by adManagerConnecting, so the post-connect ad
     * work runs once per attempt.
     */
    Boolean isConnecting=false;
    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * Flags for work deferred behind a full-screen ad: a disconnect confirmed while the disconnect
     * ad shows, an ad shown over the connecting screen, and a connection that completed while that
     * ad was up.
     */
    Boolean disconnectingWhileAds=false;
    Boolean isAdShowing=false;
    Boolean CalledAfterConnection=false;
    @Override
    protected void onResume() {
        super.onResume();

        // Back from the connect ad: if the connection finished meanwhile, staffAfterConnection
        // only marked it connected, so it runs again now that isAdShowing is false and completes
        // the remaining steps.
        if(isAdShowing){
            isAdShowing=false;
            if(CalledAfterConnection){staffAfterConnection(); }
        }
        // A disconnect confirmed while the disconnect ad was showing is carried out once the
        // activity is visible again.
        if(disconnectingWhileAds){
            disconnectingWhileAds=false;
            DisconnetVPN();
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the binding, receivers, timer and listener set up by this activity; the VPN
        // connection itself is not stopped here.
        super.onDestroy();
        if (mService != null) mService.unregisterListener(mListener);
        if (counter != null) counter.cancel();
        unbindService(mServiceConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeLocation);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateViewAfterDisconnect);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 is the VpnService consent request from controllerconnectionvpn; on approval the
        // attempt restarts from server selection, on refusal only a toast appears.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                getNeedeItems(false,0);
            } else {
                Toast.makeText(MainActivity.this, "Permission Deny !! ", Toast.LENGTH_SHORT)
                        .show();
            }
        }else if(requestCode==200){
            if(resultCode!=RESULT_OK){
                Toast.makeText(MainActivity.this, "Permission Deny !! ", Toast.LENGTH_SHORT).show(); }
        }
    }

    // init ...
    private void loadb(){
        // A banner is shown only when the "admod" preference is set and not "0" and
        // StrognSwanHelper.blog1 returns a non-empty unit id; otherwise blogLayout stays empty.
        String admod = PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                .getString("admod", "");
        if (!admod.equals("")&& !admod.equals("0")){
            String ID = StrognSwanHelper.blog1(this);
            if(!ID.equals("")){
                LinearLayout blogLayout = findViewById(R.id.blogLayout);
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                // The AdView is built in code and added to blogLayout at full width and wrapped
                // height.
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(ID);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                blogLayout.addView(mAdView , new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }

    }

    //init end


    private void ConnectBtnStatus(Integer st) {
        // status is updated first so the gates in the click listeners follow the button. 0 is
        // idle, 1 connected, 2 connecting; any other value only changes status.
        status = st;
        if (st == 0) {   // DisConnet ...
            // Going idle also clears the progress bar, the elapsed-time counter and the pending
            // two-hour usage alarm.
            progressManager(-1);
            isConnecting=false;
            StopTimer();
            removeCalenderUsageLimit();
            connect_btn.clearAnimation();
            connect_btn.setImageDrawable(getResources().getDrawable(R.drawable.door_notconnected));
            connect_text.setText("Start");
            connect_text.setTextColor(getResources().getColor(R.color.color_white));
            connect_power.setImageDrawable(getResources().getDrawable(R.drawable.power_white));
            ip_txt.setText("Your Connection is not Secure");
            server_name_txt.setText("You Are NOT Connected!");
        } else if (st == 1) {   // Connected ...
            miliDisco = false;
            connect_btn.clearAnimation();
            connect_btn.setImageDrawable(getResources().getDrawable(R.drawable.door_connected));
            connect_text.setText("Connected");
            connect_text.setTextColor(getResources().getColor(R.color.color_white));
            connect_power.setImageDrawable(getResources().getDrawable(R.drawable.power_white));
            // These three values were saved by staffAfterConnection for the server that connected.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            String current_ip = pref.getString("current_ip", "");
            String current_country = pref.getString("current_country", "");
            String current_server_name = pref.getString("current_server_name", "");
            ip_txt.setText(current_ip);
            server_name_txt.setText(flagGenerator(current_country)+current_server_name);
            // Starts the elapsed-time display, resuming from the stored start time when there is
            // one.
            StartTimer();

        } else if(st==2){  //connecting .

            connect_btn.setImageDrawable(getResources().getDrawable(R.drawable.door_connecting));
            // The spin runs until clearAnimation is called on entering state 0 or 1.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RotateAnimation rotate = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(1000);
                    rotate.setInterpolator(new LinearInterpolator());
                    rotate.setRepeatMode(Animation.INFINITE);
                    rotate.setRepeatCount(Animation.INFINITE);
                    connect_btn.startAnimation(rotate);
                }
            });
            connect_text.setText("Connecting");
            connect_text.setTextColor(getResources().getColor(R.color.color_white));
            connect_power.setImageDrawable(getResources().getDrawable(R.drawable.power_white));
            server_name_txt.setText("You Are Not Connected");
        }
    }



    /**
     * Shows the disconnect confirmation. Its OK button shows the disconnect ad first when one is
     * loaded and leaves the actual disconnect to onResume; with no ad loaded it disconnects at
     * once.
     */
    private void DisconnectPopShow(Boolean typecheck){
        DisconnectPop dpop= new DisconnectPop();
        dpop.show(MainActivity.this ,typecheck);
        DisconnectPop.disconnectOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AdAD.checkADloaded()){
                    AdAD.AdADshow(MainActivity.this);
                    disconnectingWhileAds=true;
                }else{ DisconnetVPN();}
            }
        });

    }



    /**
     * Tears down both stacks, since either may be active, and resets the session flag so the next
     * disconnect tap counts as the first of a session again.
     */
    private void DisconnetVPN() {
        ConnectBtnStatus(0);
        stopIKEv2();
        stopOpenVpn();
        CallDisconnectPopAfterConnected=false;
        SharedPreferenceHelper.setConnectionTime(this,0);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Counts every user disconnect across launches. While isUserRated is empty, the rating pop
        // appears at counts 3, 6, 11, 16, 23, 30, 50 and 100; for example the sixth disconnect
        // shows it and the seventh does not.
        Integer counter = pref.getInt("userDisConnectCount", 0);
        counter++;
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                .edit().putInt("userDisConnectCount", counter )
                .apply();
        DisconnectPop.hide();



        String isUserRated = pref.getString("isUserRated", "");
        if(isUserRated.equals("")){
            if(counter==3 || counter==6 || counter==11 || counter==16 || counter==23 || counter==30 || counter==50 || counter==100 ){
                RatePop rp=new RatePop();
                rp.show(MainActivity.this);
                // The submit button only hides the pop here.
                RatePop.submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RatePop.hide();
                    }
                });
            }
        }



    }






    /**
     * Elapsed connection time shown by StartTimer's counter; hours wrap back to 0 at 24.
     */
    Integer sec =0;
    Integer min =0;
    Integer hr =0;
    CountDownTimer counter;
    private void StartTimer(){
        // Any running counter is replaced. A stored start time seeds sec, min and hr from the
        // elapsed time minus 6000 ms: connected 96 s ago gives 90000 ms, so 0 h 1 min 30 s. A
        // start time under 6 s old gives a negative value and keeps the current fields.
        if(counter!=null){counter.cancel();}


        long startMili=SharedPreferenceHelper.getConnectionTimer(this);
        if(startMili>0){
            long now = System.currentTimeMillis() - 6000;
            long currentMilliseconds = now  - startMili;

            if(currentMilliseconds>10){
                sec = ((int) (currentMilliseconds / 1000)) %60 ;
                min = ((int) ((currentMilliseconds / (1000*60)) %60));
                hr =  ((int) ((currentMilliseconds / (1000*60*60)) %24));
            }
        }

        // The countdown length of 300000000 ms, about 83 hours, only bounds how long ticks
        // continue; the display is built by adding one second per tick and zero-padding each part
        // to two digits.
        counter =new CountDownTimer(300000000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sec++;
                if (sec==60){min++;sec=0;}
                if (min==60){min=0;hr++;}
                if (hr==24){hr=0;}
                String secS = String.valueOf(sec);
                String minS = String.valueOf(min);
                String hrS = String.valueOf(hr);
                if(sec<10){secS="0"+secS;}if(min<10){minS="0"+minS;}if(hr<10){hrS="0"+hrS;}
                timmer_lbl.setText(hrS+":"+minS+":"+secS);
            }
            @Override
            public void onFinish() {}
        }.start();
    }
    private void StopTimer(){
        // Resets only when a counter was ever created; before the first connection the label is
        // left unchanged.
        if(counter!=null){
            counter.cancel();
            sec =0;min =0;hr =0;
            timmer_lbl.setText("00:00:00");
        }

    }


    /**
     * Cancels the shared static Timer and installs a new one, since a cancelled Timer rejects
     * further scheduling.
     */
    private void stopTimer() {
        try{
            if (mConnectionTimer != null) {
                mConnectionTimer.cancel();
                mConnectionTimer.purge();
            }
            mConnectionTimer = new Timer();
        }catch (Exception e){ }
    }



    /**
     * True only when an active network exists and reports connected; this checks the local link,
     * not whether any server answers.
     */
    private boolean checkInternet() {
        boolean weHaveInternet = false;
        ConnectivityManager  manager = (ConnectivityManager) getSystemService(Context
                .CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null &&
                manager.getActiveNetworkInfo().isConnected()) {
            weHaveInternet = true;
        }
        return weHaveInternet;
    }

    /**
     * Connection state shared by the whole screen: 0 idle, 1 connected, 2 connecting. Written by
     * ConnectBtnStatus, staffAfterConnection and both stop methods.
     */
    Integer status = 0;

    TextView location_title ;
    ImageView location_logo;
    LinearLayout locationLayout;
    ProgressBar pb2;

    ImageView connect_btn;
    ImageView connect_power;
    TextView connect_text,timmer_lbl,server_name_txt,ip_txt;

    /**
     * Wires the menu, share, protocol, location and connect controls and caches the views that
     * later methods update; onCreate calls it before anything reads these fields.
     */
    public void findViews() {

        findViewById(R.id.main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this , Menu.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.main_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareAppWithFriends();
            }
        });
        LinearLayout p_l = findViewById(R.id.protocol_layout);
        p_l.setBackground(curveColorFulButtons(R.color.protocol_segment , 25));
        p_auto = findViewById(R.id.protocol_auto);
        // Auto starts highlighted, matching serverList being set to autolist by
        // generateServerData.
        p_auto.setBackground(curveColorFulButtons(R.color.yellow_door , 25));
        p_auto.setTextColor(getResources().getColor(R.color.black));
        p_IKEv2 = findViewById(R.id.protocol_IKEv2);
        p_IKEv2.setBackground(curveColorFulButtons(R.color.protocol_segment , 25));
        p_openvpn = findViewById(R.id.protocol_OpenVPN);
        p_openvpn.setBackground(curveColorFulButtons(R.color.protocol_segment , 25));


        // Protocol changes are refused while connected or connecting; index 0 is auto, 1 IKEv2 and
        // 2 OpenVPN.
        p_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status != 1 && status != 2) {
                    protocolHandler(0);
                } else { Toast.makeText(MainActivity.this, "For Changing Protocol , Please first Disconnect !", Toast.LENGTH_LONG).show(); }
            }
        });
        p_IKEv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status != 1 && status != 2) {
                    protocolHandler(1);
                } else { Toast.makeText(MainActivity.this, "For Changing Protocol , Please first Disconnect !", Toast.LENGTH_LONG).show(); }
            }
        });
        p_openvpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status != 1 && status != 2) {
                    protocolHandler(2);
                } else { Toast.makeText(MainActivity.this, "For Changing Protocol , Please first Disconnect !", Toast.LENGTH_LONG).show(); }
            }
        });
        TextView cl = findViewById(R.id.current_loc);
        cl.setBackground(curveColorFulButtons(R.color.color_location_bg , 6));
        TextView lt = findViewById(R.id.location_title);
        lt.setBackground(curveColorFulButtons(R.color.color_location_bg , 6));
        locationLayout = findViewById(R.id.location_layout);
        locationLayout.setBackground(curveColorFulButtons(R.color.color_location_bg , 6));
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker can open while connected but not while connecting; it receives the
                // active list and the current selection name, and a choice is handled by the
                // changeLocation receiver.
                if (status != 2) {
                    Intent intent = new Intent(MainActivity.this , Locations.class);
                    Bundle bundleObject = new Bundle();
                    bundleObject.putSerializable("ARRAYLIST", serverList);
                    intent.putExtra("mylist", bundleObject);
                    intent.putExtra("selectedName" , locationSelected);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, "For Changing Location , Please first Disconnect !", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Hidden until a server list has been parsed.
        locationLayout.setVisibility(View.GONE);
        connect_btn = findViewById(R.id.connect_btn);
        connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static baduser flag on every tap, which re-enables the nine-second
                // fallback and the connected screen.
                baduser=false;

                // While connected or connecting, a tap opens the disconnect pop instead. On the
                // first tap of a connected session it also requests ads that are not loaded, and
                // passes true to the pop only when the disconnect ad was still missing.
                if (status == 1 || status == 2) {
                    if (status == 1) {
                        if(!CallDisconnectPopAfterConnected){
                            CallDisconnectPopAfterConnected=true;
                            if(!AdBC.checkBCloaded()) AdBC.AdBCreq(MainActivity.this);
                            if(!AdAD.checkADloaded()){AdAD.AdADreq(MainActivity.this);
                                DisconnectPopShow(true);
                            }else{
                                DisconnectPopShow(false);
                            }

                        }else{  DisconnectPopShow(false);  }
                    } else {
                        DisconnectPopShow(false);}



                    // The button is locked for one second after opening the pop so a quick second
                    // tap is ignored.
                    connect_btn.setEnabled(false);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() { connect_btn.setEnabled(true); }
                    }, 1000);
                } else {
                    // Starting needs a network and a non-empty list; status can only be 0 here
                    // because 1 and 2 were handled above.
                    if (checkInternet()) {
                        if (status == 0 && serverList.size() > 0) {
                        isConnecting=true;
                            // The UI switches to connecting and server selection begins; then the
                            // connect ad is shown if loaded, and isAdShowing defers the
                            // post-connection steps to onResume.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ConnectBtnStatus(2);
                                    progressManager(0);
                                    getNeedeItems(false,0);
                                }
                            });
                            if (AdBC.checkBCloaded()){
                                AdBC.AdBCshow(MainActivity.this);
                                isAdShowing=true;
                            }
                    } else {
                        Toast.makeText(MainActivity.this, "Please wait ...", Toast.LENGTH_LONG).show();
                    }
                    } else {
                        Toast.makeText(MainActivity.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        connect_power = findViewById(R.id.connect_power_img);
        connect_text  = findViewById(R.id.connect_text);
        timmer_lbl  = findViewById(R.id.timmer_lbl);
        server_name_txt = findViewById(R.id.server_name_txt);
        ip_txt      = findViewById(R.id.ip_txt);
        // progressbar is filled by progressManager; pb2 is the spinner shown while the server list
        // loads.
        progressbar=findViewById(R.id.progressBar3);
        location_logo = findViewById(R.id.location_logo);
        location_title = findViewById(R.id.location_title);
        // Default label; protocolHandler and changeLocation overwrite it.
        location_title.setText("Location : Automatic");
        pb2 = findViewById(R.id.progressBar2);
    }

    /**
     * Opens a share chooser with plain text naming the app and linking to its store page, built
     * from this package name.
     */
    private void ShareAppWithFriends(){
        String appNameStr= "VPN Door (Fast and Secure VPN App for Android)";
        String downloadAppStr = "Get the App on Google Play:";
        String shareString = appNameStr + " \n\n\n " + downloadAppStr+"\n\n";
        shareString += "https://play.google.com/store/apps/details?id="+getPackageName();
        shareString +="\n\n\nShare it with your friends";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share VPN Door with friends..");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        startActivity(Intent.createChooser(sharingIntent, "Share VPN Door with friends.."));

    }



    //_____________________________________ codes   _________________________________
    private String appIDCreation(){
        // Token sent with every API call: "<seconds since epoch>&&<ANDROID_ID>" passed to native
        // encoderApi; time 1000 and id abc give "1000&&abc" before encoding, so the token changes
        // every second.
        String m_androidId =Settings.Secure.getString(MainActivity.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        long timeStamp = System.currentTimeMillis()/1000;
        String rt = timeStamp+"&&"+m_androidId;
        return encoderApi(rt);
    }
    /**
     * Requests the server list. The reply is expected as a local broadcast whose action equals the
     * method tag "apivpn/ListIP", so the receiver is registered under that string before the call.
     */
    private void ListIPAPIUnVerifiedUsers(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "apivpn/"+"ListIP");
        params.put("app_token", appIDCreation());
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(ListIP);
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(ListIP,
                new IntentFilter("apivpn/"+"ListIP"));
        CallAPI.GetDataWithParamEmergency("https://vpn-api.example/api.php",params,MainActivity.this,"apivpn/"+"ListIP");
    }
    private BroadcastReceiver ListIP = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself at once so only the first reply is processed.
            LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(ListIP);
            String success = intent.getStringExtra("isSuccess");
            // On "YES" the still-encoded payload is cached as dataMain for later launches and
            // parsed as a bare JSON array, comeFrom "1".
            if (success.equals("YES")) {
                String dataMain = intent.getStringExtra("dataMain");
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                        .edit().putString("dataMain", dataMain )
                        .apply();
                try { generateServerData(dataMain , "1");
                    locationLayout.setVisibility(View.VISIBLE);
                    pb2.setVisibility(View.GONE);

                } catch (JSONException e) { e.printStackTrace(); }
            }else if(success.equals("AccessFailed")){
                // On "AccessFailed" both the cache and the verified flag are cleared so the next
                // launch fetches again, and the failure pop's button closes every activity in the
                // task. Any other result is ignored and the spinner keeps running.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                        .edit().putString("dataMain", "" )
                        .apply();
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                        .edit().putString("isVerified", "" )
                        .apply();
                FailurePop fp = new FailurePop();
                fp.show("Oops..", "Sorry , Our Servers are Updating . \n Please Try Again Later" ,MainActivity.this );
                FailurePop.submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.this.finishAffinity();
                    }
                });
            }

        }
    };


    /**
     * Becomes true at the first disconnect tap of a connected session and is cleared by
     * DisconnetVPN.
     */
    Boolean CallDisconnectPopAfterConnected=false;
    private void generateServerData(String dataMain, String comeFrom) throws JSONException {
        // The payload is decoded with this device's ANDROID_ID. comeFrom "1" expects a top-level
        // array, any other value an object with "iplist". A missing key in any entry throws
        // JSONException part way, leaving the lists holding only the entries parsed before it.
        String m_androidId =Settings.Secure.getString(MainActivity.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String rt =decoderApi(m_androidId, dataMain.getBytes());

        JSONArray SERVERS_DATA = new JSONArray() ;
        if(comeFrom.equals("1")){
            SERVERS_DATA = new JSONArray(rt);
        }else {SERVERS_DATA=new JSONObject(rt).getJSONArray("iplist"); }

        // Lists are cleared first so parsing again never duplicates servers.
        autolist.clear();
        ikev2list.clear();
        openvpnlist.clear();
        for(int i = 0; i< SERVERS_DATA.length(); i++) {
            JSONObject data = SERVERS_DATA.getJSONObject(i);
            ServersModel smodel = new ServersModel();
            smodel.setCountry(data.getString("country"));
            smodel.setServerName(data.getString("server_name"));
            smodel.setUsername(data.getString("username"));
            smodel.setIP(data.getString("ip"));
            smodel.setPass(decoderString(data.getString("ENpass")));
            smodel.setPem(data.getString("pem"));
            // Protocol "2" is OpenVPN; every other value, unknown ones included, is stored as "1",
            // IKEv2.
            String pt=data.getString("protocol");
            if (pt.equals("2")) {
                smodel.setProtocol("2");
            }else{ smodel.setProtocol("1"); }

            smodel.setIsSelected(false);
            if(smodel.getProtocol().equals("1")){ ikev2list.add(smodel);  }
            if(smodel.getProtocol().equals("2")){openvpnlist.add(smodel); }
            autolist.add(smodel);
        }

        // Only lists with two or more servers are reordered; then the auto list becomes active and
        // the location control appears once at least one server exists.
        if(autolist.size()>1){autolist=randomList(autolist);}
        if(ikev2list.size()>1){ikev2list=randomList(ikev2list);}
        if(openvpnlist.size()>1){openvpnlist=randomList(openvpnlist);}
        changevpnlist(autolist);
        if(autolist.size()>0) {
            pb2.setVisibility(View.GONE);
            locationLayout.setVisibility(View.VISIBLE);}
    }

    private void changevpnlist(ArrayList<ServersModel> sList) {
        // serverList switches only for a list with more than one server; with zero or one the
        // previous list stays active.
        if(sList.size()>1){
            serverList = new ArrayList<>();
            serverList=sList; }
    }

    /**
     * Highlights segment pCode (0 auto, 1 IKEv2, 2 OpenVPN), activates that list, resets the
     * selection to Automatic with an empty currentvpn so the next attempt takes the list's first
     * server, and stops both stacks.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void protocolHandler(Integer pCode) {
        if (pCode == 1) {    // ikev2 ..
            p_auto.setBackground(curveColorFulButtons(R.color.protocol_segment, 25));
            p_auto.setTextColor(getResources().getColor(R.color.color_white));
            p_openvpn.setBackground(curveColorFulButtons(R.color.protocol_segment, 25));
            p_openvpn.setTextColor(getResources().getColor(R.color.color_white));
            p_IKEv2.setBackground(curveColorFulButtons(R.color.yellow_door, 25));
            p_IKEv2.setTextColor(getResources().getColor(R.color.black));
            changevpnlist(ikev2list);
        }
        if (pCode == 2) {    // openvpn ..
            p_auto.setBackground(curveColorFulButtons(R.color.protocol_segment, 25));
            p_auto.setTextColor(getResources().getColor(R.color.color_white));
            p_openvpn.setBackground(curveColorFulButtons(R.color.yellow_door, 25));
            p_openvpn.setTextColor(getResources().getColor(R.color.black));
            p_IKEv2.setBackground(curveColorFulButtons(R.color.protocol_segment, 25));
            p_IKEv2.setTextColor(getResources().getColor(R.color.color_white));
            changevpnlist(openvpnlist);
        }
        if (pCode == 0) {    // auto ..
            p_auto.setBackground(curveColorFulButtons(R.color.yellow_door, 25));
            p_auto.setTextColor(getResources().getColor(R.color.black));
            p_openvpn.setBackground(curveColorFulButtons(R.color.protocol_segment, 25));
            p_openvpn.setTextColor(getResources().getColor(R.color.color_white));
            p_IKEv2.setBackground(curveColorFulButtons(R.color.protocol_segment, 25));
            p_IKEv2.setTextColor(getResources().getColor(R.color.color_white));
            changevpnlist(autolist);
        }

        currentvpn=new ServersModel();
        locationSelected="Automatic";

        int id;
        try {
            // getIdentifier looks up the drawable named "automatic" and returns 0 when no such
            // drawable exists.
            id = getResources().getIdentifier("automatic".replace("-", ""), "drawable", getPackageName());
        } catch (Exception e) { id = getResources().getIdentifier("automatic".replace("-", ""), "drawable", getPackageName()); }

        location_logo.setImageResource(id);
        location_title.setText("Location : Automatic");
        stopIKEv2();
        stopOpenVpn();
        ConnectBtnStatus(0);
    }

    static boolean miliDisco=false;
    private ArrayList<ServersModel> randomList(ArrayList<ServersModel> listSv) {

        // Shuffles only the first four servers when there are more than four and keeps the rest in
        // place; otherwise shuffles the whole list. For A,B,C,D,E the copy may shuffle to C,A,D,B;
        // removing four leaves E; inserting each at index 0 gives B,D,A,C,E. The argument is
        // changed in place and returned.
        int totalFreeServer =4;
        if(listSv.size()>totalFreeServer){
            ArrayList<ServersModel> second_list = new ArrayList<ServersModel>();
            second_list.add(listSv.get(0));
            second_list.add(listSv.get(1));
            second_list.add(listSv.get(2));
            second_list.add(listSv.get(3));
            Collections.shuffle(second_list);
            for(int i=0 ;i<second_list.size();i++){listSv.remove(0);}
            for(int i=0 ;i<second_list.size();i++){listSv.add(0,second_list.get(i));}
        }else{  Collections.shuffle(listSv);  }
        return listSv;
    }




    private void disconnectStrongSwan(Intent data , Context context) {
        // Disconnects strongSwan when the service is connected or connecting. The profile id from
        // the launch intent only selects the branch, and both branches call disconnect; an unbound
        // or idle service is left alone.
        VpnProfile profile = null;
        String profileId = data.getStringExtra(EXTRA_VPN_PROFILE_ID);
        if (profileId != null) {
            VpnProfileDataSource source = new VpnProfileDataSource(context);
            source.open();
            profile = source.getVpnProfile(profileId);
            source.close();
        }
        if (mService != null && (mService.getState() == VpnStateService.State.CONNECTED ||
                mService.getState() == VpnStateService.State.CONNECTING)) {
            if (profile != null && profile.equals(mService.getProfile())) {
                mService.disconnect();
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean(PROFILE_DISCONNECT, true);
                mService.disconnect();
            }
        }

    }

    /**
     * Ends an attempt that could not start: the button returns to Start, the connection timer is
     * cancelled and the user is asked to try again.
     */
    public void dismissConnecting(MainActivity vpnConnect) {
        vpnConnect.ConnectBtnStatus(0);
        vpnConnect.stopTimer();
        Toast.makeText(vpnConnect, "Please Try Again Later...", Toast.LENGTH_LONG).show();
    }



    /**
     * Either "Automatic" or the chosen server's name; decides between fallback across servers and
     * a single attempt.
     */
    String locationSelected="Automatic";
    /**
     * failingTry counts servers tried in this automatic attempt and serves as the next index;
     * opfailingTry and ikfailingTry count failures per protocol. Both stop methods reset all
     * three.
     */
    Integer failingTry=0;
    Integer opfailingTry=0;
    Integer ikfailingTry=0;

    private void getNeedeItems(boolean isfailing, Integer position) {

        // A fallback uses position, which is failingTry after its increment: 2 prefers the first
        // IKEv2 server if IKEv2 has not failed yet, else the first OpenVPN one if OpenVPN has not
        // failed; 3 stops both stacks and offers a protocol switch; any other value takes that
        // index.
        if (isfailing) {
            if (position == 2) {
                currentvpn = new ServersModel();
                if (ikfailingTry == 0) {
                    for (int i = 0; i < serverList.size(); i++) {
                        ServersModel model = serverList.get(i);
                        if (model.getProtocol().equals("1")) {
                            currentvpn = serverList.get(i);
                            break;
                        }
                    }
                } else if (opfailingTry == 0) {
                    for (int i = 0; i < serverList.size(); i++) {
                        ServersModel model = serverList.get(i);
                        if (model.getProtocol().equals("2")) {
                            currentvpn = serverList.get(i);
                            break;
                        }
                    }
                }

                // No matching server was found, or both protocols already failed, so the third
                // entry of the list is used.
                if (currentvpn.getIP() == null) {
                    currentvpn = serverList.get(position);
                }

            }else if (position==3){
           // show recommend pop ...
                try {disconnectStrongSwan(getIntent(),MainActivity.this) ;} catch (Exception e ){    }
                try { OpenVPNThread.stop();     } catch (Exception e){     }

                // The pop recommends the protocol that failed less: more OpenVPN failures suggest
                // "1", IKEv2; otherwise, ties included, "2", OpenVPN.
                RecommandProtocolPop rcp=new RecommandProtocolPop();
                if(opfailingTry>ikfailingTry){
                    rcp.show(MainActivity.this,"1");
                }else{ rcp.show(MainActivity.this,"2"); }

                RecommandProtocolPop.main_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(opfailingTry>ikfailingTry){
                            // use IKEv2
                            protocolHandler(1);
                        }else{
                            // use OpenVPN
                            protocolHandler(2);
                        }
                        // protocolHandler has already stopped both stacks and reset the counters,
                        // so this starts a fresh attempt on the new list.
                        isConnecting=true;
                        progressManager(0);
                        ConnectBtnStatus(2);

                        getNeedeItems(false,0);
                        RecommandProtocolPop.hide();
                    }
                });
                RecommandProtocolPop.retryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry uses the fourth server if it exists; controllerconnectionvpn arms
                        // a new nine-second check, and a further failure continues from failingTry
                        // 3.
                        if(serverList.size()>3){
                            currentvpn=serverList.get(3);
                            controllerconnectionvpn(currentvpn);
                        }
                        RecommandProtocolPop.hide();
                    }
                });
                // Returns without connecting, so no fallback check is armed until the user
                // chooses.
                return;
            }else {
                currentvpn = serverList.get(position);
            }

        }
        else{

            // In automatic mode an empty list resets the button with a toast; with no server
            // chosen yet the first entry is used.
            if (locationSelected.equals("Automatic")) {
                if (currentvpn.getIP() == null) {
                    if(serverList.size()==0){
                        Toast.makeText(this,"Please Wait to get Servers...",Toast.LENGTH_SHORT).show();
                        ConnectBtnStatus(0);
                        return;
                    }
                    currentvpn = serverList.get(0);
                }
            } else {
                if (currentvpn == null) {
                    currentvpn = serverList.get(0);
                }
            }
        }

        controllerconnectionvpn(currentvpn);
    }


    private String flagGenerator(String cc) {
        // Returns the prefix string for a known lowercase country slug such as "united-kingdom";
        // any other value gets the default string, and a null country throws. Every result ends in
        // a space.
        String flag = "\ud83d\udea9 ";
        if (cc.equals("germany")) { flag = "\ud83c\udde9\ud83c\uddea ";}
        if (cc.equals("canada")) { flag = "\ud83c\udde8\ud83c\udde6 "; }
        if (cc.equals("netherlands")) { flag = "\ud83c\uddf3\ud83c\uddf1 ";}
        if (cc.equals("india")) { flag = "\ud83c\uddee\ud83c\uddf3 ";}
        if (cc.equals("finland")) {  flag = "\ud83c\uddeb\ud83c\uddee "; }
        if (cc.equals("singapore")) { flag = "\ud83c\uddf8\ud83c\uddec "; }
        if (cc.equals("united-kingdom")) { flag = "\ud83c\uddec\ud83c\udde7 ";}
        if (cc.equals("united-states")) { flag = "\ud83c\uddfa\ud83c\uddf8 ";}
        if (cc.equals("australia")) { flag = "\ud83c\udde6\ud83c\uddfa ";}
        if (cc.equals("poland")) { flag = "\ud83c\uddf5\ud83c\uddf1 ";}
        if (cc.equals("france")) { flag = "\ud83c\uddeb\ud83c\uddf7 ";}
        if (cc.equals("turkey")) { flag = "\ud83c\uddf9\ud83c\uddf7 ";}
        if (cc.equals("united-arab-emirates")) {flag = "\ud83c\udde6\ud83c\uddea ";}
        if (cc.equals("spain")) {  flag = "\ud83c\uddea\ud83c\uddf8 "; }
        if (cc.equals("japan")) {  flag = "\ud83c\uddef\ud83c\uddf5 "; }
        if (cc.equals("southkorea")) {  flag = "\ud83c\uddf0\ud83c\uddf7 "; }
        if (cc.equals("switzerland")) {flag = "\ud83c\udde8\ud83c\udded ";}
        return flag;
    }

    private BroadcastReceiver changeLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "YES" in isAutomatic selects Automatic; otherwise the serialized server becomes
            // currentvpn and its name becomes locationSelected. The slug with hyphens removed
            // names the logo drawable, so "united-states" looks up "unitedstates". Any running
            // connection is then stopped.
            String title = "";
            String countryFlag = "";
            if(intent.getStringExtra("isAutomatic").equals("YES")){
                locationSelected="Automatic";
                title = "Location : Automatic";
                countryFlag = "automatic";
            }else{
                currentvpn = (ServersModel) intent.getExtras().getSerializable("selected_server");
                title = currentvpn.getServerName();
                countryFlag = currentvpn.getCountry();
                locationSelected=currentvpn.getServerName();
            }

            int id;
            try {
                id = getResources().getIdentifier(countryFlag.replace("-", ""), "drawable", getPackageName());
            } catch (Exception e) {
                id = getResources().getIdentifier("automatic".replace("-", ""), "drawable", getPackageName());
            }

            location_logo.setImageResource(id);
            location_title.setText(title);
            stopIKEv2();
            stopOpenVpn();
            ConnectBtnStatus(0);
        }
    };

    private BroadcastReceiver updateViewAfterDisconnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets other screens return this one to idle and stop both stacks.
            ConnectBtnStatus(0);
            stopIKEv2();
            stopOpenVpn();
        }
    };






    //---------------------------------- VPN connection
    private void controllerconnectionvpn(ServersModel server) {
        // Shows the target server at once, before the consent and connection steps.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                server_name_txt.setText(flagGenerator(server.getCountry()) + " " + server.getServerName());
            }
        });
        // prepare returns null once the user has approved this app as a VPN; otherwise its intent
        // asks for consent with code 100, and onActivityResult restarts the attempt.
        Intent prepareSwanVpn = VpnService.prepare(this);

        if (prepareSwanVpn == null) {
            try{
                // When Terms.Fusion returns false, no connection starts and no fallback check is
                // armed; an exception anywhere in this block ends the attempt through
                // dismissConnecting.
                if(Terms.Fusion(secretA , secretB , this)){
                    if (currentvpn.getProtocol().equals("1")) {
                        // Unregistering first keeps the listener attached once across repeated
                        // attempts.
                        mService.unregisterListener(mListener);
                        mService.registerListener(mListener);
                        mService.connect(Strongswan.createProfile(this, server.getUsername(), server.getPass(), server.getIP(), server.getPem(), secretB), true);
                    } else {
                        InputStream intstream = null;
                        // The server's pem text is used as the OpenVPN configuration; it is
                        // rebuilt line by line with "\n" endings and passed with the decoded
                        // password to OpenVpnApi.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ intstream  = new ByteArrayInputStream( currentvpn.getPem().getBytes(StandardCharsets.UTF_8) );}
                        InputStreamReader  reader = new InputStreamReader(intstream);
                        BufferedReader reader1 = new BufferedReader(reader);
                        String line = "";
                        String txt = "";
                        while ((line = reader1.readLine()) != null) { txt += line + "\n";  }
                        reader1.readLine();
                        OpenVpnApi.startVpn(this, txt, currentvpn.getPass());
                    }
                    // fall back to the next server if still connecting after 9 seconds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // An attempt still connecting at 9 s counts as failed unless baduser
                            // is set. With 3 servers in automatic mode: index 0 fails, failingTry
                            // becomes 1; index 1 fails, failingTry becomes 2; the next failure
                            // gives up because 2+1 equals 3.
                            if(!baduser){
                                if (status == 2) {
                                    if (locationSelected.equals("Automatic")) {
                                        progressManager(0);
                                        if (failingTry+1 == serverList.size()) {
                                            ConnectBtnStatus(0);
                                            stopIKEv2();
                                            stopOpenVpn();
                                            Toast.makeText(MainActivity.this, "Please Try Again Later...", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Both stacks are stopped directly, not through
                                            // stopIKEv2 or stopOpenVpn, so the failure counters
                                            // survive for the next choice.
                                            try { disconnectStrongSwan(getIntent(),MainActivity.this) ; } catch (Exception e ){ }
                                            try {  OpenVPNThread.stop(); }catch (Exception e ){}
                                            ReportProblemAPI(currentvpn.getIP());
                                            if(currentvpn.getProtocol().equals("1")){ ikfailingTry++; }else{ opfailingTry++; }
                                            failingTry++;
                                            getNeedeItems(true, failingTry);
                                        }
                                    } else {
                                        // A manually chosen server gets no fallback: the screen
                                        // resets and the problem report goes out 600 ms later on a
                                        // local handler that shadows the field.
                                        ConnectBtnStatus(0);
                                        stopIKEv2();
                                        stopOpenVpn();
                                        final Handler handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ReportProblemAPI(currentvpn.getIP());
                                            }
                                        }, 600);
                                        Toast.makeText(MainActivity.this, "Please Try Again Later...", Toast.LENGTH_LONG).show();
                                        }
                                    }
                            }
                            }
                    }, 9000);
                }
            }catch (Exception e ){
                dismissConnecting(this);
            }
        } else {  startActivityForResult(prepareSwanVpn, 100); }
    }
    /**
     * Reacts only to CONNECTED: records protocol "1" for the resync in onStart and runs the
     * post-connection steps. Failures surface through the nine-second check instead.
     */
    VpnStateService.VpnStateListener mListener = new VpnStateService.VpnStateListener() {
                @Override
                public void stateChanged() {
                    if (mService.getState() == VpnStateService.State.CONNECTED) {
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("protocol", "1").apply();
                        staffAfterConnection();
                    }
                }
            };
    /**
     * OpenVPN counterpart of mListener: only "CONNECTED" matters, recording protocol "2"; null and
     * other states are ignored.
     */
    public void setStatus(String connectionState) {
        if (connectionState != null) {
            if (connectionState.equals("CONNECTED")) {
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("protocol", "2").apply();
                staffAfterConnection();

            }
        }
    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try { setStatus(intent.getStringExtra("state")); } catch (Exception e ){e.printStackTrace();}
            try {
                String duration = intent.getStringExtra("duration");
                String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");
            } catch (Exception e ){e.printStackTrace(); }
        }
    };
    public boolean stopOpenVpn() {
        // Cancels the pending fallback check, resets counters and status, cancels the usage alarm,
        // reports status "0" and clears the stored start time, then stops the OpenVPN thread.
        // Returns true only when the whole try block finished; an exception returns false before
        // the thread stop.
        boolean totalOK=false;
        try {

            mConnectionTimer.cancel();
            // Clears every pending post on the shared handler, which includes the nine-second
            // fallback check.
            handler.removeCallbacksAndMessages(null);
            failingTry=0;
            opfailingTry=0;
            ikfailingTry=0;
            status=0;

            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(this, AlarmReciever.class);
            notificationIntent.setAction("My_Action");
            PendingIntent pendingIntent;
            // Android 12 and later require an explicit mutability flag on PendingIntents, hence
            // FLAG_IMMUTABLE on that branch.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent =  PendingIntent.getService(this, 100, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else { pendingIntent =  PendingIntent.getService(this, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); }

            try{ alarmManager.cancel(pendingIntent);  } catch (Exception e) {}
            StatusUserAPI("0", currentvpn.getIP());
            SharedPreferenceHelper.setConnectionTime(this,0);
            stopTimer();
            totalOK=true;

        } catch (Exception  e) { e.printStackTrace(); return false; }
        try {OpenVPNThread.stop();}catch (Exception e ){}
        return  totalOK;
    }
    /**
     * Shared with controllerconnectionvpn so the stop methods can cancel its delayed check; it
     * uses the looper of the thread that constructs the activity, the main thread.
     */
    final Handler handler =new Handler();
    public void stopIKEv2() {
        // Same bookkeeping as stopOpenVpn, but ends by disconnecting strongSwan instead of the
        // OpenVPN thread; the reset paths call both methods.
        mConnectionTimer.cancel();
        handler.removeCallbacksAndMessages(null);
        failingTry=0;
        opfailingTry=0;
        ikfailingTry=0;
        status=0;

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(this, AlarmReciever.class);
        notificationIntent.setAction("My_Action");
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent =  PendingIntent.getService(this, 100, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else { pendingIntent =  PendingIntent.getService(this, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); }

        try{ alarmManager.cancel(pendingIntent);  } catch (Exception e) {}
        try { disconnectStrongSwan(getIntent(),MainActivity.this);  } catch (Exception e ){}
        StatusUserAPI("0", currentvpn.getIP());
        SharedPreferenceHelper.setConnectionTime(this,0);
        stopTimer();
    }
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) { mService = null; }
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The bound service is also published to ActionCenteral.strong_state, so code
                    // outside this activity reads the same instance.
                    mService = ((VpnStateService.LocalBinder) service).getService();
                    ActionCenteral.strong_state = mService;
                }
            };









    //---------------------------------- UI codes
    private void staffAfterConnection(){
        // Marks connected at once, but while the connect ad is up the remaining steps wait for
        // onResume through CalledAfterConnection.
        status=1;
        if(!isAdShowing){
            CalledAfterConnection=false;
            // Saved so ConnectBtnStatus(1) can show the connected server's details from
            // preferences.
            PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                    .edit().putString("current_ip", currentvpn.getIP() )
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                    .edit().putString("current_country", currentvpn.getCountry() )
                    .apply();
            PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                    .edit().putString("current_server_name", currentvpn.getServerName())
                    .apply();
            progressManager(1);
            adManagerConnecting();
            // The start time stored here is what StartTimer resumes from.
            SharedPreferenceHelper.setConnectionTimer(this,System.currentTimeMillis());

            // Schedules the two-hour usage alarm and reports status "1" for this server.
            setCalenderUsageLimit();
            StatusUserAPI("1", currentvpn.getIP());
        }else{
            CalledAfterConnection=true;
        }
    }

        public void gotoconnectedactiviti(){
            // Opens the connected screen with the server's ip, name and country, unless baduser is
            // set.
            if (!MainActivity.baduser) {
                Intent intent = new Intent(MainActivity.this, ConnectedActivity.class);
                intent.putExtra("ip", currentvpn.getIP());
                intent.putExtra("servername", currentvpn.getServerName());
                intent.putExtra("country", currentvpn.getCountry());
                startActivity(intent);
            }
        }

        ProgressBar progressbar;
        Integer progressStage=0;
        private void progressManager(int i ){

            // Always cancels the running animation first. Stage 0 counts up from 0 by 5 each
            // second, about 50 by the nine-second check. Stage 1 starts at 40 and adds 10 each
            // second after a one-second delay, nearing 100 as adManagerConnecting's 6 s delay
            // ends; setProgress clamps at the bar's maximum. Stage 2 completes and shows the
            // connected button; -1 resets.
            miliDisco=false;
            stopProgressTimmer();
            if(i==0){
                progressStage =1;
                miliDisco=true;
                progressbar.setProgress(0);
                progressbar.setVisibility(View.VISIBLE);
                timerProgress = new Timer();

                // The TimerTask runs on the Timer's own background thread, not the UI thread.
                timerProgress.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        progressbar.setProgress(progressbar.getProgress()+5);
                    }
                }, 0, 1000);
            }
            if(i==1){
                progressStage =2;
                miliDisco=true;
                progressbar.setProgress(40);
                progressbar.setVisibility(View.VISIBLE);
                timerProgress = new Timer();
                timerProgress.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        progressbar.setProgress(progressbar.getProgress()+10);
                    }
                }, 1000, 1000);
            }

            if(i==2){
                // 100 ...
                progressStage =3;
                progressbar.setProgress(100);
                progressbar.setVisibility(View.INVISIBLE);
                ConnectBtnStatus(1);
            }
            if(i==-1){
                // -1
                progressStage =0;
                progressbar.setProgress(0);
                progressbar.setVisibility(View.INVISIBLE);
            }
        }
        private void adManagerConnecting(){
            // Runs once per user-started attempt; after 6 s it completes the bar and opens the
            // connected screen, unless the screen went idle or a new connecting stage began.
            if(isConnecting){
                isConnecting=false;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(status!=0 && progressStage!=1){
                            progressManager(2);
                            gotoconnectedactiviti();
                        }
                    }
                }, 6000);

                // Ad preloading is skipped while the activity is stopped.
                if(!is_onstop){
                    if (!AdAC.checkACloaded()) { AdAC.AdACreq(MainActivity.this); }
                    if (!AdAD.checkADloaded()) { AdAD.AdADreq(MainActivity.this); }
                    if(!RewardUsers.isReady()) {  RewardUsers.loadAd(MainActivity.this); }
                }
            }
        }

        private void stopProgressTimmer() {
            if(timerProgress!=null){
                timerProgress.cancel();
                timerProgress.purge();
                // Nulling the field makes a later call do nothing until progressManager creates a
                // new Timer.
                timerProgress=null;
            }
        }

        private void setCalenderUsageLimit(){
            // Schedules a one-shot RTC alarm 7200000 ms, two hours, ahead that broadcasts action
            // "My_Action" to AlarmReciever. Cancelling the matching PendingIntent first leaves at
            // most one pending; RTC alarms do not wake the device and fire at its next wake-up.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MILLISECOND, 7200000); // 2hour
            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(Appdelegate.getContext(), AlarmReciever.class);
            notificationIntent.setAction("My_Action");
            PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent =  PendingIntent.getBroadcast(Appdelegate.getContext(), 100, notificationIntent,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else { pendingIntent =  PendingIntent.getBroadcast(Appdelegate.getContext(), 100, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT); }

            try{ alarmManager.cancel(pendingIntent);  } catch (Exception e) {}
            alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
        }

        private void removeCalenderUsageLimit(){
            // Builds a PendingIntent equal to the scheduled one, with the same component, action
            // and request code 100, so cancel matches it.
            Intent intent2 = new Intent(Appdelegate.getContext(), AlarmReciever.class);
            intent2.setAction("My_Action");
            AlarmManager am =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getBroadcast(Appdelegate.getContext(), 100, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else { pi = PendingIntent.getBroadcast(Appdelegate.getContext(), 100, intent2, PendingIntent.FLAG_UPDATE_CURRENT); }
            try{ am.cancel(pi);  } catch (Exception e) {}
        }

        private void StatusUserAPI(String status , String ip){
            // Reports connect "1" or disconnect "0" for a server ip after 600 ms on the main
            // looper. The parameter status hides the field of the same name inside this method.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("method", "apivpn/" + "StatusUser");
                    params.put("app_token", appIDCreation());
                    params.put("ip_sever", ip);
                    params.put("status", status);
                    CallAPI.GetDataWithParam(params, MainActivity.this, "apivpn/" + "StatusUser");
                }
            }, 600);

        }
        private void ReportProblemAPI(String ip){
            // Sends a problem report for ip to the address stored in "url_problem", read through
            // ENSH.read and then Base64-decoded; with no stored address nothing is sent.
            String url_p= PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("url_problem", "");
            if(!url_p.equals("")){
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "apivpn/" + "ReportProblem");
                params.put("app_token", appIDCreation());
                params.put("ip_sever", ip);
                String finalURL = ENSH.read(MainActivity.this , url_p);
                String url = new String(Base64.decode(finalURL.getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
                CallAPI.GetDataWithParamEmergency(url, params, MainActivity.this, "apivpn/" + "ReportProblem");
            }
        }
        /**
         * Static flag shared across instances; each connect tap clears it, and while it is true
         * the fallback check and the connected screen are skipped.
         */
        static boolean baduser=false;


    private Drawable curveColorFulButtons(int color , int radius) {
        GradientDrawable shape = new GradientDrawable();
        // Eight values give the x and y radius of each of the four corners, all equal here;
        // GradientDrawable takes them in pixels.
        shape.setCornerRadii(new float[] { radius, radius, radius, radius,radius, radius,radius, radius});
        shape.setColor(getResources().getColor(color));
        return shape;
    }

    /**
     * Implemented in native code: M574 and Z420 supply secretA and secretB, decoderApi and
     * decoderString unpack server data, and encoderApi builds the API token.
     */
    public native String M574();
    public native String Z420();
    public native String decoderApi( String androidID,byte[] input);
    public native String decoderString(String url);
    public native String encoderApi(String rawData);

}
