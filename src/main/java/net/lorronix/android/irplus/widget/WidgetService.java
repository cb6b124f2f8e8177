/*
 * Handles widget button clicks. It finds the device by name and the button by label in the
 * transmitter's registry, sends the button, and shows each error the transmitter collected as a
 * toast. On Android O and later it also briefly enters the foreground, because widget clicks there
 * start it as a foreground service. Pre-O intents go through the work queue to onHandleWork, while
 * newer ones are handled directly in onStartCommand.
 */
package net.lorronix.android.irplus.widget;

import android.content.Intent;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.util.List;

import app.remote.NotificationHelper;

import app.remote.UiHelper;

import net.lorronix.android.irplus.IrTransmitter;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

public class WidgetService extends JobIntentService {

   /**
    * Created once and reused for later clicks while the service lives.
    */
   private IrTransmitter controller;

   @Override protected void onHandleWork(final Intent intent) {
      handleIntent(intent);
   }

   protected void handleIntent(final Intent intent) {
      if (intent == null) {
         return;
      }
      try {
         if (this.controller == null) {
            this.controller = new IrTransmitter(this);
         }
         String devName = intent.getStringExtra("WIDGET_CLICK_DEVICE");
         String buttonName = intent.getStringExtra("WIDGET_CLICK_BUTTON");
         Device d = this.controller.deviceRegistry.findDeviceByName(devName);
         // The label is the full, untruncated label placed in the click intent.
         DButton b = d.getButtonByLabel(buttonName);
         this.controller.sendButton(d, b);

         if (this.controller.hasErrors()) {
            // Draining the errors stops them from being shown again on the next click.
            List<String> errors = this.controller.drainErrors();
            for (String error : errors) {
               UiHelper.showToast(getApplicationContext(), error);
            }
         }
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationHelper
                  .createChannel(getApplicationContext(), "irplus_notification_channel",
                        "irplus");
            NotificationCompat.Builder notificationBuilder =
                  new NotificationCompat.Builder(getApplicationContext(), "irplus_notification_channel")
                        .setSmallIcon(R.drawable.ic_settings_remote_white_24dp).setContentTitle("Widget");
            // A service started with startForegroundService has to call startForeground. The
            // notification is removed again right away because the send has already finished.
            startForeground(1337, notificationBuilder.build());
            stopForeground(true);
         }
      }
      catch (Exception x) {
         // Any failure, such as an unknown device whose lookup gives null, is shown to the user as
         // a toast.
         UiHelper.showToast(getApplicationContext(), x.toString());
      }
   }

   @Override public void onCreate() {
      if (this.controller == null) {
         this.controller = new IrTransmitter(this);
      }
      super.onCreate();
   }

   @Override public int onStartCommand(final Intent intent, final int flags, final int startId) {
      // before O the work queue runs onHandleWork off the main thread and stops the service
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         return super.onStartCommand(intent, flags, startId);
      }
      // From O on the intent is handled here, on the main thread, rather than queued.
      handleIntent(intent);
      return JobIntentService.START_STICKY;
   }
}
