/*
 * Shows a help message and one button in Hindi or English, chosen by the stored LANG setting.
 * Pressing the button records that help was seen and closes the screen; the "Help" flag in the
 * NarendraModi preferences is the only state it leaves behind.
 */
package com.selnetra.modi.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnetra.modi.R;

public class HelpAct extends Activity {
    Typeface HindiFont;
    Configuration config ;
    String currentLanguage;

    private static int SPLASH_TIME_OUT = 5000;
    SharedPreferences.Editor editor;

    private SharedPreferences settings;
    public final String PREFS_NAME = "NarendraModi";
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        // The splash and receiver code use the same preferences file name, so they all read and
        // write the same LANG, Help and registration keys.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Button ok = (Button) findViewById(R.id.ok);
        TextView msg = (TextView) findViewById(R.id.msg);

        // "hnd" selects the Hindi strings; "eng", the "ns" default used when no language was
        // stored, and any other value all get the English ones.
        String lang = settings.getString("LANG", "ns");
        if(lang.equals("hnd")){
            msg.setText(R.string.help_text_hn);
            ok.setText(R.string.help_bt_hn);
        }else if(lang.equals("eng")){
            msg.setText(R.string.help_text);
            ok.setText(R.string.help_bt);
        }else{
            msg.setText(R.string.help_text);
            ok.setText(R.string.help_bt);
        }

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editor = settings.edit();
                editor.putBoolean("Help", true);
                // commit writes synchronously, so the flag is on disk before finish closes the
                // screen.
                editor.commit();
                finish();


            }
        });
    }




}
