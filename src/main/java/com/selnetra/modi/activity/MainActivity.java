/*
 * On each creation the activity sets the alarm through AlarmManagerBroadcastReceiver and opens
 * HelpAct while the "Help" preference is unset. It also makes the about button open
 * AboutUsActivity.
 */
package com.selnetra.modi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.selnetra.modi.R;
import com.selnetra.modi.service_receiver.AlarmManagerBroadcastReceiver;

/**
 * Main screen: schedules the periodic notification, shows the help screen on the first visit and
 * opens About Us from its button.
 */
public class MainActivity extends Activity {
    public final String PREFS_NAME = "NarendraModi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // This runs in every onCreate, so the alarm is set again whenever the screen is recreated.
        new AlarmManagerBroadcastReceiver().SetAlarm(this);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The default of false makes a fresh install open HelpAct. ScreensTest shows that
        // HelpAct's OK button stores true, which stops this from happening again.
        if (!settings.getBoolean("Help", false)) {
            startActivity(new Intent(this, HelpAct.class));
        }

        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
            }
        });
    }
}
