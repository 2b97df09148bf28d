/*
 * Turns push messages delivered by Google Cloud Messaging into system notifications.
 * onHandleIntent runs on the IntentService worker thread, skips send-error and deleted events,
 * pulls the message, heading, image, type, package and url extras out of a regular message, and
 * passes them to postNotification, which picks the layout and tap action from the numeric type.
 * Branches with an image call ImageDownLoader.downloadBitmap on that worker thread before posting.
 * Posts use NOTIFICATION_ID except an image message whose picture was obtained, which uses id 0,
 * and completeWakefulIntent releases the wake lock GcmBroadcastReceiver took once handling ends.
 */
package com.selnetra.modi;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnetra.modi.activity.MainActivity;

import java.io.UnsupportedEncodingException;

/*
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
@SuppressLint("NewApi")
public class PushClientService extends IntentService {
    /**
     * Most posts reuse this id, so a new notification replaces the one still showing instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Fetched again from the system in each branch before notify is called.
     */
    private NotificationManager mNotificationManager;
    /**
     * getClass().getName() gives the fully qualified class name, used as the log tag.
     */
    private String TAG = getClass().getName();
    /**
     * Values expected in the message's "type" extra, handled in postNotification.
     */
    public static final int TYPE_APP_INSTALL_PROMOTION = 1;
    public static final int TYPE_TXT_MSG = 2;
    public static final int TYPE_IMG_MSG = 3;
    public static final int TYPE_TXT_IMG_MSG = 4;
    public static final int TYPE_OPEN_URL = 5;
    public static final int TYPE_OPEN_SAME_APP = 6;
    public static final int TYPE_OPEN_OTHER_APP = 7;
    public static final int TYPE_OPEN_POPUP = 8;
    
    /**
     * Set to the application context at the start of each onHandleIntent; the TYPE_OPEN_OTHER_APP
     * branch reads it, so postNotification must not run before onHandleIntent.
     */
    Context context;
    NotificationCompat.Builder builder;
    
  
    

    /**
     * IntentService takes the worker thread's name here and handles queued intents one at a time
     * on that thread.
     */
    public PushClientService() {
        super("PushClientService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        context = getApplicationContext();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Just ignore any message
             * types you're not interested in, or that you don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // If it's a regular GCM message, do some work.
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                Log.i(TAG, "extras rx------ " + extras + "  ");
                // Logs every extra with its value and the value's runtime class.
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Log.i(TAG,
                            String.format("%s %s (%s)", key + ",",
                                    value.toString() + ",", value.getClass().getName()));
                }
                String messageReceived = extras.getString("message", "");
                try {
                    // Re-decodes the text as UTF-8: ISO-8859-1 maps each char below 256 back to
                    // one byte, so UTF-8 text that arrived read as Latin-1 regains its multi-byte
                    // characters, e.g. the two chars Ã© become é; chars above 255 become ? bytes
                    // first.
                    messageReceived = new String(messageReceived.getBytes("ISO-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String messageHeading = extras.getString("heading", "");
                String imgUrl = extras.getString("image", "");
                // Kept as text here; postNotification parses it.
                String notificationType = extras.getString("type", "");
                String packageToOpen = extras.getString("package", "");
                String urlToOpen = extras.getString("url", "");
                
                Log.i(TAG, "MSG rx------ " + messageReceived + "  " + imgUrl + "  " + notificationType);
                try {
                    // The notification title is always this fixed text; the message extra supplies
                    // the body.
                    postNotification("Message from PM App", messageReceived, messageHeading, notificationType, imgUrl, packageToOpen, urlToOpen);
                } catch (NumberFormatException e) {
                    // A missing or non-numeric type posts nothing, like an unknown one.
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

   

    /**
     * Text-only notification with an expandable body whose tap opens MainActivity;
     * sendImageNotification falls back to it when no picture was obtained.
     */
    private void sendNotification(String title, String messageReceived) {
        Log.i(TAG, "extras rx------ " + "sendNotification1" + " start");
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setContentTitle(title).setContentText(messageReceived).setColor(Color.WHITE)
                .setLights(Color.GREEN, 5000, 5000)
                .setSmallIcon(R.drawable.namo).setStyle(new NotificationCompat.BigTextStyle().bigText(messageReceived))
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

        mBuilder.setContentIntent(contentIntent);
        // Shares NOTIFICATION_ID with postNotification, so each new one replaces the last.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }
    
    /**
     * type is parsed again in each else-if test. Text that is not an integer throws
     * NumberFormatException at the first test, which onHandleIntent catches; an integer outside 1
     * to 8 matches no branch and posts nothing. Example: type 5 fails the first four tests and
     * takes the TYPE_OPEN_URL branch.
     */
    void postNotification(String title, String message, String messageHeading, String type, String image_url, String packageToOpen, String urlToOpen) {

        if (Integer.parseInt(type) == TYPE_APP_INSTALL_PROMOTION) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            
            Bitmap message_bitmap = null;
            // With no image URL, message_bitmap stays null and is passed to bigPicture as is.
            if (image_url != null && !image_url.equals("")) {
                // The download finishes before the notification is built, so posting waits for it.
                message_bitmap = ImageDownLoader.downloadBitmap(image_url);
            }
                       
            // when is the time displayed on the notification, here one second ahead of now; it
            // does not delay posting.
            long when = System.currentTimeMillis() + 1000;
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            // A market: URI for packageToOpen, so the tap asks an app that handles that scheme to
            // show the package's store page.
            notificationIntent.setData(Uri.parse("market://details?id=" + packageToOpen));
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(title)
            		.setColor(Color.WHITE)
            		.setContentText(message).setSmallIcon(R.drawable.namo)
            		.setLights(Color.GREEN, 5000, 5000)
            		.setWhen(when).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(message_bitmap))
            		.setAutoCancel(true).
            		setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
            
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
        else if (Integer.parseInt(type) == TYPE_TXT_MSG) {

            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // This branch sets no content intent, so a tap opens no activity.
            long when = System.currentTimeMillis() + 2000;
           
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(title)
            		.setColor(Color.WHITE)
            		.setContentText(message).setSmallIcon(R.drawable.namo)
            		.setLights(Color.GREEN, 5000, 5000)
            		.setWhen(when).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            		.setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } else if (Integer.parseInt(type) == TYPE_IMG_MSG) {

            // Types 3 and 4 take the same path; a null or empty image URL posts nothing.
            if (image_url != null && !image_url.equals("")) {
                sendImageNotification(title, message, image_url);
            }
        } else if (Integer.parseInt(type) == TYPE_TXT_IMG_MSG) {
            if (image_url != null && !image_url.equals("")) {
                sendImageNotification(title, message, image_url);
            }
        } else if (Integer.parseInt(type) == TYPE_OPEN_URL) {
            Bitmap message_bitmap = null;
            if (image_url != null && !image_url.equals("")) {
                message_bitmap = ImageDownLoader.downloadBitmap(image_url);
            }
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            	
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse("http://" + urlToOpen));
           
            Log.i("-------------", "urlToOpen=" + urlToOpen);
            long when = System.currentTimeMillis() + 1000;
            // Flags 0: an equal PendingIntent that already exists is reused unchanged; Intent
            // equality includes the data URI, so each distinct url gets its own.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(title)
            .setColor(Color.WHITE)
            .setContentText(message).setSmallIcon(R.drawable.namo)
            .setLights(Color.GREEN, 5000, 5000)
            .setWhen(when).setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(message_bitmap))
            .setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

            
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } else if (Integer.parseInt(type) == TYPE_OPEN_SAME_APP) {

            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            long when = System.currentTimeMillis() + 1000;            
            // With request code 0 and FLAG_UPDATE_CURRENT this shares one PendingIntent with the
            // other MainActivity taps in this class, since Intent equality ignores extras and
            // flags.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(title)
            		.setColor(Color.WHITE)
            		.setContentText(message).setSmallIcon(R.drawable.namo)
            		.setLights(Color.GREEN, 5000, 5000)
            		.setWhen(when).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            		.setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        } 
        
        else if (Integer.parseInt(type) == TYPE_OPEN_OTHER_APP) {

        	mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        	// Reads the context field set by onHandleIntent.
        	PackageManager pm = context.getPackageManager();
        	// getLaunchIntentForPackage returns null when the package is not installed or has no
        	// launch activity; the tap then opens this app.
        	Intent notificationIntent = pm.getLaunchIntentForPackage(packageToOpen);
        	if (notificationIntent == null) {
        		notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        	}
        	long when = System.currentTimeMillis() + 1000;            
        	PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        			notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(title)
        			.setColor(Color.WHITE)
            		.setContentText(message).setSmallIcon(R.drawable.namo)
            		.setLights(Color.GREEN, 5000, 5000)
        			.setWhen(when).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        			.setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

        	mBuilder.setContentIntent(contentIntent);
        	mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        } 
                
        else if (Integer.parseInt(type) == TYPE_OPEN_POPUP) {
            // Popup notifications are not handled.
        }
    }

    /**
     * Posts a BigPictureStyle notification under id 0, apart from NOTIFICATION_ID, so it can sit
     * beside a text notification; when downloadBitmap returns null it falls back to
     * sendNotification, which uses NOTIFICATION_ID.
     */
    private void sendImageNotification(String title, String message, String image_url) {
        Bitmap message_bitmap = null;
        if (image_url != null && !image_url.equals("")) {
            message_bitmap = ImageDownLoader.downloadBitmap(image_url);
        }
        if (message_bitmap == null) {
            sendNotification(title, message);
        } else {

            // Displayed time is five seconds ahead of now.
            long when = System.currentTimeMillis() + 5000;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A null or empty title falls back to the app_name string.
            if (title == null || title.equals("")) {
                title = getApplicationContext().getString(R.string.app_name);
            }

            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(getApplicationContext())
            		.setContentTitle(title).setContentText(message).setContentIntent(contentIntent)
            		.setSmallIcon(R.drawable.namo).setColor(Color.WHITE)
            		.setLights(Color.GREEN, 5000, 5000)
            		.setWhen(when).setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                    .setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message)
                            .bigPicture(message_bitmap)).build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(0, notification);
        }
    }
}
