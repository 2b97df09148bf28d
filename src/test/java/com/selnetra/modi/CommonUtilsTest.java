/*
 * Exercises the CommonUtils helpers under Robolectric: the application singleton, alert and
 * progress dialogs, network checks, version lookups, device ids, int and byte conversion,
 * serialization and bitmap decoding. Each test first sets state on the shadow services and then
 * checks what the helper returns.
 */
package com.selnetra.modi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selnetra.modi.activity.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class CommonUtilsTest extends AppTestBase {
    /**
     * dialogs() relies on hideProgress on this same object closing the dialog that its earlier
     * showProgress opened.
     */
    private final CommonUtils utils = CommonUtils.getInstance();

    @Test
    public void applicationIsSetOnceTheAppRuns() {
        // Both static accessors must return the very Application object that Robolectric created
        // for the test.
        assertSame(app, NaredraModi.getInstance());
        assertSame(app, NaredraModi.getAppContext());
    }

    @Test
    public void dialogs() {
        // The dialogs need a real activity window, so a MoreActivity is built and taken to resumed
        // by setup().
        Activity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        utils.showAlert(activity, "Saved");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_title), shadowOf(alert).getTitle().toString());
        assertEquals("Saved", shadowOf(alert).getMessage().toString());
        assertEquals(app.getString(R.string.confirmation), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        utils.showProgress("Loading", activity);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Loading", shadowOf(progress).getMessage().toString());
        assertFalse(shadowOf(progress).isCancelableOnTouchOutside());
        utils.hideProgress();
        assertFalse(progress.isShowing());
    }

    /**
     * Sets Wi-Fi and mobile to CONNECTED or DISCONNECTED on the shadow, then asks
     * checkNetworkStatus. For example, (false, true) leaves only mobile connected and is expected
     * to give true.
     */
    private boolean network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean on = type == ConnectivityManager.TYPE_WIFI ? wifi : mobile;
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        return utils.checkNetworkStatus();
    }

    @Test
    public void checkNetworkStatus() {
        assertTrue(network(true, false));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the mobile entry removed and Wi-Fi still connected, a null NetworkInfo for one type
        // must not stop the helper from reporting true.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertTrue(utils.checkNetworkStatus());
        assertTrue(network(false, true));
        assertFalse(network(false, false));
    }

    @Test
    public void versionsComeFromTheManifest() {
        // Both overloads, including the one given an activity class, read versionName 1.0 from the
        // manifest, and versionCode is 1.
        assertEquals("1.0", CommonUtils.getVersionName(app));
        assertEquals("1.0", CommonUtils.getVersionName(app, MoreActivity.class));
        assertEquals(1, CommonUtils.getVersionCode(app));
    }

    @Test
    public void uniqueDeviceIdFollowsTheDevice() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        // Two calls with the same telephony id return equal values. Changing the id changes the
        // string form, so the value follows the id and is not fixed at the first call.
        assertEquals(CommonUtils.getUniqueDeviceId(app), CommonUtils.getUniqueDeviceId(app));
        String first = CommonUtils.getUniqueDeviceId(app).toString();
        shadowOf(tm).setDeviceId("490154203237518");
        assertNotEquals(first, CommonUtils.getUniqueDeviceId(app).toString());
    }

    @Test
    public void intBytesRoundTrip() {
        // Bytes are in big-endian order: 0x01020304 becomes 1, 2, 3, 4. -2 (0xFFFFFFFE) becomes
        // -1, -1, -1, -2 and turns back into -2 with its sign kept.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, CommonUtils.intToByteArray(0x01020304));
        assertEquals(0x01020304, CommonUtils.byteArrayToInt(new byte[] {1, 2, 3, 4}));
        assertArrayEquals(new byte[] {-1, -1, -1, -2}, CommonUtils.intToByteArray(-2));
        assertEquals(-2, CommonUtils.byteArrayToInt(new byte[] {-1, -1, -1, -2}));
        assertEquals(0x80FF7F01, CommonUtils.byteArrayToInt(CommonUtils.intToByteArray(0x80FF7F01)));
    }

    @Test
    public void getBytesSerializes() throws Exception {
        List<String> list = new ArrayList<>(List.of("a", "b"));
        // The bytes are read back with ObjectInputStream, so getBytes must produce standard Java
        // serialization.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(CommonUtils.getBytes(list)))) {
            assertEquals(list, in.readObject());
        }
        // A plain Object is not Serializable, so the call fails with NotSerializableException
        // rather than returning a value.
        assertThrows(NotSerializableException.class, () -> CommonUtils.getBytes(new Object()));
    }

    @Test
    public void decodeBitmap() {
        // BitmapInfo is an inner class, so it is created through the utils instance.
        CommonUtils.BitmapInfo info = utils.new BitmapInfo();
        Bitmap bitmap = CommonUtils.decodeBitmap("src/main/res/drawable/namo.png", info);
        assertEquals(48, bitmap.getWidth());
        assertEquals(48, info.width);
        assertEquals(48, info.height);
        // A path with no file behind it gives null, even when info is null.
        assertNull(CommonUtils.decodeBitmap("src/main/res/drawable/missing.png", null));
    }
}
