/*
 * Sends an app-widget update broadcast to each of the four button-widget providers when any
 * broadcast reaches it, because the intent's action is not checked. Each broadcast carries the ids
 * of every widget currently placed for that provider. Each provider's onUpdate then redraws those
 * widgets from their stored files. An exception ends the loop and is only logged.
 */
package net.lorronix.android.irplus.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WidgetBootUpReceiver extends BroadcastReceiver {

   @Override public void onReceive(Context context, Intent intent) {
      try {
         Log.v("WIDGET", "WidgetBootUpReceiver");
         Class[] widgetClasses = new Class[]{
               SingleButtonWidget.class, FourButtonWidget.class, NineButtonWidget.class,
               SixButtonWidget.class
         };
         for (Class widgetClass : widgetClasses) {
            Intent updateWidget = new Intent(context, widgetClass);
            updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The ids are looked up per provider class, so each broadcast only names widgets that
            // belong to the receiving provider.
            int[] ids = AppWidgetManager.getInstance(context)
                  .getAppWidgetIds(new ComponentName(context, widgetClass));
            updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(updateWidget);
         }
      }
      catch (Exception x) {
         Log.e("WIDGET", "Error reloading Widgets");
      }
   }
}
