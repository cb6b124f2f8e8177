/*
 * Posts and removes one ongoing "Quick access" notification under the fixed id 45234. Its actions
 * reopen MainTabbedActivity with a Bundle extra that names either a device or the rooms menu.
 * Tapping the body starts the activity through its parent task stack. cancelNotification and
 * showNotification drop any exception, so a failure leaves no notification and no error for the
 * caller.
 */
package app.remote;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.List;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.Device;

public abstract class NotificationHelper
 {
    public static void cancelNotification(final Context context) {
        try {
            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(45234);
        }
        catch (Exception ex) {}
    }

    public static void createChannel(final Context context, final String channelId, final String name) {
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is kept as it is. Callers must check for API 26 or higher.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            // Low importance lets the notification appear without sound.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW));
        }
    }

    private static NotificationCompat.Action buildDeviceAction(final Context context, final Device device) {
        final Intent intent = new Intent(context, MainTabbedActivity.class);
        // SINGLE_TOP hands the intent to an activity already on top instead of starting another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final Bundle bundle = new Bundle();
        // The receiver must read the inner Bundle under the key "Bundle" and the device under
        // "Device", which are the simple class names. Device must be Serializable.
        bundle.putSerializable(Device.class.getSimpleName(), device);
        intent.putExtra(Bundle.class.getSimpleName(), bundle);
        // The device hash code is the request code, so each device gets its own PendingIntent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, device.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return new NotificationCompat.Action.Builder(R.drawable.ic_settings_remote_white_24dp, device.deviceName, pendingIntent).build();
    }

    private static NotificationCompat.Action buildMenuAction(final Context context) {
        final Intent intent = new Intent(context, MainTabbedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final Bundle bundle = new Bundle();
        // The marker string is stored under the key "String", which lets the receiver tell it
        // apart from a device request.
        bundle.putSerializable(String.class.getSimpleName(), "OPEN_ROOMS_MENU");
        intent.putExtra(Bundle.class.getSimpleName(), bundle);
        // The fixed request code keeps this PendingIntent apart from the per-device ones.
        return new NotificationCompat.Action.Builder(R.drawable.ic_settings_remote_white_24dp, context.getResources().getString(R.string.hint_more), PendingIntent.getActivity(context, -1112117381, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)).build();
    }

    public static void showNotification(final Context context, final List<Device> devices) {
        // Any exception inside is swallowed, so nothing reaches the caller.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist from API 26 on, and on older versions NotificationCompat ignores
                // the channel id.
                createChannel(context, "irplus_notification_channel", "irplus");
            }
            // Ongoing means the user cannot swipe the notification away.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "irplus_notification_channel").setOngoing(true).setSmallIcon(R.drawable.ic_settings_remote_white_24dp).setContentTitle("Quick access");
            // A null or empty list still posts the notification, just with no actions.
            if (devices != null && !devices.isEmpty()) {
                // More than three devices: two device actions plus one that opens the rooms menu
                if (devices.size() > 3) {
                    // Five devices, for example, give the first two plus a "more" action, so there
                    // are never more than three actions.
                    builder.addAction(buildDeviceAction(context, devices.get(0)));
                    builder.addAction(buildDeviceAction(context, devices.get(1)));
                    builder.addAction(buildMenuAction(context));
                }
                else {
                    if (devices.size() == 1) {
                        builder.addAction(buildDeviceAction(context, devices.get(0)));
                    }
                    if (devices.size() == 2) {
                        builder.addAction(buildDeviceAction(context, devices.get(0)));
                        builder.addAction(buildDeviceAction(context, devices.get(1)));
                    }
                    if (devices.size() == 3) {
                        builder.addAction(buildDeviceAction(context, devices.get(0)));
                        builder.addAction(buildDeviceAction(context, devices.get(1)));
                        builder.addAction(buildDeviceAction(context, devices.get(2)));
                    }
                }
            }
            final Intent intent = new Intent(context, MainTabbedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainTabbedActivity.class);
            stackBuilder.addNextIntent(intent);
            builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling first removes the old notification before the new one is posted under the
            // same id.
            notificationManager.cancel(45234);
            notificationManager.notify(45234, builder.build());
        }
        catch (Exception ex) {}
    }
}
