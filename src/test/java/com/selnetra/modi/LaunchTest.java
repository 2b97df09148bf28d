/*
 * Starts the activity named by the package's launch intent and checks its splash message. It then
 * advances the main looper four seconds and returns the activity started next. Fresh preferences
 * lead to SignupActivity with the English message, while SIGNUP_S true with LANG hnd leads to
 * MainActivity with the Hindi message.
 */
package com.selnetra.modi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selnetra.modi.activity.MainActivity;
import com.selnetra.modi.activity.SignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(AppRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher's activity, checks its message and returns what it opens after the delay. */
    private String launch(String message) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(message, ((TextView) splash.findViewById(R.id.spl_msg)).getText().toString());
        // Four seconds must exceed the splash delay. Otherwise getNextStartedActivity returns null
        // and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallShowsSplashThenSignup() throws Exception {
        assertEquals(SignupActivity.class.getName(), launch(app.getString(R.string.splash_msg1_eng)));
    }

    @Test
    public void signedUpOpensMainWithHindiMessage() throws Exception {
        app.getSharedPreferences("NarendraModi", 0).edit().putBoolean("SIGNUP_S", true).putString("LANG", "hnd").commit();
        assertEquals(MainActivity.class.getName(), launch(app.getString(R.string.splash_msg1_hnd)));
    }
}
