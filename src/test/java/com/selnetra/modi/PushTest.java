/*
 * Drives push messages end to end. A GCM RECEIVE broadcast reaches GcmBroadcastReceiver, which
 * starts PushClientService under a wake lock; the test then runs onHandleIntent itself and
 * inspects the notification. The type extra decides what the notification opens and whether it
 * carries a downloaded picture. Loopback servers from the base class serve the picture or an error
 * status.
 */
package com.selnetra.modi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.PowerManager;

import com.selnetra.modi.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.file.Files;
import java.nio.file.Paths;

public class PushTest extends AppTestBase {
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Sends a GCM message as GCM would and lets PushClientService handle the intent it is started with. */
    private void push(String type, String image, String... more) {
        // The message holds UTF-8 bytes read as Latin-1, and the service is expected to turn it
        // back into "Café news".
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "CafÃ© news")
                .putExtra("heading", "Heading").putExtra("type", type).putExtra("image", image);
        // The trailing arguments are key and value pairs, so their count must be even.
        for (int i = 0; i < more.length; i += 2) {
            gcm.putExtra(more[i], more[i + 1]);
        }
        app.sendBroadcast(gcm);
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushClientService.class.getName(), started.getComponent().getClassName());
        // The lock is held after the broadcast and must be released once onHandleIntent returns,
        // which shows that the service completes the wakeful intent.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The service is only created, and calling onHandleIntent directly runs its work at once
        // on the test thread.
        Robolectric.buildService(PushClientService.class, started).create().get().onHandleIntent(started);
        assertFalse(lock.isHeld());
    }

    private Notification posted(int id) {
        // Each check expects exactly one notification, which is why imageMessages cancels all
        // notifications before its next push.
        assertEquals(1, shadowOf(nm).size());
        return shadowOf(nm).getNotification(id);
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private String pictureUrl() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/namo.png"));
        // Port 0 lets the server choose a free port, and serve returns that port for the URL.
        return "http://127.0.0.1:" + serve(0, 200, png) + "/namo.png";
    }

    @Test
    public void installPromotionWithDownloadedPicture() throws Exception {
        push("1", pictureUrl(), "package", "com.example.game");
        Notification n = posted(1);
        assertEquals("market://details?id=com.example.game", opens(n).getDataString());
        // A width of 48 matches the bundled namo.png, which shows the picture came from the
        // download.
        assertEquals(48, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
    }

    @Test
    public void textMessageIsDecodedFromLatin1AsUtf8() {
        push("2", "");
        Notification n = posted(1);
        assertEquals("Message from PM App", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Café news", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void imageMessages() throws Exception {
        push("3", "");
        // Type 3 with an empty image URL posts nothing.
        assertEquals(0, shadowOf(nm).size());

        // Type 4 whose picture gives 404 still posts notification 1, and that notification opens
        // MainActivity.
        push("4", "http://127.0.0.1:" + serve(0, 404, new byte[0]) + "/gone.png");
        assertEquals(MainActivity.class.getName(), opens(posted(1)).getComponent().getClassName());
        stopServer();
        nm.cancelAll();

        push("3", pictureUrl());
        // Type 3 with a picture posts under id 0, not 1.
        Notification n = posted(0);
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(MainActivity.class.getName(), opens(n).getComponent().getClassName());
    }

    @Test
    public void openingTypes() {
        push("5", "", "url", "news.example/today");
        assertEquals("http://news.example/today", opens(posted(1)).getDataString());

        push("6", "");
        assertEquals(MainActivity.class.getName(), opens(posted(1)).getComponent().getClassName());

        ComponentName other = new ComponentName("com.example.other", "com.example.other.Home");
        PackageInfo info = new PackageInfo();
        info.packageName = other.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        push("7", "", "package", other.getPackageName());
        assertEquals(other, opens(posted(1)).getComponent());
        // Type 7 opens the named package's launcher activity when that package is installed, and
        // MainActivity otherwise.
        push("7", "", "package", "com.example.missing");
        assertEquals(MainActivity.class.getName(), opens(posted(1)).getComponent().getClassName());
    }

    @Test
    public void popupsAndOtherMessageTypesPostNothing() {
        push("8", "");
        push("news", "");
        // A deleted_messages message_type stops even a type 2 text from being posted.
        push("2", "", "message_type", "deleted_messages");
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals(0, shadowOf(nm).size());
    }
}
