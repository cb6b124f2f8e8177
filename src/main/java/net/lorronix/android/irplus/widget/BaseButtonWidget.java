/*
 * Draws home-screen widgets that show a grid of remote-control buttons for one device. Each widget
 * id has three stored files: the device name, a slot-to-button map and a settings map. onUpdate
 * reads these files, while pushUpdate takes the maps from the configuration screen directly. Both
 * paths go through bindLayout, which picks the slots for the provider's layout and calls
 * bindButton for each slot. bindButton renders the icon and attaches a click intent that sends the
 * button through WidgetService. onDeleted removes the three files.
 */
package net.lorronix.android.irplus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import app.mivator.DeviceStore;

import app.remote.UiHelper;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.DButton;

import text.TextTruncator;

public abstract class BaseButtonWidget extends AppWidgetProvider {

   /**
    * The layout resource given by the subclass. bindLayout only binds the single, four, six and
    * nine button layouts; any other id leaves the views blank.
    */
   private final int layoutId;

   /**
    * Looks up the button for one slot, renders its icon and wires its click. A slot with no button
    * is left as the layout defines it.
    */
   private static void bindButton(int widgetId, int viewId, String slotKey,
         RemoteViews remoteViews, Context context, String devName,
         Map<String, DButton> buttonMap, Map<String, Object> settingsMap) {
      try {
         DButton button = buttonMap.get(slotKey);
         if (button != null) {
            boolean widgetUseDefaultColor = false;
            boolean useRoundedCorners = false;
            if (settingsMap != null) {
               // These casts unbox directly, so a settings map without these keys throws here and
               // the catch below skips the slot.
               widgetUseDefaultColor = (Boolean) settingsMap.get("WIDGET_SETTING_NO_COLOR");
               useRoundedCorners = (Boolean) settingsMap.get("WIDGET_SETTING_ROUND");
            }
            int alpha = 255;
            if (settingsMap != null) {
               alpha = (int) settingsMap.get("WIDGET_SETTING_ALPHA");
               // Only 1 to 255 is kept. For example, a stored 0 or 300 becomes fully opaque 255,
               // while 128 stays 128.
               if (alpha <= 0 || alpha >= 256) {
                  alpha = 255;
               }
            }
            String label = button.buttonLabel;
            if (settingsMap != null) {
               boolean useShortLabel = (boolean) settingsMap.get("WIDGET_SETTING_SHORT_LABEL");
               if (useShortLabel) {
                  // The short-label option limits the drawn text to 6 characters. The click intent
                  // below still carries the full label.
                  label = TextTruncator.truncate(label, 6);
               }
            }
            Bitmap iconBitmap;
            // In no-colour mode every button is drawn grey with white text, whatever colours the
            // button has.
            if (!widgetUseDefaultColor) {
               iconBitmap =
                     UiHelper.createDefaultIconBitmap(context, label, alpha, useRoundedCorners,
                           button.backgroundColor, button.labelColor);
            }
            else {
               iconBitmap =
                     UiHelper.createDefaultIconBitmap(context, label, alpha, useRoundedCorners,
                           Color.GRAY, Color.WHITE);
            }
            remoteViews.setImageViewBitmap(viewId, iconBitmap);

            // The service finds the device by name and the button by its full label, so renaming
            // either one breaks clicks that were bound earlier.
            Intent btnIntent = new Intent(context, WidgetService.class);
            btnIntent.putExtra("WIDGET_WIDGET_ID", widgetId);
            btnIntent.putExtra("WIDGET_CLICK_DEVICE", devName);
            btnIntent.putExtra("WIDGET_CLICK_BUTTON", button.buttonLabel);
            final PendingIntent clickIntent;
            // From Android O the click starts a foreground service, and WidgetService answers that
            // by calling startForeground. Older versions start a plain service.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
               clickIntent =
                     PendingIntent.getForegroundService(context, btnIntent.hashCode(), btnIntent,
                           PendingIntent.FLAG_MUTABLE);
            }
            else {
               clickIntent =
                     PendingIntent.getService(context, btnIntent.hashCode(), btnIntent,
                           PendingIntent.FLAG_UPDATE_CURRENT);
            }
            remoteViews.setOnClickPendingIntent(viewId, clickIntent);
         }
      }
      catch (Exception ex) {
         // incomplete settings leave this button unbound
      }
   }

   /**
    * Shows the device name above the buttons. The macros device, stored with an empty name, is
    * shown as "[MACROS]".
    */
   private static void bindDeviceLabel(int labelId, RemoteViews remoteViews, String devName,
         Map<String, Object> settingsMap) {
      String label = devName;
      if (label.equals("")) {
         label = "[MACROS]";
      }
      remoteViews.setTextViewText(labelId, label);
      boolean hideLabel = false;
      if (settingsMap != null) {
         hideLabel = (boolean) settingsMap.get("WIDGET_SETTING_HIDE_LABEL");
      }
      if (hideLabel) {
         remoteViews.setViewVisibility(labelId, View.GONE);
      }
   }

   /**
    * Dispatches on the layout id. The "Button N" slot keys must match the tags on the layout's
    * image views, because the configuration preview keys buttonMap by those tags.
    */
   private static void bindLayout(int layoutId, int widgetId, RemoteViews remoteViews,
         Context context, String devName, Map<String, DButton> buttonMap,
         Map<String, Object> settingsMap) {
      if (layoutId == R.layout.widget_single_button) {
         bindDeviceLabel(R.id.widget_single_devicelabel, remoteViews, devName, settingsMap);
         bindButton(widgetId, R.id.button1_widget_single, "Button 1", remoteViews, context, devName,
               buttonMap, settingsMap);
      }
      if (layoutId == R.layout.widget_four_button) {
         bindDeviceLabel(R.id.widget_four_devicelabel, remoteViews, devName, settingsMap);
         bindButton(widgetId, R.id.button1_widget_four, "Button 1", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button2_widget_four, "Button 2", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button3_widget_four, "Button 3", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button4_widget_four, "Button 4", remoteViews, context, devName,
               buttonMap, settingsMap);
      }
      if (layoutId == R.layout.widget_six_button) {
         bindDeviceLabel(R.id.widget_six_devicelabel, remoteViews, devName, settingsMap);
         bindButton(widgetId, R.id.button1_widget_six, "Button 1", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button2_widget_six, "Button 2", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button3_widget_six, "Button 3", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button4_widget_six, "Button 4", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button5_widget_six, "Button 5", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button6_widget_six, "Button 6", remoteViews, context, devName,
               buttonMap, settingsMap);
      }
      if (layoutId == R.layout.widget_nine_button) {
         bindDeviceLabel(R.id.widget_nine_devicelabel, remoteViews, devName, settingsMap);
         bindButton(widgetId, R.id.button1_widget_nine, "Button 1", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button2_widget_nine, "Button 2", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button3_widget_nine, "Button 3", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button4_widget_nine, "Button 4", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button5_widget_nine, "Button 5", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button6_widget_nine, "Button 6", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button7_widget_nine, "Button 7", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button8_widget_nine, "Button 8", remoteViews, context, devName,
               buttonMap, settingsMap);
         bindButton(widgetId, R.id.button9_widget_nine, "Button 9", remoteViews, context, devName,
               buttonMap, settingsMap);
      }
   }

   /**
    * Rebuilds one widget from its three stored files. The files are named after the widget id:
    * plain for the settings, ".dev" for the device and ".btn" for the buttons.
    */
   private void updateWidget(Context context, RemoteViews view, int appWidgetId) {
      DeviceStore storageManager = new DeviceStore(context);
      try {
         String devName = (String) storageManager
               .readObjectFile("widgetPref" + appWidgetId + ".dev");
         @SuppressWarnings("unchecked") Map<String, DButton> buttonMap =
               (Map) storageManager
                     .readObjectFile("widgetPref" + appWidgetId + ".btn");
         // The defaults apply first and the saved map overrides them. ROUND and SHORT_LABEL get no
         // default here, so bindButton depends on the saved map, which the configuration activity
         // always seeds with all five keys.
         Map<String, Object> settingsMap = new HashMap<>();
         settingsMap.put("WIDGET_SETTING_NO_COLOR", false);
         settingsMap.put("WIDGET_SETTING_HIDE_LABEL", false);
         settingsMap.put("WIDGET_SETTING_ALPHA", 255);
         @SuppressWarnings("unchecked") Map<String, Object> loaded =
               (Map) storageManager
                     .readObjectFile("widgetPref" + appWidgetId);
         settingsMap.putAll(loaded);
         // With no stored button map nothing is bound, and onUpdate still pushes the bare layout.
         if (buttonMap != null) {
            bindLayout(layoutId, appWidgetId, view, context, devName, buttonMap, settingsMap);
         }
      }
      catch (Exception ex) {
         // missing or unreadable widget settings leave the widget unbound
      }
   }

   /**
    * Used by the configuration activity right after saving, so the new widget is drawn from the
    * in-memory maps without reading the files back.
    */
   static void pushUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
         int layoutId, String devName, Map<String, DButton> buttonMap,
         Map<String, Object> settingsMap) {
      RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
      bindLayout(layoutId, appWidgetId, views, context, devName, buttonMap,
            settingsMap);
      appWidgetManager.updateAppWidget(appWidgetId, views);
   }

   public BaseButtonWidget(int layoutId) {
      super();
      this.layoutId = layoutId;
   }

   /**
    * Deletes the same three file names that updateWidget reads and that the configuration activity
    * writes.
    */
   @Override
   public void onDeleted(Context context, int[] appWidgetIds) {
      for (int appWidgetId : appWidgetIds) {
         DeviceStore manager = new DeviceStore(context);
         manager.deleteNamedFile("widgetPref" + appWidgetId + ".dev");
         manager.deleteNamedFile("widgetPref" + appWidgetId + ".btn");
         manager.deleteNamedFile("widgetPref" + appWidgetId);
      }
   }

   @Override
   public void onEnabled(Context context) {
      super.onEnabled(context);
   }

   /**
    * Each id gets a fresh RemoteViews, so bindings from an earlier update do not carry over into
    * the new one.
    */
   @Override
   public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      super.onUpdate(context, appWidgetManager, appWidgetIds);

      for (int appWidgetId : appWidgetIds) {
         RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
         updateWidget(context, view, appWidgetId);
         appWidgetManager.updateAppWidget(appWidgetId, view);
      }
   }
}
