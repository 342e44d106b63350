/*
 * Posts a parameter map as a form body and reports the result as a local broadcast whose action is
 * the caller's response name. The normal call takes its URL from the "appurl" preference, passed
 * through ENSH.read and then Base64-decoded, and adds app version and device language; the
 * emergency call posts to a caller-given URL and adds only the version. Both read a JSON reply
 * shaped as {"Response":{"status":…,"data":…}} into "isSuccess", "status" and "dataMain" extras,
 * so a receiver must be registered for that action before the reply arrives.
 */
package com.syrinor.vpndoor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syrinor.vpndoor.utils.ENSH;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAPI {

    /* APi Methods */

    public static void GetDataWithParam(final Map<String,String> params, final Context context, final String response) {
        // The version comes from the installed package's versionName; the build constant is used
        // only if the package lookup fails. Entries are written into the caller's own map, so it
        // still holds them after the call.
        try {
            String appversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            params.put("app_version", appversion);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            params.put("app_version", BuildConfig.VERSION_NAME);
        }
        // Language code of the default locale, for example "en" on an English device.
        params.put("user_local",Locale.getDefault().getLanguage());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String encodedUrl =ENSH.read(context,sharedPref.getString("appurl",""));
        // ENSH.read's result must be Base64 text; decoding it with NO_WRAP gives the UTF-8 bytes
        // of the request URL.
        String URL = new String(Base64.decode(encodedUrl.getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);

        // One intent per call, so each request yields exactly one broadcast, from either
        // onResponse or onError.
        final Intent mockBroadcastIntent = new Intent(response);

        // The response name also serves as the request tag, which lets the networking library find
        // or cancel requests by that name.
        AndroidNetworking.post(URL)
                .addBodyParameter(params)
                .setTag(response)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response)
                    {

                        try {
                            // Status is read before data, so a reply lacking "data" ends in
                            // JSONFailed with neither the status nor dataMain extra set.
                            int status = response.getJSONObject("Response").getInt("status");
                            String dataMain = response.getJSONObject("Response").getString("data");
                            mockBroadcastIntent.putExtra("dataMain", dataMain);
                            // Mapping: 1 gives YES, 800 gives TokenExpired, any other value such
                            // as 0 gives AccessFailed; the numeric status travels along in every
                            // case.
                            if (status == 1)
                            {
                                mockBroadcastIntent.putExtra("isSuccess", "YES");
                                mockBroadcastIntent.putExtra("status", status);
                            }
                            else
                            if (status == 800)
                            {
                                mockBroadcastIntent.putExtra("isSuccess", "TokenExpired");
                                mockBroadcastIntent.putExtra("status", status);
                            }
                            else
                            {
                                mockBroadcastIntent.putExtra("isSuccess", "AccessFailed");
                                mockBroadcastIntent.putExtra("status", status);
                            }


                        } catch (JSONException e) {
                            mockBroadcastIntent.putExtra("isSuccess", "JSONFailed");
                            e.printStackTrace();

                        }
                        // Sent after the try, so success, server refusal and parse failure all
                        // reach the receiver.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(mockBroadcastIntent);
                    }

                    @Override
                    public void onError(ANError error)
                    {
                        // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                        mockBroadcastIntent.putExtra("isSuccess", "APIFailed");
                        // This path carries only isSuccess, with no status or dataMain extras, so
                        // receivers must not expect them.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(mockBroadcastIntent);
                    }
                });
    }
    /**
     * Same flow as GetDataWithParam but posts to URL as given and sends no user_local; there is no
     * TokenExpired case, so any status other than 1, including 800, becomes AccessFailed.
     */
    public static void GetDataWithParamEmergency(String URL, final Map<String,String> params, final Context context, final String response) {
        try {
            String appversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            params.put("app_version", appversion);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            params.put("app_version", BuildConfig.VERSION_NAME);
        }
        final Intent mockBroadcastIntent = new Intent(response);

        AndroidNetworking.post(URL)
                .addBodyParameter(params)
                .setTag(response)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response)
                    {

                        try {
                            int status = response.getJSONObject("Response").getInt("status");
                            String dataMain = response.getJSONObject("Response").getString("data");
                            mockBroadcastIntent.putExtra("dataMain", dataMain);
                            if (status == 1)
                            {
                                mockBroadcastIntent.putExtra("isSuccess", "YES");
                                mockBroadcastIntent.putExtra("status", status);
                            }
                            else
                            {
                                mockBroadcastIntent.putExtra("isSuccess", "AccessFailed");
                                mockBroadcastIntent.putExtra("status", status);
                            }


                        } catch (JSONException e) {
                            mockBroadcastIntent.putExtra("isSuccess", "JSONFailed");
                            e.printStackTrace();

                        }
                        // As above, one broadcast is sent whether parsing succeeded or not.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(mockBroadcastIntent);
                       }

                    @Override
                    public void onError(ANError error)
                    {
                        // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                        mockBroadcastIntent.putExtra("isSuccess", "APIFailed");
                        // Errors carry only isSuccess set to APIFailed.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(mockBroadcastIntent);
                    }
                });
    }
}
