/*
 * Receives a scheduled broadcast whose bundle extra holds a serialized timer command, creates the
 * IR transmitter on first use, and sends the command's device button on a new background thread. A
 * toast is shown once that thread is started, or when unpacking the extras throws.
 */
package net.lorronix.android.irplus.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.remote.UiHelper;

import timer.TimerCommand;

import net.lorronix.android.irplus.IrTransmitter;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

   IrTransmitter controller;

   @Override public void onReceive(Context context, Intent intent) {
      try {
         // The bundle and the command inside it are looked up by their class simple names, so the
         // sender must store them under those same keys.
         Bundle b = intent.getBundleExtra(Bundle.class.getSimpleName());
         final TimerCommand timerCommand =
               (TimerCommand) b.getSerializable(TimerCommand.class.getSimpleName());
         if (this.controller == null) {
            this.controller = new IrTransmitter(context);
         }
         new Thread() {
            @Override public void run() {
               controller.sendButton(timerCommand.device, timerCommand.button);
            }
         }.start();
         UiHelper.showIconToast(context, "");
      }
      catch (Exception ex) {
         UiHelper.showIconToast(context, "");
      }
   }
}
