/*
 * Runs a sign-up screen: it checks the form fields in order, posts them as a form to the sign-up
 * service on a background task, and on success saves the profile in shared preferences and opens
 * MainActivity. On create it also reads the stored GCM registration id. If that id is the text
 * "null" or unset, it asks Google Play services for a new id, stores it and posts it with the
 * device id to a device registry. Every outcome but server success writes "null" back, so the next
 * launch tries again. The stored language choice picks English or Hindi hints, and with no choice
 * yet a dialog asks for one and saves it. Both network tasks share the activity's preferences and
 * form views, with onPreExecute and onPostExecute on the UI thread around doInBackground.
 */
package com.selnetra.modi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnetra.modi.CommonUtils;
import com.selnetra.modi.OfferUrls;
import com.selnetra.modi.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity {
	TelephonyManager mngr;
	public static String mobilenumber = "";
	public static String city = "Gwalior";
	/**
	 * Day, month and year read by onActivityResult for request code 10; mm is taken as 1-based
	 * there, unlike Calendar months.
	 */
	public static int dd = 0;
	public static int mm = 0;
	public static int yyyy = 0;
	private Button register;
	private Button skip;
	private EditText fullName;
	private EditText email;
	private EditText password;
	private EditText dob;
	private EditText phoneNumber;
	private CheckBox male;
	private CheckBox female;
	private CheckBox termCond;
	Typeface mediumFont, boldFont, blackFont;
	public final String PREFS_NAME = "NarendraModi";
	private SharedPreferences settings;
	private CommonUtils mService;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
	private String MAIN_TAG = "Signup Activity";
	private SimpleDateFormat dateFormatter;

	/**
	 * Language dialog built by setlang; its button listeners dismiss it through this field, which
	 * is set by create before show, so it is assigned before any click arrives.
	 */
	AlertDialog levelDialog = null;
	private DatePickerDialog datePickerDialog;
	
	GoogleCloudMessaging gcmObj;
	/**
	 * Application context used by the GCM background task for the messaging instance, for storing
	 * the id and for its toasts.
	 */
	public static Context applicationContext;
	/**
	 * Filled in by the GCM task on its worker thread, then read in that task's onPostExecute and
	 * by DeviceRegTask; stays empty on a fresh screen when registration fails.
	 */
	String regId = "";

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 6000;

	/**
	 * Preference key for the GCM id; the text "null", also the default when unset, means no
	 * confirmed registration and makes onCreate register again.
	 */
	public static final String REG_ID = "regId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.latest_signup);

		// Formats both picker results as day-month-year with zero padding, e.g. 1 January 1990
		// becomes "01-01-1990".
		dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		register = (Button) findViewById(R.id.btn_update_profile);
		skip = (Button) findViewById(R.id.skip);

		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		
		
		
		fullName = (EditText) findViewById(R.id.et_user_name);
		email = (EditText) findViewById(R.id.et_email);
		password = (EditText) findViewById(R.id.et_pass);
		dob = (EditText) findViewById(R.id.dob);
		// With no input type the keyboard does not open, so the date can only come from the picker
		// shown on focus or click.
		dob.setInputType(InputType.TYPE_NULL);

		male = (CheckBox) findViewById(R.id.male_checkBox);
		female = (CheckBox) findViewById(R.id.female_checkBox);
		termCond = (CheckBox) findViewById(R.id.check_i_wish);

		// Set before the gender listeners are attached, so it fires no callback and male is the
		// starting choice.
		male.setChecked(true);

		boldFont = Typeface.createFromAsset(getAssets(),
				"fonts/MavenPro-Bold.ttf");
		blackFont = Typeface.createFromAsset(getAssets(),
				"fonts/MavenPro-Black.ttf");
		mediumFont = Typeface.createFromAsset(getAssets(),
				"fonts/MavenPro-Medium.ttf");
		fullName.setTypeface(mediumFont);
		email.setTypeface(mediumFont);
		password.setTypeface(mediumFont);
		dob.setTypeface(mediumFont);
		phoneNumber.setTypeface(mediumFont);
		register.setTypeface(boldFont);
		register.setTextSize(20);
		male.setTypeface(boldFont);
		female.setTypeface(boldFont);
		termCond.setTypeface(boldFont);

		// The same preferences file holds the language, the GCM id and, after sign-up, the stored
		// profile.
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		
		applicationContext = getApplicationContext();
		
		
		// The default "null" makes a first launch behave like a failed earlier registration, so
		// both cases call RegisterUser.
		String reg = settings.getString(REG_ID, "null");
		if (reg.equalsIgnoreCase("null")) {
			Log.i("SignupActivity", "registrationId not null");
			RegisterUser();
		}
		
		
		phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Moves the cursor after any text already in the field when it gains focus.
					phoneNumber.setSelection(phoneNumber.getText().length());
				}

			}
		});

		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves without signing up; finish removes this screen so Back from MainActivity
				// does not return to it.
				Intent i = new Intent(SignupActivity.this, MainActivity.class);
				startActivity(i);
				finish();

			}
		});

		dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// datePickerDialog is assigned a few lines below, but this runs only on a
					// later focus event, after onCreate has finished.
					datePickerDialog.show();
				}
			}
		});

		// Opens on 1 January 1990; month 0 is January because DatePicker and Calendar months are
		// 0-based, and onDateSet passes them straight into Calendar.set.
		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						dob.setText(dateFormatter.format(newDate.getTime()));

					}
				}, 1990, 0, 1);
		dob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				datePickerDialog.show();
			}
		});
		termCond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Only swaps the box image to match its state; the checked state itself is
					// what the submit handler reads.
					termCond.setButtonDrawable(getResources().getDrawable(
							R.drawable.check));
				} else {
					termCond.setButtonDrawable(getResources().getDrawable(
							R.drawable.check_off));
				}

			}
		});
		male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Keeps the gender boxes exclusive. Setting female to the opposite fires female's
				// listener once, and that listener sets male to the value it already has, so no
				// further callback fires and exactly one box stays checked. Unchecking male
				// therefore checks female.
				if (isChecked) {
					male.setChecked(isChecked);
					male.setButtonDrawable(R.drawable.verify_checkbox);
					female.setChecked(!isChecked);
					female.setButtonDrawable(R.drawable.verify_checkbox_blank);
				} else {
					male.setChecked(isChecked);
					male.setButtonDrawable(R.drawable.verify_checkbox_blank);
					female.setChecked(!isChecked);
					female.setButtonDrawable(R.drawable.verify_checkbox);
				}
			}
		});
		female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Mirror of the male listener; the bounce into male's listener stops after one
				// step for the same reason.
				if (isChecked) {
					female.setChecked(isChecked);
					female.setButtonDrawable(R.drawable.verify_checkbox);
					male.setChecked(!isChecked);
					male.setButtonDrawable(R.drawable.verify_checkbox_blank);
				} else {
					female.setChecked(isChecked);
					female.setButtonDrawable(R.drawable.verify_checkbox_blank);
					male.setChecked(!isChecked);
					male.setButtonDrawable(R.drawable.verify_checkbox);
				}
			}
		});

		mService = CommonUtils.getInstance();
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// "ns" is the value when no language has been chosen; only then is the selection dialog
		// shown.
		String lang = settings.getString("LANG", "ns");
		if (lang.equals("hnd")) {
			phoneNumber.setHint(R.string.phone_number_hnd);
			fullName.setHint(R.string.user_name_txt_hnd);
			email.setHint(R.string.user_email_txt_hnd);
			password.setHint(R.string.pass_txt_hnd);
			dob.setHint(R.string.dob_hnd);
			register.setText(R.string.reg_txt_hnd);
			skip.setText(R.string.skip_txt_hnd);
		} else if (lang.equals("eng")) {
			phoneNumber.setHint(R.string.phone_number);
			fullName.setHint(R.string.user_name_txt);
			email.setHint(R.string.user_email_txt);
			password.setHint(R.string.pass_txt);
			dob.setHint(R.string.dob);
			register.setText(R.string.reg_txt);
			skip.setText(R.string.skip_txt);
		} else {
			setlang();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on every start, replacing the previous listener, so one handler is active.
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copied to the static field before validation, so it holds the typed text even
				// when a later check rejects the form.
				mobilenumber = phoneNumber.getText().toString();
				// Checks run in this order and stop at the first failure, which shows a toast and
				// moves focus to that field; e.g. a 9-digit phone with an empty email reports only
				// the phone length.
				if (fullName.getText().toString().equals("")) {
					Toast.makeText(SignupActivity.this,
							"Full Name is missing!", Toast.LENGTH_LONG).show();
					fullName.requestFocus();
				} else if (mobilenumber.equals("")) {
					Toast.makeText(SignupActivity.this, "Contact is missing!",
							Toast.LENGTH_LONG).show();
					phoneNumber.requestFocus();
				} else if (phoneNumber.getText().toString().trim().length() < 10) {
					Toast.makeText(SignupActivity.this,
							"Mobile NO Length is too Short!", Toast.LENGTH_LONG)
							.show();
					phoneNumber.requestFocus();
				} else if (email.getText().toString().equals("")) {
					Toast.makeText(SignupActivity.this, "Email is missing!",
							Toast.LENGTH_LONG).show();
					email.requestFocus();
				} else if (!email.getText().toString().matches(emailPattern)
						&& email.getText().toString().length() > 0) {
					email.requestFocus();
					Toast.makeText(SignupActivity.this, "Invalid Email Id",
							Toast.LENGTH_LONG).show();
				} else if (password.getText().toString().equals("")) {
					Toast.makeText(SignupActivity.this, "Password is missing!",
							Toast.LENGTH_LONG).show();
					password.requestFocus();
				} else if (password.getText().toString().trim().length() < 5) {
					Toast.makeText(SignupActivity.this,
							"Password Length is too Short!", Toast.LENGTH_LONG)
							.show();
					password.requestFocus();
				} else if (!termCond.isChecked()) {
					Toast.makeText(SignupActivity.this,
							"Please accept terms and conditions!",
							Toast.LENGTH_LONG).show();
				} else {
					// The request is sent only when a network is connected or connecting;
					// otherwise the form stays as filled in.
					if (isInternetAvailable(SignupActivity.this)) {
						Log.d(MAIN_TAG, "Registering");
						signup();
					} else
						Toast.makeText(SignupActivity.this,
								"No network connection!", Toast.LENGTH_LONG)
								.show();
				}
			}
		});

	}

	/**
	 * Returns true when the active network is connected or still connecting, and false when there
	 * is no active network.
	 */
	public static boolean isInternetAvailable(Context cxt) {
		boolean isAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.i("NetworkStatus :", "Network connection available.");
			isAvailable = true;
		}
		return isAvailable;
	}

	private void signup() {

		Log.d(MAIN_TAG, "Sign-up Clicked");
		// A new task for each submit, since an AsyncTask runs only once; its field initialisers
		// read the form now, on the UI thread.
		SignupTask signup = new SignupTask();
		signup.execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 10:
			Calendar newDate = Calendar.getInstance();
			// mm is 1-based, so 1 is subtracted for Calendar; e.g. dd 5, mm 3, yyyy 1992 shows
			// "05-03-1992".
			newDate.set(yyyy, mm - 1, dd);
			dob.setText(dateFormatter.format(newDate.getTime()));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Stores "eng" for item 0 or "hnd" for item 1 under "LANG" and relabels the form at once, so
	 * the order of lang_arry must match these indexes.
	 */
	void setlang() {
		final CharSequence[] items = getResources().getStringArray(
				R.array.lang_arry);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String lang = settings.getString("LANG", "ns");
		if (lang.equals("hnd")) {
			builder.setTitle(R.string.selectyour_lang_hnd);
		} else if (lang.equals("eng")) {
			builder.setTitle(R.string.selectyour_lang_eng);
		} else {
			builder.setTitle(R.string.selectyour_lang_eng);
		}
		// Cancel closes without saving, so "LANG" stays unset and the dialog returns on the next
		// onCreate.
		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						levelDialog.dismiss();
					}
				});
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("LANG", "eng");
							editor.commit();
							phoneNumber.setHint(R.string.phone_number);
							fullName.setHint(R.string.user_name_txt);
							email.setHint(R.string.user_email_txt);
							password.setHint(R.string.pass_txt);
							dob.setHint(R.string.dob);
							register.setText(R.string.reg_txt);
							skip.setText(R.string.skip_txt);
							break;
						case 1:
							SharedPreferences.Editor editor1 = settings.edit();
							editor1.putString("LANG", "hnd");
							editor1.commit();
							phoneNumber.setHint(R.string.phone_number_hnd);
							fullName.setHint(R.string.user_name_txt_hnd);
							email.setHint(R.string.user_email_txt_hnd);
							password.setHint(R.string.pass_txt_hnd);
							dob.setHint(R.string.dob_hnd);
							register.setText(R.string.reg_txt_hnd);
							skip.setText(R.string.skip_txt_hnd);
							break;
						}
						levelDialog.dismiss();
					}
				}

		);
		levelDialog = builder.create();
		levelDialog.show();
	}
	
	
	/**
	 * Registers only when Play services are usable; otherwise checkPlayServices may show the
	 * platform's resolution dialog, nothing is stored and REG_ID keeps its value.
	 */
	public void RegisterUser() {
		if (checkPlayServices()) {
			registerInBackground();
		} 
	}
	
	private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcmObj == null) {
                        gcmObj = GoogleCloudMessaging
                                .getInstance(applicationContext);
                    }
                    // Blocking network call, hence the worker thread; on IOException regId keeps
                    // its earlier value, empty on a fresh screen, and msg carries the error text.
                    regId = gcmObj
                            .register(OfferUrls.GOOGLE_PROJ_ID);
                    Log.i("---------------", regId);
                    msg = "Registration ID :" + regId;

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Success is judged by regId rather than msg, since msg is non-empty in both
                // outcomes.
                if (!TextUtils.isEmpty(regId)) {
                    storeRegIdinSharedPref(applicationContext, regId);
                    Toast.makeText(
                            applicationContext,
                            "Registered with GCM Server successfully.\n\n"
                                    + msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            applicationContext,
                            "Reg ID Creation Failed.\n\nEither you haven't enabled Internet or GCM server is busy right now. Make sure you enabled Internet and try registering again after some time."
                                    + msg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }
	
	/**
	 * Saves the id before the server has confirmed it; DeviceRegTask then keeps it only on success
	 * and writes "null" otherwise.
	 */
	private void storeRegIdinSharedPref(Context context, String regId) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(REG_ID, regId);
		editor.commit();
		startDeviceRegTask();
	}

	private void startDeviceRegTask() {
		DeviceRegTask signIn = new DeviceRegTask();
		signIn.execute();
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS; recoverable errors also show a dialog tied
	 * to request code 6000.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	// Sends the device IMEI and GCM registration id to the server
	private class DeviceRegTask extends AsyncTask<Integer, String, String> {
		List<NameValuePair> nameValuePairs;
		String responseText;
		/**
		 * Looked up when startDeviceRegTask constructs the task, on the UI thread.
		 */
		TelephonyManager mngr= (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean firstTime = true;
		String msg = "";

		@Override
		protected void onPreExecute() {
			enableDisableUI(false);
			// create a  list of name value pairs that we want to send as
			// parameters
			nameValuePairs = new ArrayList<NameValuePair>();

			Log.i(MAIN_TAG, "Adding request parameters");
			// The request carries a fixed id of "1", the device id as "imei" and the GCM id.
			nameValuePairs.add(new BasicNameValuePair("id", "1"));
			// A device without a device id (a Wi-Fi-only tablet) sends its UUID instead.
			String imei = mngr.getDeviceId();
			nameValuePairs.add(new BasicNameValuePair("imei", imei != null ? imei : CommonUtils.getUniqueDeviceId(SignupActivity.this).toString()));
			nameValuePairs.add(new BasicNameValuePair("reg_id", regId));
			
			Log.d(MAIN_TAG, "NameValue pairs:" + nameValuePairs.toString());
			Log.d(MAIN_TAG, "" + nameValuePairs.toString());

		}

		private void enableDisableUI(boolean bool) {

		}

		@Override
		protected String doInBackground(Integer... urls) {
			
			HttpClient httpclient = new DefaultHttpClient();	
			String url = "https://device-registry.example/offers/register-device.php?";
			Log.d(MAIN_TAG, url);
		    HttpPost httppost = new HttpPost(url);
		    try {
		    	Log.d(MAIN_TAG,
						"header=" + httppost.getHeaders("Content-Type").toString());
				// Sends the pairs form-encoded; the header logged above is read before the entity
				// is set.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
		        // On HTTP 200 the JSON body must hold "status" and "msg": status "1" gives
		        // "success", "0" gives "responseFailure", and other values fall through to return
		        // null. A missing key throws JSONException, which also ends in null.
		        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		        	responseText = EntityUtils.toString(response.getEntity());
		        	Log.d(MAIN_TAG, "response.getEntity():"+ response.getStatusLine());
		        	Log.d(MAIN_TAG, "responseText:getStatusLine : "+ response.getStatusLine());
		        	Log.d(MAIN_TAG, "responseText: "+ responseText);
		        	Log.d(MAIN_TAG, "response.getLastHeader status  "+ response.getLastHeader("status"));
		        	JSONObject jsonObject = new JSONObject(responseText);
		        	Log.d(MAIN_TAG, "jsonObject "+ jsonObject);
		        	String result = jsonObject.get("status").toString();
		        	msg = jsonObject.get("msg").toString();
		        	Log.d(MAIN_TAG, "Response:" + msg);	
		        	if (result.equals("1")) {
		        		Log.d(MAIN_TAG, "result.equals:success");
		        		return "success";
		        	} else if (result.equals("0")) {
		        		Log.d(MAIN_TAG, "result.equals:error");
		        		return "responseFailure";
		        	}
		        	
		        } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
		        	Log.d(MAIN_TAG, "response.getEntity():"+ response.getStatusLine());
		        	Log.d(MAIN_TAG, "responseText:getStatusLine : "+ response.getStatusLine());
		        	Log.d(MAIN_TAG, "responseText: "+ responseText);
		        	Log.d(MAIN_TAG, "response.getLastHeader status  "+ response.getLastHeader("status"));
		            return "failure";
		        } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {	        	
		        	Log.d(MAIN_TAG, "response.getEntity():"+ response.getStatusLine());
		        	Log.d(MAIN_TAG, "responseText:getStatusLine : "+ response.getStatusLine());
		        	Log.d(MAIN_TAG, "responseText: "+ responseText);
		        	Log.d(MAIN_TAG, "response.getLastHeader status  "+ response.getLastHeader("status"));
		            return "invalid request";
		        } else {
		        	// Any other status code only logs and falls through to return null.
		        	Log.d(MAIN_TAG, "response.getEntity():"+ response.getStatusLine());
		        	Log.d(MAIN_TAG, "responseText:getStatusLine : "+ response.getStatusLine());
		        	Log.d(MAIN_TAG, "responseText: "+ responseText);
		        	Log.d(MAIN_TAG, "response.getLastHeader status  "+ response.getLastHeader("status"));
		        }

		    } catch (UnsupportedEncodingException e) {
		    	e.printStackTrace();
		    } catch (ClientProtocolException e) {
		    	e.printStackTrace();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    } catch (JSONException e) {
		    	e.printStackTrace();
			} finally {
				// Runs on every path, including the early returns, to release the client's
				// connections.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			enableDisableUI(true);

			// The == tests match because doInBackground returns these same string literals, which
			// Java interns, so any new result must reuse the exact literal. Every non-success
			// outcome writes "null", which makes the next onCreate register again.
			if (result == "success") {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(REG_ID, regId);
				editor.commit();
			} else if (result == "failure") {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(REG_ID, "null");
				editor.commit();
			} else if (result == "invalid request") {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(REG_ID, "null");
				editor.commit();
			} else {
				// "responseFailure", no answer, or one not understood: registration is tried again next time.
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(REG_ID, "null");
				editor.commit();
			}
		}
	}

	/**
	 * Posts the form to the sign-up service and acts on the outcome.
	 */
	private class SignupTask extends AsyncTask<Integer, String, String> {

		List<NameValuePair> nameValuePairs;
		String responseText;
		/**
		 * First opened on the "GwaliorOffers" file in doInBackground, then replaced in
		 * storeUserInfo by the main preferences before anything is written.
		 */
		private SharedPreferences settings;
		private String PREFERENCE_NAME = "GwaliorOffers";
		boolean firstTime = true;
		/**
		 * These initialisers run when signup() constructs the task, so the request carries the
		 * form as it was at that click, each value trimmed.
		 */
		String fullname = fullName.getText().toString().trim();
		String phone = phoneNumber.getText().toString().trim();
		String passwd = password.getText().toString().trim();
		String emailId = email.getText().toString().trim();
		String DOB = dob.getText().toString().trim();

		/**
		 * Exactly one gender box is checked, as the listeners ensure, so "Female" is sent whenever
		 * male is not checked.
		 */
		String gender = male.isChecked() ? "Male" : "Female";
		/**
		 * Never changed, so "0" is what storeUserInfo saves as the blood group.
		 */
		int bloodGroup = 0;

		@Override
		protected void onPreExecute() {
			register.setText("Registering...");
			// Locks every input and the register button, so the form cannot be edited or submitted
			// again until onPostExecute unlocks it.
			enableDisableUI(false);
			// create a  list of name value pairs that we want to send as
			// parameters
			nameValuePairs = new ArrayList<NameValuePair>();

			Log.i(MAIN_TAG, "Adding request parameters");
			nameValuePairs.add(new BasicNameValuePair("name", fullname));
			nameValuePairs.add(new BasicNameValuePair("email_id", emailId));
			nameValuePairs.add(new BasicNameValuePair("password", passwd));
			nameValuePairs.add(new BasicNameValuePair("mobile", phone));
			nameValuePairs.add(new BasicNameValuePair("dob", DOB));
			nameValuePairs.add(new BasicNameValuePair("gender", gender));
			mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// String concatenation turns a null device id into "modi_null".
			nameValuePairs.add(new BasicNameValuePair("device_id", ("modi_"+mngr.getDeviceId())));
			
			// the pairs hold the password, so only their count is logged
			Log.d(MAIN_TAG, "NameValue pairs:" + nameValuePairs.size());
			Log.d(MAIN_TAG, "" + nameValuePairs.size());

		}

		@Override
		protected String doInBackground(Integer... urls) {

			HttpClient httpclient = new DefaultHttpClient();
			settings = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
			Log.d(MAIN_TAG, OfferUrls.MAIN_URL + OfferUrls.WEB_SERVICE
					+ OfferUrls.SIGNUP_URL);
			HttpPost httppost = new HttpPost(OfferUrls.MAIN_URL
					+ OfferUrls.SIGNUP_URL);
			try {
				Log.d(MAIN_TAG,
						"header=" + httppost.getHeaders("Content-Type").toString());
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// On HTTP 200 the JSON "status" decides: "1" is "success", "0" means the email is
				// already registered, anything else is "responsefailure". Codes 500 and 400 map to
				// their own results; other codes and every caught exception return null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					responseText = EntityUtils.toString(response.getEntity());
					Log.d(MAIN_TAG, "Response:" + responseText);
					JSONObject jsonObject = new JSONObject(responseText);
					String result = jsonObject.get("status").toString();
					if (result.equals("1")) {
						return "success";
					} else if (result.equals("0")) {
						return "duplicate";
					} else {
						return "responsefailure";
					}
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					return "failure";
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					return "invalid request";
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 catch (JSONException e) {
					e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			register.setText(R.string.reg_txt);
			enableDisableUI(true);

			// A null result matches no branch, so only the button text and the enabled state are
			// restored, with no message. The same interned-literal rule as in DeviceRegTask
			// applies here.
			if (result == "success") {
				// Saved as "firsttime" by storeUserInfo.
				firstTime = true;
				storeUserInfo();
				Intent intent = new Intent(SignupActivity.this,
						MainActivity.class);
				// CLEAR_TOP removes activities above an existing MainActivity in the task, and
				// finish removes this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			} else if (result == "failure") {
				Toast.makeText(SignupActivity.this,
						getString(R.string.em_internal_server_error),
						Toast.LENGTH_LONG).show();
			} else if (result == "invalid request") {
				Toast.makeText(SignupActivity.this,
						getString(R.string.em_invalid_request_error),
						Toast.LENGTH_LONG).show();
			} else if (result == "duplicate") {
				Toast.makeText(SignupActivity.this,
						"This email id is already registered. Please login with your email..",
						Toast.LENGTH_LONG).show();
			} else if (result == "responsefailure") {
				Toast.makeText(SignupActivity.this,
						getString(R.string.em_internal_server_error),
						Toast.LENGTH_LONG).show();
			}
		}

		public void storeUserInfo() {
			// Writes to the main preferences file, not the one opened in doInBackground, and
			// replaces the settings field with it.
			settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("SIGNUP_S", true);
			editor.putString("email", emailId);
			// Stores the salted hash rather than the typed password; hashPassword defines the
			// format.
			editor.putString("password", hashPassword(passwd));
			editor.putBoolean("firsttime", firstTime);
			editor.putString("dob", DOB);
			editor.putString("fullname", fullname);
			editor.putString("phone", phone);
			editor.putString("bloodgroup", String.valueOf(bloodGroup));
			editor.commit();
		}

		/** A salted PBKDF2 hash of the password, as Base64 "salt:hash", so that the password itself is not stored. */
		private String hashPassword(String plain) {
			// A new random 16-byte salt on each call, so the same password gives a different
			// string every time. To check a password, split at ":", decode the salt and derive
			// again with 10000 iterations and a 256-bit length.
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			try {
				byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
						.generateSecret(new PBEKeySpec(plain.toCharArray(), salt, 10000, 256)).getEncoded();
				// 16 salt bytes give 24 Base64 characters and the 32 hash bytes give 44, so the
				// stored value is 69 characters with the colon.
				return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
			} catch (GeneralSecurityException e) {
				// An unavailable algorithm becomes an unchecked exception, thrown from
				// onPostExecute on the UI thread before the profile is committed.
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Called with false in onPreExecute and true in onPostExecute, so the form is locked only
		 * while the request runs.
		 */
		public void enableDisableUI(boolean bool) {
			register.setEnabled(bool);
			phoneNumber.setEnabled(bool);
			fullName.setEnabled(bool);
			email.setEnabled(bool);
			password.setEnabled(bool);
			dob.setEnabled(bool);
			male.setEnabled(bool);
			female.setEnabled(bool);
			termCond.setEnabled(bool);
		}
	}
}
