/*
 * Drives the timer screen under Robolectric with Radio (ON) and TV (POWER, and MUTE with an empty
 * code) stored. One test adds two timers through the time picker and the button chooser, deletes
 * one and presses OK. It then checks the stored timer, its daily RTC_WAKEUP alarm, and that firing
 * the alarm sends POWER and shows one toast. The other test stores and schedules a timer through
 * TimerStore first. It then checks that deleting its row on the screen cancels the alarm at once
 * and that OK stores an empty list.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import app.mivator.DeviceStore;
import app.remote.DeviceRegistry;

import net.lorronix.android.irplus.entities.Device;

import timer.TimerCommand;
import timer.TimerStore;

/**
 * Menu row 5, the timer screen: a time and a device button make a timer, OK stores the timers and
 * sets their alarms, and the alarm's broadcast sends the button's code.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganiseTimersTest {
    /**
     * Records the patterns the fired alarm sends.
     */
    private Fixtures.IrEmitter emitter;

    @Before
    public void setUp() {
        Fixtures.reset();
        emitter = Fixtures.installIrEmitter();
        Fixtures.store(
                Fixtures.device("Radio", "", Fixtures.button("ON", OrganiseMacrosTest.RADIO_ON)),
                Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO), Fixtures.button("MUTE", "")));
    }

    /** Sets the picker's time, then chooses the device and button in ButtonChooseDialog. */
    private static void addTimer(int hour, int minute, int device, int button) {
        // Expects the time picker to be the latest dialog; confirming it opens the chooser. Each
        // spinner selection is idled so the button spinner is filled for the chosen device before
        // OK.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) chooser.findViewById(R.id.button_choose_device_spinner)).setSelection(device);
        ShadowLooper.idleMainLooper();
        ((Spinner) chooser.findViewById(R.id.button_choose_btn_spinner)).setSelection(button);
        ShadowLooper.idleMainLooper();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles first so the drawer is ready, then builds the timer screen from row 5's started
     * intent; the main activity is left running.
     */
    private static TimerActivity openTimers(MainTabbedActivity main) {
        ShadowLooper.idleMainLooper();
        ListView menu = main.findViewById(R.id.menuDrawerListView);
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        Intent intent = shadowOf(main).getNextStartedActivity();
        TimerActivity timers = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return timers;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void timerIsStoredScheduledAndSendsItsButton() throws Exception {
        MainTabbedActivity main = Robolectric.setupActivity(MainTabbedActivity.class);
        TimerActivity timers = openTimers(main);

        // The screen opened its picker on start; 07:05 with device 1 and button 0 gives TV's
        // POWER, as the stored timer shows.
        addTimer(7, 5, 1, 0);
        // The add action opens the picker again for a second timer, 22:30 on Radio's ON.
        shadowOf(timers).clickMenuItem(R.id.action_bar_add);
        ShadowLooper.idleMainLooper();
        addTimer(22, 30, 0, 0);
        ViewGroup rows = timers.findViewById(R.id.timer_container);
        assertEquals(2, rows.getChildCount());
        ((ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
        // Child 1 inside the second row's first child deletes that row, leaving only the 07:05
        // timer.
        assertEquals(1, rows.getChildCount());

        shadowOf(timers).clickMenuItem(R.id.action_bar_ok);
        assertTrue(timers.isFinishing());
        List stored = (List) new DeviceStore(RuntimeEnvironment.getApplication()).readTimers();
        assertEquals(1, stored.size());
        TimerCommand timer = (TimerCommand) stored.get(0);
        assertEquals(7, timer.hour);
        assertEquals(5, timer.minute);
        assertEquals("TV", timer.device.deviceName);
        assertEquals("POWER", timer.button.buttonLabel);

        // OK sets one repeating alarm per stored timer, once a day and waking the device, at 07:05
        // local time.
        ShadowAlarmManager alarms = alarms();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        // After firing, the loop idles and sleeps, up to 100 rounds of 20 ms, until the pattern
        // arrives.
        alarms.fireAlarm(alarm);
        for (int i = 0; i < 100 && emitter.patterns.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, emitter.patterns.size());
        assertArrayEquals(new int[]{8866, 4420, 546}, emitter.patterns.get(0));
        // Exactly one toast is shown for the fired timer.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void deletingAStoredTimerCancelsItsAlarm() {
        Device tv = Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO));
        Fixtures.store(tv);
        DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());
        // Stores and schedules a timer away from the screen, so the screen opens with a row and an
        // alarm that already exist.
        TimerStore stored = new TimerStore(RuntimeEnvironment.getApplication(), store, DeviceRegistry.getInstance());
        stored.entries.add(new TimerCommand(7, 5, tv, tv.buttons.get(0)));
        stored.save();
        stored.scheduleAlarms();
        assertEquals(1, alarms().getScheduledAlarms().size());

        TimerActivity timers = openTimers(Robolectric.setupActivity(MainTabbedActivity.class));
        // With a timer already stored, the screen opens no time picker.
        assertNull(ShadowDialog.getLatestDialog());
        ViewGroup rows = timers.findViewById(R.id.timer_container);
        ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        // Child 1 inside the only row's first child deletes that row.
        assertEquals(0, rows.getChildCount());
        // Deleting the row cancels its alarm at once, before OK; OK then stores the empty list.
        assertEquals(0, alarms().getScheduledAlarms().size());
        shadowOf(timers).clickMenuItem(R.id.action_bar_ok);
        assertTrue(((List) store.readTimers()).isEmpty());
    }
}
