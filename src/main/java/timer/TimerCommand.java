/*
 * Holds one daily timer and the device and button it fires, in a Serializable form so a list of
 * timers can be stored whole.
 */
package timer;

import android.app.PendingIntent;

import java.io.Serializable;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

/**
 * A daily timer: at hour:minute the button of the device is sent. The PendingIntent of its alarm is
 * kept only in memory, so the alarm can be cancelled.
 */
public class TimerCommand implements Serializable {
    /**
     * Fixed, so the stored form stays readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public int hour;
    public int minute;
    public Device device;
    public DButton button;
    /**
     * Transient, so a deserialized timer has null here until a new PendingIntent is set.
     */
    public transient PendingIntent pendingIntent;

    public TimerCommand(int hour, int minute, Device device, DButton button) {
        this.hour = hour;
        this.minute = minute;
        this.device = device;
        this.button = button;
    }
}
