/*
 * Tests the alarm receiver through Robolectric's shadows. Opening the main screen schedules a
 * repeating wake-up alarm, and firing that alarm posts a notification chosen by a stored counter.
 * While a registration id is stored, no notification is posted. A one-time timer can be set and
 * then cancelled.
 */
package com.selnetra.modi.service_receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnetra.modi.AppTestBase;
import com.selnetra.modi.R;
import com.selnetra.modi.activity.MainActivity;
import com.selnetra.modi.activity.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

public class AlarmTest extends AppTestBase {
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void mainScreenSchedulesRepeatingAlarm() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 5 × 60 × 60 × 1000 = 18,000,000 ms, so the alarm repeats every five hours.
        assertEquals(5 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.getTriggerAtMs());
        // The first trigger must fall on the same calendar day as the test run.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), first.get(Calendar.DAY_OF_YEAR));
        // The fields are joined without zero-padding, so a time of 02:07:10 reads "2:7:10".
        assertEquals("2:7:10", first.get(Calendar.HOUR_OF_DAY) + ":" + first.get(Calendar.MINUTE) + ":" + first.get(Calendar.SECOND));
        assertEquals(123123, shadowOf(alarm.operation).getRequestCode());
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** Fires the repeating alarm with the counter at the given value; checks what the notification says. */
    private Notification fire(int counter, int next, String title, Class<?> opens) throws Exception {
        // Seeds the counter in prefs before scheduling, so the fired broadcast reads this value.
        prefs.edit().putInt("modiAlarm", counter).commit();
        new AlarmManagerBroadcastReceiver().SetAlarm(app);
        shadowOf(am).getNextScheduledAlarm().operation.send();
        idle();
        Notification n = shadowOf(nm).getNotification(0);
        // The notification's layout is a RemoteViews, so it is inflated here to read its title
        // view.
        View view = n.contentView.apply(app, null);
        assertEquals(title, ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(opens.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // A default of -1 makes the check fail when the receiver never wrote the counter back.
        assertEquals(next, prefs.getInt("modiAlarm", -1));
        return n;
    }

    @Test
    public void alarmNotificationFollowsCounter() throws Exception {
        Notification news = fire(0, 1, "Narendra Modi Updated News", MainActivity.class);
        assertEquals("modi_news_show", shadowOf(news.contentIntent).getSavedIntent().getStringExtra("modi_news"));
        // At 19 the counter wraps to 0 and still shows the news notification.
        fire(19, 0, "Narendra Modi Updated News", MainActivity.class);
        // At 13 the counter moves to 14 and the notification opens MoreActivity instead.
        Notification more = fire(13, 14, "Recommended App for you", MoreActivity.class);

        more.contentIntent.send();
        idle();
        // Sending the content intent only records the started activity; that intent then builds
        // the screen.
        Intent tapped = shadowOf(app).getNextStartedActivity();
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class, tapped).setup().get();
        // The first child of android.R.id.content is the view that the activity set as its
        // content.
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.more_text), text.getText().toString());
    }

    @Test
    public void noNotificationWhileRegistered() throws Exception {
        prefs.edit().putString("regId", "abc").commit();
        new AlarmManagerBroadcastReceiver().SetAlarm(app);
        shadowOf(am).getNextScheduledAlarm().operation.send();
        idle();
        // The stored regId alone suppresses the notification; the alarm still fires.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void oneTimeTimerAndCancel() {
        AlarmManagerBroadcastReceiver receiver = new AlarmManagerBroadcastReceiver();
        receiver.setOnetimeTimer(app);
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time is taken from the clock when scheduling, so a five-second margin
        // absorbs elapsed time.
        assertTrue(Math.abs(System.currentTimeMillis() - alarm.getTriggerAtMs()) < 5000);
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("onetime", false));
        receiver.CancelAlarm(app);
        // A null alarm means the cancel removed the one-time alarm.
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }
}
