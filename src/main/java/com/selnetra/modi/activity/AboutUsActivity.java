/*
 * Shows the about screen with three buttons that each hand off to another app: the Facebook page,
 * an email composer or the studio website. Each click builds an Intent and passes it to
 * startActivity. Leaving with Back plays a custom animation on newer platforms.
 */
package com.selnetra.modi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.selnetra.modi.R;

public class AboutUsActivity extends Activity {
    String facebookUrl = "https://www.facebook.com/ExampleStudio";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        Button fb = (Button) findViewById(R.id.facebook);
        Button email =(Button) findViewById(R.id.email);
        Button website = (Button) findViewById(R.id.website);



        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getPackageInfo throws NameNotFoundException when the Facebook app is not
                    // installed, so the catch below is reached and the click opens nothing.
                    int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;

                    // Installed builds with a version code at or above this threshold get the
                    // facewebmodal link carrying the page URL; lower ones get the fixed page link.
                    if (versionCode >= 3002850) { //newer versions of fb app
                        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else { //older versions of fb app
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device id from TelephonyManager is appended to the subject line below.
                TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_SUBJECT, "Business Enquey from Mobile App -"+mngr.getDeviceId());
                email.putExtra(Intent.EXTRA_EMAIL,new String[]{"info@studio.example"});
                email.putExtra(Intent.EXTRA_TEXT,"Dear Studio Team");

                // A null title lets the system use its default chooser heading.
                Intent mailer = Intent.createChooser(email, null);
                startActivity(mailer);
            }
        });
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onBackPressed()  {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the transition replaces the default exit animation of
        // the finishing activity; it is applied only above API level JELLY_BEAN (16).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            overridePendingTransition(R.anim.anim_a, R.anim.anim_b);
        }

    }

}
