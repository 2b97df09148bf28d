/*
 * Groups app-wide helpers: a lazily created singleton keeps the alert and progress dialogs it
 * shows, and static methods serialize objects, read the package version, derive a device UUID,
 * convert ints to and from four big-endian bytes, and decode image files. decodeBitmap opens the
 * file twice per attempt, first for bounds and then for pixels, and after an Error moves to the
 * next sampleRate entry. checkNetworkStatus, and __assert when enabled, reach the application
 * through NaredraModi's static accessors, which hold values only after NaredraModi.onCreate has
 * run.
 */
package com.selnetra.modi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.UUID;

public class CommonUtils {
    private AlertDialog alertingDlg;
    /**
     * Set by showProgress; hideProgress dismisses only the dialog from the latest showProgress
     * call.
     */
    private ProgressDialog mConnectionProgressDialog;
    private static CommonUtils instance;
    private static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * Sample sizes tried by decodeBitmap, one per attempt in order; attempt n scales each side
     * down by sampleRate[n], so at most 11 attempts run, the last at 1/128.
     */
    private static int sampleRate[] = { 1, 1, 2, 2, 4, 4, 8, 16, 32, 64, 128 };
    private static int width, height;
    private static boolean assertFunctional = false;
    private static Object monitor = new Object();

    /**
     * synchronized so two threads calling first at the same time cannot each create an instance.
     */
    public static synchronized CommonUtils getInstance() {
        if (instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    public static void setDimention(int width2, int height2) {
        width = width2;
        height = height2;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    /**
     * Uses Java serialization, so obj and all it references must implement Serializable or
     * writeObject throws NotSerializableException.
     */
    public static byte[] getBytes(Object obj) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = new ObjectOutputStream(bos);
        out.writeObject(obj);
        out.flush();
        out.close();
        bos.close();
        return bos.toByteArray();
    }

    /**
     * ComponentName takes its package name from context, so this returns the context package's
     * version name whichever class is passed, or null if the lookup fails.
     */
    public static String getVersionName(Context context, Class<?> cls) {
        String ret = null;
        try {
            ComponentName comp = new ComponentName(context, cls);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            ret = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    public static String getVersionName(Context context) {
        String ret = null;
        try {
            ComponentName comp = new ComponentName(context, CommonUtils.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            ret = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * Returns -1 when the lookup fails, otherwise the versionCode of the context's package.
     */
    public static int getVersionCode(Context context) {
        int ret = -1;
        try {
            ComponentName comp = new ComponentName(context, CommonUtils.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            ret = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * Returns a UUID for the current android device, built from ANDROID_ID,
     * the telephony device ID and the SIM serial number.
     *
     * @param context
     *            The application context.
     * @return A UUID that identifies the device.
     */
    public static UUID getUniqueDeviceId(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // String concatenation turns a null result into the text null, so the hashCode calls below
        // never meet a null reference.
        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The high 64 bits are the ANDROID_ID hash sign-extended to long; the low 64 bits hold the
        // device-ID hash on top and the SIM-serial hash below, masked with 0xffffffffL so a hash
        // such as -1 cannot sign-extend over the device-ID bits.
        return new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
    }

    /**
     * Convert an int to a 4-byte big-endian array.
     */
    public static final byte[] intToByteArray(int value) {
        // Example: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}; each cast keeps only the low eight
        // bits of the shifted value.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    /**
     * Returns a 32-bit int value from a 4-byte big-endian array.
     */
    public static final int byteArrayToInt(byte[] b) {
        // b needs at least four elements; only b[0] keeps its sign, the others are masked to
        // 0..255. Example: {0xFF, 0xFF, 0xFF, 0xFE} gives -16777216 + 16711680 + 65280 + 254 = -2,
        // the inverse of intToByteArray(-2).
        return (b[0] << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
    }

    /**
     * Message display and pause application for debugging issue.
     *
     * @param eval
     * @param tag
     * @param msg
     */
    public static void __assert(boolean eval, String tag, String msg) {
        if (!assertFunctional) {
            return;
        }

        // A failed check logs, prints a stack trace and shows a toast, then blocks the calling
        // thread until something notifies the application object or interrupts the thread.
        if (!eval) {
            Log.d(tag, msg);
            Exception e = new Exception(msg);
            e.printStackTrace();

            Toast.makeText(NaredraModi.getAppContext(), msg, Toast.LENGTH_LONG).show();
            NaredraModi app = NaredraModi.getInstance();
            // wait requires holding the object's monitor, so without this block it throws
            // IllegalMonitorStateException.
            synchronized (app) {
                try {
                    app.wait();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * A positive button with an empty listener still closes the dialog, since AlertDialog
     * dismisses itself on button clicks.
     */
    public void showAlert(Context con, String str) {
        alertingDlg = new AlertDialog.Builder(con).create();
        alertingDlg.setTitle(con.getString(R.string.alert_title));
        alertingDlg.setMessage(str);
        alertingDlg.setButton(AlertDialog.BUTTON_POSITIVE, con.getString(R.string.confirmation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertingDlg.show();
    }

    public void showProgress(String msg, Context con) {
        mConnectionProgressDialog = new ProgressDialog(con);
        mConnectionProgressDialog.setCanceledOnTouchOutside(false);
        mConnectionProgressDialog.setMessage(msg);
        mConnectionProgressDialog.show();
    }

    /**
     * Counts as online only when Wi-Fi or mobile data is connected; other network types, and a
     * null NetworkInfo for a missing radio, count as offline.
     */
    public boolean checkNetworkStatus() {
        ConnectivityManager connManager = (ConnectivityManager) NaredraModi.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifi = mWifi != null && mWifi.isConnected();
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean mobile = mMobile != null && mMobile.isConnected();

        return wifi || mobile;
    }

    public void hideProgress() {
        if (mConnectionProgressDialog != null) {
            mConnectionProgressDialog.dismiss();
        }
    }

    /**
     * Non-static inner class, so creating one needs a CommonUtils instance, as in
     * getInstance().new BitmapInfo().
     */
    public class BitmapInfo {
        public int width;
        public int height;
    }

    /**
     * Decodes a bitmap from a file, retrying with larger sample sizes when
     * decoding runs out of memory.
     *
     * @param filePath
     *            to be decoded.
     * @param info
     *            receives the original dimensions, may be null.
     * @return bitmap.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap decodeBitmap(String filePath, BitmapInfo info) {
        Bitmap b = null;

        FileInputStream in = null;

        int trial = 0;
        boolean outOfMemory = false;

        Log.d(CommonUtils.class.getSimpleName(), "@decodeBitmap PATH = " + filePath);

        do {
            try {
                outOfMemory = false;
                in = new FileInputStream(filePath);

                BitmapFactory.Options o = new BitmapFactory.Options();
                // Bounds pass: decodeStream only fills outWidth and outHeight and returns no
                // bitmap.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, o);
                if (info != null) {
                    info.width = o.outWidth;
                    info.height = o.outHeight;
                }

                int width_tmp = o.outWidth, height_tmp = o.outHeight;

                o.inJustDecodeBounds = false;

                Log.d(CommonUtils.class.getSimpleName(), "Options width: " + width_tmp + " Height: " + height_tmp);

                Log.d(CommonUtils.class.getSimpleName(), "TRIAL " + trial);
                Log.d(CommonUtils.class.getSimpleName(), "Sample Size: " + sampleRate[trial]);
                // Example: trial 2 gives inSampleSize 2, so a 4000 by 3000 image decodes to 2000
                // by 1500.
                o.inSampleSize = sampleRate[trial];
                o.inMutable = true;

                Log.d(CommonUtils.class.getSimpleName(), "From External location");

                // The bounds pass has read from the stream, so the file is reopened for the pixel
                // decode.
                closeInputStream(in);
                in = new FileInputStream(filePath);
                b = BitmapFactory.decodeStream(in, null, o);
                Log.d(CommonUtils.class.getSimpleName(), "bitmap width & Height = " + b.getWidth() + " " + b.getHeight());

                int totalReqMem = b.getRowBytes() * b.getHeight();
                Log.d(CommonUtils.class.getSimpleName(), "Final Request Size: " + totalReqMem + " Available Memory: " + Runtime.getRuntime().freeMemory());

            } catch (Exception e) {
                // An Exception, such as a missing file, leaves outOfMemory false, so the loop ends
                // and b keeps what the last completed decode assigned, null if none.
                Log.d(CommonUtils.class.getSimpleName(), "Exception @decodeBitmap " + e.getMessage());
            } catch (Error e) {
                Log.d(CommonUtils.class.getSimpleName(), "Error @decodeBitmap " + e.getMessage());
                // Only an Error, such as OutOfMemoryError, leads to a retry at the next sample
                // size.
                outOfMemory = true;
                System.gc(); // request for gc
            } finally {
                Log.d(CommonUtils.class.getSimpleName(), "calling to close stream");
                closeInputStream(in);
            }
            // Nothing notifies monitor, so the wait pauses about 200 ms to give the requested
            // collection time before the next attempt.
            if (outOfMemory) {
                try {
                    synchronized (monitor) {
                        // wait for the gc to free memory
                        monitor.wait(200);
                    }
                } catch (Exception e) {
                }
            }
            // The loop stops on success, on an Exception, or once all 11 sample sizes have been
            // tried.
            trial++;
        } while (outOfMemory && (trial < sampleRate.length));
        return b;
    }

    /**
     * Computes the Sample Size.
     */
    private static int computeSampleSize(int source, int target) {
        Log.d(CommonUtils.class.getSimpleName(), "@computeSampleSize source: " + source + " target " + target);
        // Doubling stops once source / (2 * sample) no longer exceeds target. Example: source
        // 1000, target 200 checks 500, 250 and 125, and returns 4.
        int sample = 1;

        while (((source / (sample << 1)) > target)) {
            Log.d(CommonUtils.class.getSimpleName(), "sample " + sample);
            sample <<= 1;
        }

        return sample;
    }

    /**
     * Utility methods to close stream.
     *
     * @param stream
     */
    public static void closeInputStream(InputStream stream) {
        // Null is ignored and an IOException from close is logged rather than thrown, so these
        // helpers fit in finally blocks.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.d(CommonUtils.class.getSimpleName(), "Exception while closing Input Stream");
            }
        }
    }

    public static void closeOutputStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.d(CommonUtils.class.getSimpleName(), "Exception while closing Output Stream");
            }
        }
    }

}
