/*
 * Shows a splash message in the stored language for 4000 ms and then closes itself. It opens the
 * main screen if the device is recorded as signed up and the signup screen otherwise. The delayed
 * step is queued on a Handler held in a field, so onDestroy can drop it.
 */
package com.selnetra.modi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.selnetra.modi.R;

public class SplashActivity extends Activity {
    Typeface HindiFont;
    Configuration config ;
    String currentLanguage;

    private static int SPLASH_TIME_OUT = 4000;


    private SharedPreferences settings;
    public final String PREFS_NAME = "NarendraModi";
    AlertDialog levelDialog = null;
    private final Handler handler = new Handler();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        TextView tv = (TextView) findViewById(R.id.spl_msg);

        // A missing LANG yields "ns", which falls through to English like any value other than
        // "hnd".
        String lang = settings.getString("LANG", "ns");

        if(lang.equals("hnd")){
            tv.setText(R.string.splash_msg1_hnd);

        }else if(lang.equals("eng")){
            tv.setText(R.string.splash_msg1_eng);
        }else{
            tv.setText(R.string.splash_msg1_eng);
        }

        // The Handler is created on the UI thread, so the runnable runs there after 4000 ms,
        // unless the screen is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // SIGNUP_S is read when the timer fires, not in onCreate, so a value written
                // during the delay is seen; an absent key counts as not registered.
                boolean isDeviceReg =  settings.getBoolean("SIGNUP_S", false);
                if(isDeviceReg){
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(i);
                }else{
                    Intent i = new Intent(SplashActivity.this, SignupActivity.class);
                    startActivity(i);
                }


                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback keeps a splash that was closed early, for example by
        // Back, from starting the next screen after it is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
