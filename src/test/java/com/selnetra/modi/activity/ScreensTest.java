/*
 * Checks HelpAct, MainActivity and AboutUsActivity through the shared preferences. HelpAct's text
 * follows LANG, and its OK button sets Help and finishes. MainActivity opens help only while Help
 * is unset. The AboutUsActivity buttons start a page view, an email chooser and a website view.
 */
package com.selnetra.modi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnetra.modi.AppTestBase;
import com.selnetra.modi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestBase {

    /**
     * LANG is stored before the activity is built, because HelpAct picks its strings when it is
     * created.
     */
    private void assertHelp(String lang, int text, int button) {
        prefs.edit().putString("LANG", lang).commit();
        HelpAct help = Robolectric.buildActivity(HelpAct.class).setup().get();
        assertEquals(app.getString(text), ((TextView) help.findViewById(R.id.msg)).getText().toString());
        assertEquals(app.getString(button), ((Button) help.findViewById(R.id.ok)).getText().toString());
    }

    @Test
    public void helpFollowsLanguage() {
        assertHelp("hnd", R.string.help_text_hn, R.string.help_bt_hn);
        assertHelp("eng", R.string.help_text, R.string.help_bt);
        // A missing LANG falls back to the English strings.
        assertHelp(null, R.string.help_text, R.string.help_bt);
    }

    @Test
    public void helpOkStoresFlagAndCloses() {
        HelpAct help = Robolectric.buildActivity(HelpAct.class).setup().get();
        help.findViewById(R.id.ok).performClick();
        assertTrue(prefs.getBoolean("Help", false));
        assertTrue(help.isFinishing());
    }

    private static String next(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void mainOpensHelpOnlyOnFirstVisitAndAboutFromButton() {
        // Help is unset here, so the first MainActivity opens HelpAct at once.
        assertEquals(HelpAct.class.getName(), next(Robolectric.buildActivity(MainActivity.class).setup().get()));
        prefs.edit().putBoolean("Help", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With Help true, nothing starts until the about button is clicked.
        assertNull(next(main));
        main.findViewById(R.id.about).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(main));
    }

    /**
     * Installs com.facebook.katana with the given versionCode, or nothing when the code is null.
     * It then clicks the button and returns the data of the intent started, or null if none
     * started.
     */
    private String facebook(Integer versionCode) {
        if (versionCode != null) {
            PackageInfo fb = new PackageInfo();
            fb.packageName = "com.facebook.katana";
            fb.versionCode = versionCode;
            shadowOf(app.getPackageManager()).installPackage(fb);
        }
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.facebook).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void aboutOpensFacebookByVersion() {
        // With no package installed, nothing starts. versionCode 3002849 gives the page form and
        // 3002850 gives the href form.
        assertNull(facebook(null));
        assertEquals("fb://page/000000000000000", facebook(3002849));
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/ExampleStudio", facebook(3002850));
    }

    @Test
    public void aboutEmailWebsiteAndBack() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.email).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] {"info@studio.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject ends with a hyphen followed by the telephony id set above.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("-356938035643809"));

        about.findViewById(R.id.website).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.studio.example", web.getDataString());

        about.onBackPressed();
        assertTrue(about.isFinishing());
    }
}
