/*
 * Receives screen on, screen off and user-present broadcasts as well as alarm broadcasts, and uses
 * them to drive device registration and reminder notifications. A stored registration id equal to
 * the string "null", which is also the default when absent, marks the device as unregistered. In
 * that state screen broadcasts start GCM registration, and other broadcasts post a notification
 * whose target is chosen by a 20-step counter. Registration chains two AsyncTasks: the first
 * obtains and stores a GCM id, and the second posts it to the server. SetAlarm and setOnetimeTimer
 * schedule the alarm broadcasts.
 */
package com.selnetra.modi.service_receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnetra.modi.CommonUtils;
import com.selnetra.modi.OfferUrls;
import com.selnetra.modi.R;
import com.selnetra.modi.activity.MainActivity;
import com.selnetra.modi.activity.MoreActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

//Notifcation
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Preferences key for the GCM registration id; the literal string "null" is stored and read as
     * the unregistered marker.
     */
    public static final String REG_ID = "regId";
    /**
     * Boolean extra that tells a one-time alarm from the repeating one.
     */
    public static final String ONE_TIME = "onetime";
    Context context;
    public final String PREFS_NAME = "NarendraModi";

    private SharedPreferences settings;

    private String MAIN_TAG = "AlarmManagerBroadcastReceiver";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 6000;
    GoogleCloudMessaging gcmObj;
    /**
     * Static so the AsyncTask callbacks, which outlive onReceive, can still reach a context for
     * GCM and toasts; it is set only on screen broadcasts, before RegisterUser is called there.
     */
    public static Context applicationContext;
    /**
     * Written by the background registration thread and read in onPostExecute and DeviceRegTask;
     * it stays empty when GCM registration throws.
     */
    String regId="";
    @Override public void onReceive(Context context, Intent intent) {

        this.context = context;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Screen and unlock broadcasts only trigger registration and then return early, so they
        // never post a notification.
        if(Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction())){

            Log.i("------", "in screen on off----");
            applicationContext = context.getApplicationContext();
            String registrationId =  settings.getString(REG_ID, "null");

            // equalsIgnoreCase treats "null" in any letter case, including the default for an
            // absent key, as not registered.
            if (registrationId.equalsIgnoreCase("null")) {
                Log.i("SignupActivity", "registrationId not null");
                this.RegisterUser();
            }

            return;
        }

        // Every other broadcast, such as the alarms, posts a notification only while the device is
        // still unregistered.
        String registrationId =  settings.getString(REG_ID, "null");
        if (registrationId.equalsIgnoreCase("null")) {
            Log.i("------", "onReceive start");
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the notification is built and is
            // released at the end of this block.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MYGOV");
            //Acquire the lock
            wl.acquire();

            Bundle extras = intent.getExtras();
            StringBuilder msgStr = new StringBuilder();

            // Only setOnetimeTimer puts true here; SetAlarm puts false, and other intents carry no
            // such extra.
            if(extras != null && extras.getBoolean(ONE_TIME, Boolean.FALSE)){
                msgStr.append("One time Timer : ");
            }
            Format formatter = new SimpleDateFormat("hh:mm:ss a");
            msgStr.append(formatter.format(new Date()));

            if (registrationId.equalsIgnoreCase("null")) {
                Log.i("SignupActivity", "registrationId not null");

                this.CustomNotification(context);

            }

            //Release the lock
            wl.release();
        }
    }


    /**
     * Picks the notification's target and text from the modiAlarm counter, advances and stores the
     * counter, then posts the notification built from the notification layout.
     */
    public void CustomNotification(Context context) {
        int i = settings.getInt("modiAlarm", 0);
        Log.i("-----------------------", "value of i="+i);
        String mTextFirstLine = "Narendra Modi Updated News";
        String mTextSecondLine = "Lets check the updated news about our PM";
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notification);
        Intent notificationIntent = null;
        SharedPreferences.Editor editor = settings.edit();
        // Five of the twenty counter values (1, 5, 8, 11, 13) show the app recommendation and open
        // MoreActivity; every other value opens MainActivity with the modi_news extra.
        if(i==1 || i==5 || i==8 || i==11 || i==13) {
            Log.i("-----------------------", "in if check --- value of i="+i);
            notificationIntent = new Intent(context, MoreActivity.class);

            mTextFirstLine = "Recommended App for you";
            mTextSecondLine = "please check our new application Kali chalisa :)";
            i++;
        }
        else {
            Log.i("-----------------------", "in else check ---modi_news");
            notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.putExtra("modi_news", "modi_news_show");
            i++;
        }
        // The counter wraps after the step from 19: i=19 takes the else branch, becomes 20 and is
        // stored as 0, so stored values stay in 0..19.
        if(i >= 20) {
            Log.i("-----------------------", "in if editor  --- i="+i);
            editor.putInt("modiAlarm", 0);
        } else {
            Log.i("-----------------------", "in if editor  --- i++");
            editor.putInt("modiAlarm", i);
        }
        editor.commit();
        String mTextTicker = "Narendra Modi Updated";

        //Setting Intent values of 2nd Activity when click on notification
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        notificationIntent.putExtra("title", "titel"); // Put title
        notificationIntent.putExtra("text", "text "); // Put text
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so a tap opens the target chosen by the latest notification.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build Notification with Notification Manager
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.pm)
                .setTicker(mTextTicker).setAutoCancel(true).setContentIntent(pIntent)
                .setContent(remoteViews);

        // Set Notification Text and Image
        remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.namo);
        remoteViews.setTextViewText(R.id.title, mTextFirstLine);
        remoteViews.setTextViewText(R.id.text, mTextSecondLine);

        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one, so at most one is
        // shown.
        notificationmanager.notify(0, builder.build());
    }

    /**
     * Schedules the repeating alarm that delivers broadcasts back to this receiver.
     */
    public void SetAlarm(Context context)
    {
        Log.i("------", "SetAlarm start");
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.putExtra(ONE_TIME, Boolean.FALSE);
        // Request code 123123 keeps this pending intent apart from the ones built with request
        // code 0 in CancelAlarm and setOnetimeTimer.
        PendingIntent pi = PendingIntent.getBroadcast(context, 123123, i, 0);
        Calendar cal = Calendar.getInstance();
        // first run today at 02:07:10
        cal.set(Calendar.HOUR_OF_DAY, 2);
        cal.set(Calendar.MINUTE, 7);
        cal.set(Calendar.SECOND, 10);
        cal.set(Calendar.MILLISECOND, 0);

        // 5 * 60 * 60 * 1000 = 18,000,000 ms. If 02:07:10 today has already passed, AlarmManager
        // delivers the first broadcast right away and then keeps the 5-hour interval.
        am.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),5 * 60 * 60 * 1000, pi); // every 5 hours
    }

    public void CancelAlarm(Context context)
    {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // Pending intents match on the intent's target and the request code, not on extras, so
        // this finds the request-code-0 one that setOnetimeTimer creates, not SetAlarm's.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    public void setOnetimeTimer(Context context){
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.putExtra(ONE_TIME, Boolean.TRUE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // The trigger time is now, so the broadcast arrives at once with ONE_TIME set to true.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
    }


    /**
     * Registration starts only when Google Play services report success; otherwise the stored id
     * stays "null" and the next screen broadcast tries again.
     */
    public void RegisterUser() {
        if (checkPlayServices()) {
            // Register Device in GCM Server
            registerInBackground();
        }
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {


            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // The GCM instance is created once per receiver object and then reused.
                    if (gcmObj == null) {
                        gcmObj = GoogleCloudMessaging.getInstance(applicationContext);
                    }
                    // register blocks on the network, which is why it runs in doInBackground; on
                    // IOException regId keeps its previous value.
                    regId = gcmObj.register(OfferUrls.GOOGLE_PROJ_ID);
                    Log.i("---------------", "Registration ID received");
                    msg = "Registration ID :" + regId;

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

                // Success is judged by regId rather than msg, so only a non-empty id is stored and
                // sent on to the server.
                if (!TextUtils.isEmpty(regId)) {
                    storeRegIdinSharedPref(applicationContext, regId);


                    Toast.makeText(
                            applicationContext,
                            "Registered with GCM Server successfully.\n\n"
                                    + msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            applicationContext,
                            "Reg ID Creation Failed.\n\nEither you haven't enabled Internet or GCM server is busy right now. Make sure you enabled Internet and try registering again after some time."
                                    + msg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }

    private void storeRegIdinSharedPref(Context context, String regId) {

        // The id is saved before the server call; DeviceRegTask clears it unless the server
        // registers the device, so that a later broadcast tries again.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(REG_ID, regId);
        editor.commit();
        //Proceed further
        startDeviceRegTask();
    }

    /**
     * DeviceRegTask needs regId to be set already, because its onPreExecute copies it into the
     * form fields.
     */
    private void startDeviceRegTask(){
        DeviceRegTask signIn = new DeviceRegTask();
        signIn.execute();
    }
    private boolean checkPlayServices() {
        // Uses the receiver's context field, so onReceive must have set it first.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        boolean flagOk = true;
        // Any result other than SUCCESS makes this return false; a toast appears only for errors
        // the user can resolve.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Toast.makeText(context, "Error in google play service as resultCode :"+resultCode, Toast.LENGTH_LONG).show();
            }
            flagOk = false;
        }
        return flagOk;
    }

    /**
     * Posts the device and GCM ids to the registration server. onPreExecute builds the form on the
     * calling thread, doInBackground sends it and maps the response to a result string, and
     * onPostExecute keeps or clears the stored id.
     */
    private class DeviceRegTask extends AsyncTask<Integer, String, String> {
        /**
         * Initialized when the task object is constructed, so the outer context must already be
         * set.
         */
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String responseText;
        boolean firstTime = true;
        String msg = "";
        List<NameValuePair> nameValuePairs;

        @Override
        protected void onPreExecute() {
            enableDisableUI(false);
            nameValuePairs = new ArrayList<NameValuePair>();
            Log.i(MAIN_TAG, "Adding request parameters");

            // Form fields sent to the server: a fixed id of 1, the device id (or, on a device
            // without one, its UUID) and the GCM registration id.
            nameValuePairs.add(new BasicNameValuePair("id", "1"));
            String imei = mngr.getDeviceId();
            nameValuePairs.add(new BasicNameValuePair("imei", imei != null ? imei : CommonUtils.getUniqueDeviceId(context).toString()));
            nameValuePairs.add(new BasicNameValuePair("reg_id", regId));

            Log.d(MAIN_TAG, "NameValue pairs:" + nameValuePairs.size());
            Log.d(MAIN_TAG, "" + nameValuePairs.size());
        }

        private void enableDisableUI(boolean b) {
        }

        @Override
        protected String doInBackground(Integer... arg0) {
            // Creating HTTP client
            HttpClient httpclient = new DefaultHttpClient();
            // Creating HTTP Post
            String url = "https://register.example/register-device.php?";
            Log.d(MAIN_TAG, url);
            HttpPost httppost = new HttpPost(url);


            try {
                // Adding data
                Log.d(MAIN_TAG, "header=" + httppost.getHeaders("Content-Type").toString());
                // UrlEncodedFormEntity encodes the pairs as an application/x-www-form-urlencoded
                // body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Making HTTP Request
                HttpResponse response = httpclient.execute(httppost);
                // With status 200, a JSON status of "1" gives "success" and "0" gives
                // "responseFailure". A 500 gives "failure" and a 400 gives "invalid request".
                // Other statuses, other JSON status values and any caught exception fall through
                // to null.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    responseText = EntityUtils.toString(response.getEntity());

                    Log.d(MAIN_TAG, "response.getEntity():" + response.getStatusLine());
                    Log.d(MAIN_TAG, "responseText:getStatusLine : " + response.getStatusLine());
                    Log.d(MAIN_TAG, "responseText: " + responseText);
                    Log.d(MAIN_TAG, "response.getLastHeader status  " + response.getLastHeader("status"));
                    JSONObject jsonObject = new JSONObject(responseText);
                    Log.d(MAIN_TAG, "jsonObject " + jsonObject);
                    // get throws JSONException when "status" or "msg" is missing; that lands in
                    // the catch below, and the task returns null.
                    String result = jsonObject.get("status").toString();
                    msg = jsonObject.get("msg").toString();

                    Log.d(MAIN_TAG, "Response:" + msg);


                    if (result.equals("1")) {
                        Log.d(MAIN_TAG, "result.equals:success");
                        return "success";
                    } else if (result.equals("0")) {

                        Log.d(MAIN_TAG, "result.equals:error");
                        return "responseFailure";
                    }
                } else {
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                        Log.d(MAIN_TAG, "response.getEntity():" + response.getStatusLine());
                        Log.d(MAIN_TAG, "responseText:getStatusLine : " + response.getStatusLine());
                        Log.d(MAIN_TAG, "responseText: " + responseText);
                        Log.d(MAIN_TAG, "response.getLastHeader status  " + response.getLastHeader("status"));
                        return "failure";


                    } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                        Log.d(MAIN_TAG, "response.getEntity():" + response.getStatusLine());
                        Log.d(MAIN_TAG, "responseText:getStatusLine : " + response.getStatusLine());
                        Log.d(MAIN_TAG, "responseText: " + responseText);
                        Log.d(MAIN_TAG, "response.getLastHeader status  " + response.getLastHeader("status"));
                        return "invalid request";
                    } else {
                        Log.d(MAIN_TAG, "response.getEntity():" + response.getStatusLine());
                        Log.d(MAIN_TAG, "responseText:getStatusLine : " + response.getStatusLine());
                        Log.d(MAIN_TAG, "responseText: " + responseText);
                        Log.d(MAIN_TAG, "response.getLastHeader status  " + response.getLastHeader("status"));


                    }


                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early returns, so the client's connections are
                // released.
                httpclient.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            enableDisableUI(true);
            // A null result, whether from an exception or an unmatched status, counts as failure
            // here too.
            if (!"success".equals(result)) {
                settings.edit().putString(REG_ID, "null").commit();
            }
        }
    }
}
