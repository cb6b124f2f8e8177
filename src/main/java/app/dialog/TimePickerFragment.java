/*
 * Opens the platform time picker preset to the current hour and minute, in 24-hour form when the
 * device setting uses it. When the user sets a time, the hour and minute go into a Bundle under
 * "timerpickerHour" and "timepickerMinute", which reaches the callback tagged "timePickerResult".
 * setCallback must be called before the user confirms.
 */
package app.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {
    DialogResultCallback callback;
    public void setCallback(DialogResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        boolean is24TimeFormat = DateFormat.is24HourFormat(getActivity());

        return new TimePickerDialog(getActivity(), getTheme(), timeSetListener,
                hour, minute, is24TimeFormat);
    }

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            final Message message = new Message();
            Bundle bundle = new Bundle();
            // hourOfDay is 0 to 23 whatever the display format.
            bundle.putInt("timerpickerHour", hourOfDay);
            bundle.putInt("timepickerMinute", minute);
            message.setData(bundle);
            callback.onResult(bundle, "timePickerResult", getDialog());
        }
    };
}
