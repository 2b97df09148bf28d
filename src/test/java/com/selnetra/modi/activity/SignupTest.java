/*
 * Exercises SignupActivity's form: the language dialog and stored LANG, the order of validation
 * toasts, the date picker, the check boxes, skip, and registration against BackendStub or servers
 * that reply with a fixed status. open() stores a regId first, and most tests also store LANG so
 * the language dialog stays closed. The server is chosen by overwriting the static
 * OfferUrls.MAIN_URL before registering.
 */
package com.selnetra.modi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selnetra.modi.AppTestBase;
import com.selnetra.modi.OfferUrls;
import com.selnetra.modi.R;

import backend.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends AppTestBase {

    /** Opens the sign-up screen with a GCM registration already stored, so that only the form shows. */
    private SignupActivity open() {
        prefs.edit().putString("regId", "stored").commit();
        return Robolectric.buildActivity(SignupActivity.class).setup().get();
    }

    private static void type(SignupActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void assertTexts(SignupActivity a, int hint, int register) {
        assertEquals(a.getString(hint), ((EditText) a.findViewById(R.id.phoneNumber)).getHint().toString());
        assertEquals(a.getString(register), ((Button) a.findViewById(R.id.btn_update_profile)).getText().toString());
    }

    /**
     * Clearing the preferences leaves LANG unset, so the dialog appears. Item 0 picks English and
     * item 1 picks Hindi.
     */
    private void chooseLanguage(int item, String lang, int hint, int register) {
        prefs.edit().clear().commit();
        SignupActivity a = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no language chosen yet, the dialog title is the English one.
        assertEquals(a.getString(R.string.selectyour_lang_eng), shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(item);
        assertEquals(lang, prefs.getString("LANG", null));
        assertTexts(a, hint, register);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void languageDialogStoresChoiceAndSwitchesTexts() {
        chooseLanguage(1, "hnd", R.string.phone_number_hnd, R.string.reg_txt_hnd);
        chooseLanguage(0, "eng", R.string.phone_number, R.string.reg_txt);
    }

    @Test
    public void storedLanguageSetsTextsWithoutDialog() {
        prefs.edit().putString("LANG", "hnd").commit();
        assertTexts(open(), R.string.phone_number_hnd, R.string.reg_txt_hnd);
        prefs.edit().putString("LANG", "eng").commit();
        assertTexts(open(), R.string.phone_number, R.string.reg_txt);
        // No dialog was shown in this test, so the latest dialog is null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void expectToast(SignupActivity a, String toast) {
        // Each tap shows the toast of the first check that fails, so the fields are filled one at
        // a time to step through the checks in order.
        a.findViewById(R.id.btn_update_profile).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validationMessagesInOrder() {
        prefs.edit().putString("LANG", "eng").commit();
        SignupActivity a = open();
        expectToast(a, "Full Name is missing!");
        type(a, R.id.et_user_name, "Asha Rao");
        expectToast(a, "Contact is missing!");
        type(a, R.id.phoneNumber, "98765");
        // Five digits is too short, while ten digits passes.
        expectToast(a, "Mobile NO Length is too Short!");
        type(a, R.id.phoneNumber, "9876543210");
        expectToast(a, "Email is missing!");
        type(a, R.id.et_email, "asha@mail");
        // An address with no domain suffix is rejected, and the same address ending in .example
        // passes.
        expectToast(a, "Invalid Email Id");
        type(a, R.id.et_email, "asha@mail.example");
        expectToast(a, "Password is missing!");
        type(a, R.id.et_pass, "abcd");
        // Four characters is too short for the password, and five is enough.
        expectToast(a, "Password Length is too Short!");
        type(a, R.id.et_pass, "abcde");
        expectToast(a, "Please accept terms and conditions!");
        ((CheckBox) a.findViewById(R.id.check_i_wish)).setChecked(true);
        // The network is checked last, after the terms box, so removing the active network gives
        // the final toast.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        expectToast(a, "No network connection!");
    }

    @Test
    public void dateOfBirthFromPickerAndFromResult() {
        prefs.edit().putString("LANG", "eng").commit();
        SignupActivity a = open();
        a.findViewById(R.id.dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May, and the field shows day-month-year
        // with zero padding.
        picker.updateDate(2001, 4, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09-05-2001", ((EditText) a.findViewById(R.id.dob)).getText().toString());

        // With request code 10, onActivityResult reads the static dd, mm and yyyy fields and
        // formats them the same way, so 3, 12 and 1985 give 03-12-1985.
        SignupActivity.dd = 3;
        SignupActivity.mm = 12;
        SignupActivity.yyyy = 1985;
        a.onActivityResult(10, 0, null);
        assertEquals("03-12-1985", ((EditText) a.findViewById(R.id.dob)).getText().toString());
    }

    @Test
    public void checkBoxesAndSkip() {
        prefs.edit().putString("LANG", "eng").commit();
        SignupActivity a = open();
        CheckBox male = a.findViewById(R.id.male_checkBox);
        CheckBox female = a.findViewById(R.id.female_checkBox);
        CheckBox terms = a.findViewById(R.id.check_i_wish);
        // Male and female act as a pair: checking one unchecks the other, and their drawables swap
        // between verify_checkbox and verify_checkbox_blank.
        female.performClick();
        assertTrue(female.isChecked());
        assertFalse(male.isChecked());
        assertEquals(R.drawable.verify_checkbox, shadowOf(female.getButtonDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.verify_checkbox_blank, shadowOf(male.getButtonDrawable()).getCreatedFromResId());
        male.performClick();
        assertTrue(male.isChecked());
        assertFalse(female.isChecked());

        // Each click on the terms box switches its drawable between check and check_off.
        terms.performClick();
        assertEquals(R.drawable.check, shadowOf(terms.getButtonDrawable()).getCreatedFromResId());
        terms.performClick();
        assertEquals(R.drawable.check_off, shadowOf(terms.getButtonDrawable()).getCreatedFromResId());

        // Skip opens MainActivity and finishes the sign-up screen.
        a.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Fills the form validly and taps Register. */
    private SignupActivity register(String email) {
        SignupActivity a = open();
        type(a, R.id.et_user_name, "Asha Rao");
        type(a, R.id.phoneNumber, "9876543210");
        type(a, R.id.et_email, email);
        type(a, R.id.et_pass, "secret1");
        // The date is typed straight into the field instead of going through the picker.
        type(a, R.id.dob, "09-05-2001");
        ((CheckBox) a.findViewById(R.id.check_i_wish)).setChecked(true);
        a.findViewById(R.id.btn_update_profile).performClick();
        // The request runs on an AsyncTask run in line, and idle() delivers the posted toast or
        // the start of the next activity.
        idle();
        return a;
    }

    @Test
    public void registerAgainstBackend() throws Exception {
        prefs.edit().putString("LANG", "eng").commit();
        BackendStub backend = new BackendStub(0);
        try {
            // MAIN_URL is static, so this value stays in place for later tests in the same JVM
            // until it is overwritten.
            OfferUrls.MAIN_URL = "http://127.0.0.1:" + backend.port() + "/offers/NewUser/";
            SignupActivity a = register("asha@mail.example");
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // A successful registration stores SIGNUP_S and the profile fields. The password is
            // not kept as the plain text that was typed.
            assertTrue(prefs.getBoolean("SIGNUP_S", false));
            assertEquals("asha@mail.example", prefs.getString("email", null));
            assertEquals("Asha Rao", prefs.getString("fullname", null));
            assertEquals("9876543210", prefs.getString("phone", null));
            assertEquals("09-05-2001", prefs.getString("dob", null));
            assertNotEquals("secret1", prefs.getString("password", "secret1"));

            // Registering the same email again gets the backend's duplicate reply as a toast, and
            // no activity starts.
            a = register("asha@mail.example");
            assertEquals("This email id is already registered. Please login with your email..", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void serverErrorsShowTheirMessages() throws Exception {
        prefs.edit().putString("LANG", "eng").commit();
        // A 500 reply shows em_internal_server_error and a 400 reply shows
        // em_invalid_request_error.
        OfferUrls.MAIN_URL = "http://127.0.0.1:" + serve(0, 500, new byte[0]) + "/";
        register("asha@mail.example");
        assertEquals(app.getString(R.string.em_internal_server_error), ShadowToast.getTextOfLatestToast());
        // The first server must be stopped before serve replaces the server field, because the
        // base class's @After stops only the latest one.
        stopServer();
        OfferUrls.MAIN_URL = "http://127.0.0.1:" + serve(0, 400, new byte[0]) + "/";
        register("asha@mail.example");
        assertEquals(app.getString(R.string.em_invalid_request_error), ShadowToast.getTextOfLatestToast());
    }
}
