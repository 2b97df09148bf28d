/*
 * Checks that the device is registered with the registry over TLS, both from SignupActivity and
 * from the USER_PRESENT broadcast. Each test installs a Google Play services package and sets the
 * telephony id. It then runs a BackendStub on port 443, which records each device under its id,
 * and compares the stored regId preference with what the registry received. The literal string
 * "null" is what gets stored when there is no registration.
 */
package com.selnetra.modi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.selnetra.modi.activity.SignupActivity;

import backend.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DeviceRegistrationTest extends AppTestBase {
    private static final String IMEI = "356938035643809";

    /** Installs Google Play services and gives the device its id (none, as on a Wi-Fi-only tablet, when null). */
    private void playServicesDevice(String imei) {
        // Without a package of this name installed, signup shows the alert for missing Play
        // services instead of registering.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    private void openSignup() {
        // With LANG already stored, SignupActivity does not open its language dialog first.
        prefs.edit().putString("LANG", "eng").commit();
        Robolectric.buildActivity(SignupActivity.class).setup();
        // The base class runs AsyncTasks in line, and idle() runs the work they posted to the main
        // looper.
        idle();
    }

    @Test
    public void playServicesMissingShowsErrorAndStoresNothing() {
        openSignup();
        assertEquals("Google Play services is missing on this device.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(prefs.getString(SignupActivity.REG_ID, null));
    }

    @Test
    public void signupRegistersDeviceWithRegistry() throws Exception {
        playServicesDevice(IMEI);
        BackendStub registry = new BackendStub(443, KEYSTORE, "registry");
        // The registry is stopped in finally so that port 443 is free for the next test even when
        // signup throws.
        try {
            openSignup();
        } finally {
            registry.stop();
        }
        String regId = prefs.getString(SignupActivity.REG_ID, "null");
        assertNotEquals("null", regId);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registered with GCM Server successfully."));
        // The registry gives the first device id 1 and stores imei and reg_id exactly as they were
        // sent.
        assertEquals(Map.of("id", "1", "imei", IMEI, "reg_id", regId), registry.devices.get(IMEI));
    }

    @Test
    public void registryRejectionClearsRegId() throws Exception {
        playServicesDevice(IMEI);
        // After a 400 reply the preference holds "null". A second try, with no server listening at
        // all, must leave it the same.
        serveTls(443, 400, new byte[0]);
        openSignup();
        assertEquals("null", prefs.getString(SignupActivity.REG_ID, null));
        stopServer();
        openSignup();
        assertEquals("null", prefs.getString(SignupActivity.REG_ID, null));
    }

    @Test
    public void userPresentRegistersOnlyWithoutRegId() throws Exception {
        playServicesDevice(IMEI);
        // No server is running yet, so this first registration fails and leaves "null".
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals("null", prefs.getString("regId", null));
        // The receiver posts to https://register.example, which the test hosts file maps here.
        BackendStub registry = new BackendStub(443, KEYSTORE, "registry");
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            idle();
        } finally {
            registry.stop();
        }
        String regId = prefs.getString("regId", "null");
        assertNotEquals("null", regId);
        assertEquals(Map.of("id", "1", "imei", IMEI, "reg_id", regId), registry.devices.get(IMEI));

        // Once a regId is stored, another USER_PRESENT must not register again, so the value is
        // unchanged.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(regId, prefs.getString("regId", null));
    }

    @Test
    public void deviceWithoutIdRegistersUnderItsUuid() throws Exception {
        // With no telephony id, the device is registered under the string form of
        // getUniqueDeviceId.
        playServicesDevice(null);
        String uuid = CommonUtils.getUniqueDeviceId(app).toString();
        BackendStub registry = new BackendStub(443, KEYSTORE, "registry");
        try {
            openSignup();
            assertEquals(prefs.getString(SignupActivity.REG_ID, null), registry.devices.get(uuid).get("reg_id"));
            // Resetting regId to "null" makes the receiver register again under the same key.
            prefs.edit().putString("regId", "null").commit();
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            idle();
            assertEquals(prefs.getString("regId", null), registry.devices.get(uuid).get("reg_id"));
        } finally {
            registry.stop();
        }
    }
}
