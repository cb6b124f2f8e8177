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
    /**
     * Uses the same id 45234 as showNotification. Any failure is swallowed.
     */
    public static void cancelNotification(final Context context) {
        try {
            ((NotificationManager)context.getSystemService("notification")).cancel(45234);
        }
        catch (Exception ex) {}
    }

    public static void createChannel(final Context context, final String channelId, final String name) {
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
        // An existing channel is kept as it is. Importance 2 is IMPORTANCE_LOW. Callers must check
        // for API 26 or higher.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, name, 2));
        }
    }

    private static NotificationCompat.Action buildDeviceAction(final Context context, final Device device) {
        final Intent intent = new Intent(context, MainTabbedActivity.class);
        // 536870912 is FLAG_ACTIVITY_SINGLE_TOP.
        intent.setFlags(536870912);
        final Bundle bundle = new Bundle();
        bundle.putSerializable(Device.class.getSimpleName(), device);
        intent.putExtra(Bundle.class.getSimpleName(), bundle);
        // The device hash code is the request code, so each device gets its own PendingIntent.
        // 167772160 is FLAG_UPDATE_CURRENT | FLAG_MUTABLE.
        final PendingIntent activity = PendingIntent.getActivity(context, device.hashCode(), intent, 167772160);
        return new NotificationCompat.Action.Builder(R.drawable.ic_settings_remote_white_24dp, device.deviceName, activity).build();
    }

    private static NotificationCompat.Action buildMenuAction(final Context context) {
        final Intent intent = new Intent(context, MainTabbedActivity.class);
        intent.setFlags(536870912);
        final Bundle bundle = new Bundle();
        bundle.putSerializable(String.class.getSimpleName(), "OPEN_ROOMS_MENU");
        intent.putExtra(Bundle.class.getSimpleName(), bundle);
        // Uses a fixed request code, so there is a single menu PendingIntent. It would be shared
        // with any device whose hash code equals this value.
        return new NotificationCompat.Action.Builder(R.drawable.ic_settings_remote_white_24dp, context.getResources().getString(R.string.hint_more), PendingIntent.getActivity(context, -1112117381, intent, 167772160)).build();
    }

    /**
     * Every exception is swallowed. A null or empty list still posts the notification, just
     * without actions.
     */
    public static void showNotification(final Context context, final List<Device> list) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                createChannel(context, "irplus_notification_channel", "irplus");
            }
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "irplus_notification_channel").setOngoing(true).setSmallIcon(R.drawable.ic_settings_remote_white_24dp).setContentTitle("Quick access");
            if (list != null && !list.isEmpty()) {
                // More than three devices: two device actions plus one that opens the rooms menu
                if (list.size() > 3) {
                    builder.addAction(buildDeviceAction(context, list.get(0)));
                    builder.addAction(buildDeviceAction(context, list.get(1)));
                    builder.addAction(buildMenuAction(context));
                }
                else {
                    if (list.size() == 1) {
                        builder.addAction(buildDeviceAction(context, list.get(0)));
                    }
                    if (list.size() == 2) {
                        builder.addAction(buildDeviceAction(context, list.get(0)));
                        builder.addAction(buildDeviceAction(context, list.get(1)));
                    }
                    if (list.size() == 3) {
                        builder.addAction(buildDeviceAction(context, list.get(0)));
                        builder.addAction(buildDeviceAction(context, list.get(1)));
                        builder.addAction(buildDeviceAction(context, list.get(2)));
                    }
                }
            }
            final Intent intent = new Intent(context, MainTabbedActivity.class);
            // 67108864 is FLAG_ACTIVITY_CLEAR_TOP.
            intent.setFlags(67108864);
            final TaskStackBuilder create = TaskStackBuilder.create(context);
            create.addParentStack(MainTabbedActivity.class);
            create.addNextIntent(intent);
            // Request code 0 with 201326592, which is FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
            builder.setContentIntent(create.getPendingIntent(0, 201326592));
            final NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
            // Cancels any earlier copy before posting under the same id.
            notificationManager.cancel(45234);
            notificationManager.notify(45234, builder.build());
        }
        catch (Exception ex) {}
    }
}
