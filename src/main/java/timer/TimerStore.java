/*
 * Loads the stored timer list, gives each timer a broadcast PendingIntent for
 * AlarmBroadcastReceiver, writes the list back through save and sets one daily alarm per timer.
 * The constructor already rebuilds the intents, so a timer read from storage can be cancelled
 * before scheduleAlarms runs, which builds them again with the same request codes.
 */
package timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.mivator.DeviceStore;
import app.remote.DeviceRegistry;

import net.lorronix.android.irplus.timer.AlarmBroadcastReceiver;

/**
 * The stored timers. Each alarm intent carries the timer in a Bundle, as AlarmBroadcastReceiver
 * reads it.
 */
public class TimerStore {
    /**
     * Raw list of TimerCommand objects, cast on every use, so any other element throws
     * ClassCastException.
     */
    public List entries;
    private Context context;
    private DeviceStore store;

    public TimerStore(Context context, DeviceStore store, DeviceRegistry registry) {
        this.context = context;
        this.store = store;
        Object stored = store.readTimers();
        // A null read starts an empty list; any other stored object must be a List.
        this.entries = stored == null ? new ArrayList() : (List) stored;
        // The same intent and request code give back the PendingIntent of an alarm set earlier,
        // so a stored timer can be cancelled too.
        for (Object entry : entries) {
            ((TimerCommand) entry).pendingIntent = createPendingIntent((TimerCommand) entry);
        }
    }

    private PendingIntent createPendingIntent(TimerCommand timer) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TimerCommand.class.getSimpleName(), timer);
        intent.putExtra(Bundle.class.getSimpleName(), bundle);
        // Equal time, device name and label give an equal code and so the same PendingIntent: hour
        // 7, minute 5, device TV, button POWER all hash the text "7:5TVPOWER".
        int requestCode = (timer.hour + ":" + timer.minute + timer.device.deviceName + timer.button.buttonLabel).hashCode();
        // FLAG_UPDATE_CURRENT puts this timer's extras into a matching existing PendingIntent;
        // FLAG_IMMUTABLE states the mutability that recent Android versions require.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void save() {
        store.writeTimers(entries);
    }

    /**
     * Sets a daily alarm for each timer, first at its next hour:minute.
     */
    public void scheduleAlarms() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Object entry : entries) {
            TimerCommand timer = (TimerCommand) entry;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timer.hour);
            calendar.set(Calendar.MINUTE, timer.minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A time not later than now moves to tomorrow: at 14:30, a 09:00 timer first fires at
            // 09:00 the next day.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            timer.pendingIntent = createPendingIntent(timer);
            // RTC_WAKEUP fires on wall-clock time even while the device sleeps, and an equal
            // PendingIntent replaces an alarm set before.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, timer.pendingIntent);
        }
    }
}
