/*
 * Lists timed button presses and lets the user add or delete them. Adding is a two-step dialog
 * chain through onResult: the time picker's result is held in pickedHour and pickedMinute, then
 * the button chooser's device and button complete a new TimerCommand in the TimerStore. The list
 * panel is rebuilt from the store after every change. Entries change only in memory until OK saves
 * the store, schedules its alarms and leaves, but deleting a timer cancels its alarm at once.
 */
package net.lorronix.android.irplus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import app.dialog.ButtonChooseDialog;
import app.dialog.DialogResultCallback;
import app.dialog.TimePickerFragment;

import app.remote.UiHelper;

import app.theme.ThemeManager;

import java.util.Iterator;
import java.util.Locale;

import timer.TimerCommand;
import timer.TimerStore;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

public class TimerActivity extends BaseActivity implements DialogResultCallback {

    /**
     * Built in onCreate from the storage manager and device repository, before anything reads it.
     */
    private TimerStore timers;
    /**
     * Time chosen in the picker, kept until the button chooser returns and the timer can be built.
     */
    int pickedHour;
    int pickedMinute;
    ButtonChooseDialog buttonChooseDialog;

    /**
     * The alarm is cancelled right away, while the removal reaches storage only when OK saves the
     * store.
     */
    private void deleteTimer(TimerCommand timer, View view) {
        cancelAlarm(timer.pendingIntent);
        this.timers.entries.remove(timer);
        refreshTimerList();
    }

    private void showTimePicker() {
        TimePickerFragment alarmTimePicker = new TimePickerFragment();
        // This activity is the callback, so the picked time comes back through onResult.
        alarmTimePicker.setCallback(this);
        alarmTimePicker.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * A null pendingIntent has nothing to cancel and is skipped.
     */
    public void cancelAlarm(PendingIntent pendingIntent) {
        AlarmManager alarmManager =
                (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Rebuilds one panel per timer: a row with the time and a delete button, then the device name
     * and the button label below it.
     */
    public void refreshTimerList() {
        ViewGroup timerListPanel = (LinearLayout) findViewById(R.id.timer_container);
        timerListPanel.removeAllViews();
        Iterator timerIterator = this.timers.entries.iterator();
        while (timerIterator.hasNext()) {
            TimerCommand timer = (TimerCommand) timerIterator.next();
            LinearLayout timerPanel = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams timerPanelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            timerPanelParams.setMargins(
                    timerPanelParams.leftMargin,
                    timerPanelParams.topMargin,
                    timerPanelParams.rightMargin,
                    UiHelper.dpToPx(10));
            timerPanel.setLayoutParams(timerPanelParams);
            timerPanel.setOrientation(LinearLayout.VERTICAL);
            timerPanel.setGravity(Gravity.CENTER);
            UiHelper.setRoundedBackground(timerPanel, ThemeManager.getInstance().getTheme().panelColor, 4);
            LinearLayout buttonsPanel = new LinearLayout(getApplicationContext());
            buttonsPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
            buttonsPanel.setGravity(Gravity.CENTER);
            // Inflated without a parent, the layout's own params are dropped, so each button gets
            // explicit wrap-content params.
            Button timerTimeButton =
                    (Button) getLayoutInflater().inflate(
                            R.layout.themed_button_nopadding, null);
            timerTimeButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A fixed US locale keeps the digits ASCII. For example, hour 7 and minute 5 show as
            // 07:05 after a glyph from the fontawesome typeface.
            Locale locale = Locale.US;
            timerTimeButton.setText(
                    "\uf017 "
                            + String.format(locale, "%02d", timer.hour)
                            + ":"
                            + String.format(locale, "%02d", timer.minute));
            timerTimeButton.setTypeface(ResourcesCompat.getFont(this, R.font.fontawesome));
            buttonsPanel.addView(timerTimeButton);
            Button timerDeleteButton =
                    (Button) getLayoutInflater().inflate(
                            R.layout.themed_button_nopadding, null);
            timerDeleteButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            timerDeleteButton.setText("\uf014");
            timerDeleteButton.setTypeface(ResourcesCompat.getFont(this, R.font.fontawesome));
            // The lambda captures this iteration's timer, so each delete button removes its own
            // entry.
            timerDeleteButton.setOnClickListener(view -> deleteTimer(timer, view));
            buttonsPanel.addView(timerDeleteButton);
            timerPanel.addView(buttonsPanel);
            Button timerDeviceButton =
                    (Button) getLayoutInflater().inflate(
                            R.layout.themed_button_nopadding, null);
            timerDeviceButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            UiHelper.setTextWithIconFont(this, timer.device.deviceName, timerDeviceButton);
            timerPanel.addView(timerDeviceButton);
            Button timerDButtonButton =
                    (Button) getLayoutInflater().inflate(
                            R.layout.themed_button_nopadding, null);
            timerDButtonButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            UiHelper.setTextWithIconFont(this, timer.button.buttonLabel, timerDButtonButton);
            timerPanel.addView(timerDButtonButton);
            timerListPanel.addView(timerPanel);
        }
    }

    /**
     * Handles both dialog steps, which are told apart by the context string.
     */
    @Override public void onResult(Object result, Object context, DialogInterface dialog) {
        if (context.equals("timePickerResult")) {
            Bundle timePickerResult = (Bundle) result;
            this.pickedHour = timePickerResult.getInt("timerpickerHour");
            this.pickedMinute = timePickerResult.getInt("timepickerMinute");
            // The second step opens only after a time is picked. Its result comes back here as a
            // device and button pair.
            this.buttonChooseDialog.dialog.show();
            this.buttonChooseDialog.setCallback(this);
        }
        if (context.equals("buttonChooseDialogResult")) {
            // Element 0 is the Device and element 1 is the DButton.
            Object[] deviceAndButton = (Object[]) result;
            this.timers.entries.add(
                    new TimerCommand(
                            this.pickedHour,
                            this.pickedMinute,
                            (Device) deviceAndButton[0],
                            (DButton) deviceAndButton[1]));
            refreshTimerList();
        }
    }

    /**
     * The store must exist before refreshTimerList reads it, and setContentView must come first
     * because the list panel is looked up by id. With no timers yet, the picker opens right away
     * to start adding one.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.timers = new TimerStore(this, this.storageManager, this.deviceRepository);
        this.buttonChooseDialog = new ButtonChooseDialog(this);
        setTitle(getResources().getString(R.string.timer));
        setContentView(R.layout.timer_layout);
        refreshTimerList();
        if (this.timers.entries.size() == 0) {
            showTimePicker();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_ok_add, menu);
        UiHelper.applyMenuIcons(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_bar_add) {
            showTimePicker();
            return true;
        } else if (menuItem.getItemId() == R.id.action_bar_ok) {
            // Writes the store and schedules its alarms, then super.onBackPressed leaves the
            // screen.
            this.timers.save();
            this.timers.scheduleAlarms();
            super.onBackPressed();
            return true;
        } else {
            // Other items go to the base class without saving the store.
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
