/*
 * Lets the user configure one newly placed button widget. The widget id comes from the launch
 * intent, and the layout is taken from the provider's initialLayout. The user picks a device in
 * the spinner, which builds a grid of that device's IR buttons. Dragging a grid button onto a
 * preview slot stores it in buttonMap under the slot's tag. Checkboxes and the alpha seekbar write
 * into settingsMap and redraw the preview. OK writes the device name and both maps to the files
 * BaseButtonWidget reads, pushes the widget update and returns RESULT_OK.
 */
package net.lorronix.android.irplus.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.dialog.InfoDialog;


import app.remote.ResourceIds;
import app.remote.UiHelper;

import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorronix.android.irplus.BaseActivity;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

import text.TextTruncator;

@SuppressLint("Registered")
public class WidgetConfigurationActivity extends BaseActivity {

   int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
   /**
    * Maps slot tag to DButton. It is cleared whenever another device is selected, because slots
    * may only hold buttons of the current device.
    */
   private Map buttonMap = new HashMap();
   private Map settingsMap = new HashMap();
   /**
    * Inflated for the preview, and passed to pushUpdate so that bindLayout chooses the matching
    * slots.
    */
   int widgetLayout;

   /**
    * Redraws the preview from the live widget state instead of from settingsMap. The listeners
    * keep both in step.
    */
   private void refreshPreview() {
      int labelColor = ThemeManager.getInstance().getTheme().textColor;
      Spinner spinner = (Spinner) findViewById(R.id.widget_cfg_dev_spinner);
      String devName = getSelectedDeviceName(spinner);
      Device dev = this.deviceRepository.findDeviceByName(devName);
      CheckBox showDevLabel = (CheckBox) findViewById(R.id.widget_cfg_show_dev_label_chk);
      // This checkbox's checked state means "hide", matching the WIDGET_SETTING_HIDE_LABEL key its
      // listener writes.
      boolean hideLabel = showDevLabel.isChecked();
      CheckBox noColor = (CheckBox) findViewById(R.id.widget_cfg_no_color_mode);
      boolean widgetNoColor = noColor.isChecked();
      CheckBox shortTexts = (CheckBox) findViewById(R.id.widget_cfg_short_texts);
      boolean shortText = shortTexts.isChecked();
      CheckBox rounded = (CheckBox) findViewById(R.id.widget_cfg_round);
      boolean roundedDisplay = rounded.isChecked();
      SeekBar seekbar = (SeekBar) findViewById(R.id.widget_cfg_alpha_seekbar);
      // The seekbar range is 0 to 255, so its progress is used directly as the icon alpha.
      int previewAlpha = seekbar.getProgress();
      LinearLayout previewLayout = (LinearLayout) findViewById(R.id.widget_cfg_preview_layout);
      previewLayout.removeAllViews();
      int height = UiHelper.dpToPx(80);
      int width = UiHelper.dpToPx(40);
      // The real widget layout is inflated into the preview, so its slot tags and label views are
      // the same ones the widget uses.
      LayoutInflater.from(getApplicationContext()).inflate(widgetLayout, previewLayout);
      ArrayList<View> previewControls = UiHelper.flattenViews(previewLayout);
      for (View v : previewControls) {
         // Every TextView in the inflated layout is treated as the device label.
         if (v instanceof TextView) {
            TextView label = (TextView) v;
            if (hideLabel) {
               label.setVisibility(View.GONE);
            }
            else {
               String labelText = dev.deviceName;
               if (labelText.equals("")) {
                  labelText = "[MACROS]";
               }
               label.setTextColor(labelColor);
               label.setText(labelText);
            }
         }
         if (v instanceof ImageView) {
            ImageView button = (ImageView) v;
            String slotKey = button.getTag().toString();
            // A slot with no assignment is drawn as "?" in grey and white, which is also how
            // no-colour mode draws assigned buttons.
            String labelText = "?";
            int backgroundColor = Color.GRAY;
            int widgetLabelColor = Color.WHITE;
            if (buttonMap.containsKey(slotKey)) {
               DButton b = (DButton) buttonMap.get(slotKey);
               labelText = b.buttonLabel;
               if (shortText) {
                  labelText = TextTruncator.truncate(labelText, 6);
               }
               if (!widgetNoColor) {
                  backgroundColor = b.backgroundColor;
                  widgetLabelColor = b.labelColor;
               }
            }
            button.setImageBitmap(UiHelper.createIconBitmap(this, height, width, labelText,
                  previewAlpha, roundedDisplay, backgroundColor, widgetLabelColor));

            // Every slot accepts drops, so dragging onto a filled slot replaces its button.
            button.setOnDragListener((v1, event) -> handleButtonDrop(v1, event));
         }
      }
   }

   /**
    * The device name is stored empty for the macros entry, which is the form the service looks it
    * up by. The result intent must carry the widget id for the launcher to keep the widget.
    */
   private void saveSettings() {
      Spinner spinner = (Spinner) findViewById(R.id.widget_cfg_dev_spinner);
      String devName = getSelectedDeviceName(spinner);
      Context context = WidgetConfigurationActivity.this;
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      this.storageManager.writeObjectFile(devName, "widgetPref" + this.appWidgetId + ".dev");
      this.storageManager.writeObjectFile(buttonMap, "widgetPref" + this.appWidgetId + ".btn");
      this.storageManager.writeObjectFile(settingsMap, "widgetPref" + this.appWidgetId);
      BaseButtonWidget.pushUpdate(context, appWidgetManager, this.appWidgetId, widgetLayout, devName,
            buttonMap, settingsMap);
      Intent resultValue = new Intent();
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
      setResult(RESULT_OK, resultValue);
      finish();
   }

   /**
    * Turns the display name "[MACROS]" back into the empty stored name, reversing
    * populateDeviceSpinner.
    */
   private String getSelectedDeviceName(Spinner spinner) {
      String devName = (String) spinner.getSelectedItem();
      if (devName.equals("[MACROS]")) {
         devName = "";
      }
      return devName;
   }

   /**
    * The local state is the dragged grid button, whose tag rebuildButtonGrid set to its DButton.
    * Returning true keeps this view receiving events for the whole drag.
    */
   private boolean handleButtonDrop(View v, DragEvent event) {
      if (event.getAction() == DragEvent.ACTION_DROP) {
         View dragged = (View) event.getLocalState();
         DButton buttonModel = (DButton) dragged.getTag();
         buttonMap.put(v.getTag().toString(), buttonModel);
         refreshPreview();
      }
      return true;
   }

   /**
    * These four handlers store the same keys bindButton reads, then redraw the preview.
    */
   private void onNoColorChanged(CompoundButton buttonView, boolean isChecked) {
      settingsMap.put("WIDGET_SETTING_NO_COLOR", isChecked);
      refreshPreview();
   }

   private void onHideLabelChanged(CompoundButton buttonView, boolean isChecked) {
      settingsMap.put("WIDGET_SETTING_HIDE_LABEL", isChecked);
      refreshPreview();
   }

   private void onShortLabelChanged(CompoundButton buttonView, boolean isChecked) {
      settingsMap.put("WIDGET_SETTING_SHORT_LABEL", isChecked);
      refreshPreview();
   }

   private void onRoundChanged(CompoundButton buttonView, boolean isChecked) {
      settingsMap.put("WIDGET_SETTING_ROUND", isChecked);
      refreshPreview();
   }

   /**
    * Lays out the device's buttons that have a non-blank IR code in rows of device.columns units.
    * Each button is weighted 4 * span / columns, so span 2 of 4 columns gives weight 2. A row
    * closes once the used spans reach the column count. For example, with 4 columns and spans 1,
    * 2, 1, the row closes after the third button. With spans 3 then 2, the row closes holding 5
    * units.
    */
   private void rebuildButtonGrid() {
      ScrollView sv = (ScrollView) findViewById(R.id.widget_cfg_scrollview);
      sv.removeAllViews();
      Spinner spinner = (Spinner) findViewById(R.id.widget_cfg_dev_spinner);
      String devName = getSelectedDeviceName(spinner);
      Device device = this.deviceRepository.findDeviceByName(devName);
      LinearLayout listViewFrame = new LinearLayout(this);
      listViewFrame.setOrientation(LinearLayout.VERTICAL);
      listViewFrame.setGravity(Gravity.CENTER_HORIZONTAL);
      LinearLayout currentRow = new LinearLayout(this);
      currentRow.setOrientation(LinearLayout.HORIZONTAL);
      currentRow.setGravity(Gravity.CENTER_HORIZONTAL);
      int availableColumns = device.columns;
      for (DButton button : device.buttons) {
         if (!button.infraredCode.trim().isEmpty()) {
            AppCompatButton btn = new AppCompatButton(this);
            LinearLayout.LayoutParams lp =
                  new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                        4.f * button.span / device.columns);
            btn.setLayoutParams(lp);
            UiHelper.setTextWithIconFont(this, button.buttonLabel, btn);
            btn.setAllCaps(false);
            UiHelper.setButtonTint(btn, button.backgroundColor);
            btn.setTextColor(button.labelColor);
            UiHelper.setDragEnabled(btn, true);
            btn.setTag(button);
            currentRow.addView(btn);
            availableColumns = availableColumns - button.span;
            if (availableColumns <= 0) {
               listViewFrame.addView(currentRow);
               currentRow = new LinearLayout(this);
               currentRow.setOrientation(LinearLayout.HORIZONTAL);
               currentRow.setGravity(Gravity.CENTER_HORIZONTAL);
               availableColumns = device.columns;
            }
         }
      }
      // Adds the last row when it is only partly filled.
      if (currentRow.getChildCount() >= 1) {
         listViewFrame.addView(currentRow);
      }
      sv.addView(listViewFrame);
   }

   /**
    * The empty device name is the macros device, so it is shown as "[MACROS]". The set call only
    * replaces an element, which the for-each loop allows.
    */
   private void populateDeviceSpinner() {
      List<String> devices = this.deviceRepository.getDeviceNames();
      for (String dev : devices) {
         if (dev.equals("")) {
            devices.set(devices.indexOf(dev), "[MACROS]");
         }
      }
      Spinner deviceSpinner = (Spinner) findViewById(R.id.widget_cfg_dev_spinner);
      UiHelper.fillSpinnerFromCollection(this, deviceSpinner, devices);
   }

   @Override public void onCreate(Bundle icicle) {
      Intent launchIntent = getIntent();
      Bundle extras = launchIntent.getExtras();
      if (extras != null) {
         this.appWidgetId =
               extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      }
      // Without a widget id nothing can be saved, so the activity closes.
      if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
         finish();
         // without a widget there is no layout to read; the base class still has to be created
         super.onCreate(icicle);
         return;
      }
      Context context = WidgetConfigurationActivity.this;
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      // The provider's initialLayout decides which of the four layouts is previewed and bound.
      AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(this.appWidgetId);
      this.widgetLayout = providerInfo.initialLayout;
      super.onCreate(icicle);
      // The shared repository may not be loaded yet, for example when the launcher starts this
      // screen first, so it is filled from storage.
      if (this.deviceRepository.getDevices().isEmpty()) {
         this.deviceRepository.setDevices(this.storageManager.readDevices());
      }
      // With no devices the info dialog is shown and no content view is set.
      if (this.deviceRepository.getDevices().isEmpty()) {
         new InfoDialog(this,
               getResources().getString(R.string.widget_text_no_devices), true);
      }
      else {
         // Setting RESULT_CANCELED first means leaving without OK makes the launcher drop the
         // widget.
         setResult(RESULT_CANCELED);
         setContentView(R.layout.widgets_configure);
         // Seeding all five keys guarantees that the saved map contains every setting bindButton
         // unboxes.
         this.settingsMap.put("WIDGET_SETTING_ROUND", false);
         this.settingsMap.put("WIDGET_SETTING_NO_COLOR", false);
         this.settingsMap.put("WIDGET_SETTING_HIDE_LABEL", false);
         this.settingsMap.put("WIDGET_SETTING_SHORT_LABEL", false);
         this.settingsMap.put("WIDGET_SETTING_ALPHA", 255);
         CheckBox noColor = (CheckBox) findViewById(R.id.widget_cfg_no_color_mode);
         noColor.setOnCheckedChangeListener((buttonView, isChecked) -> onNoColorChanged(buttonView, isChecked));
         CheckBox hideLabel = (CheckBox) findViewById(R.id.widget_cfg_show_dev_label_chk);
         hideLabel
               .setOnCheckedChangeListener((buttonView, isChecked) -> onHideLabelChanged(buttonView, isChecked));
         CheckBox shortLabel = (CheckBox) findViewById(R.id.widget_cfg_short_texts);
         shortLabel.setOnCheckedChangeListener(
               (buttonView, isChecked) -> onShortLabelChanged(buttonView, isChecked));
         CheckBox roundGfx = (CheckBox) findViewById(R.id.widget_cfg_round);
         roundGfx.setOnCheckedChangeListener((buttonView, isChecked) -> onRoundChanged(buttonView, isChecked));
         TextView previewAlphaIconText = (TextView) findViewById(R.id.widget_cfg_alpha_image);
         UiHelper.setIconByCodePoint(previewAlphaIconText, ResourceIds.ROBOTO_BUTTON_INVERT_COLORS);
         SeekBar seekBar = (SeekBar) findViewById(R.id.widget_cfg_alpha_seekbar);
         seekBar.setMax(255);
         seekBar.setProgress(255);
         seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
               // Only user changes are stored, so the setProgress(255) call above does not write
               // into the map.
               if (b) {
                  settingsMap.put("WIDGET_SETTING_ALPHA", i);
                  refreshPreview();
               }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
         });
         LinearLayout selector = (LinearLayout) findViewById(R.id.widget_cfg_dev_selector);
         ScrollView sv = (ScrollView) findViewById(R.id.widget_cfg_scrollview);
         sv.setVisibility(View.VISIBLE);
         selector.setVisibility(View.VISIBLE);
         populateDeviceSpinner();
         Spinner spinner = (Spinner) findViewById(R.id.widget_cfg_dev_spinner);
         // Selecting another device rebuilds the grid, then clears the slots before redrawing,
         // since the old assignments point at the other device's buttons.
         spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               rebuildButtonGrid();
               buttonMap.clear();
               refreshPreview();
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {
            }
         });
         // Builds the first grid and preview for the spinner's initial selection.
         rebuildButtonGrid();
         refreshPreview();
      }
   }

   @Override public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.actionbar_ok_help, menu);
      UiHelper.applyMenuIcons(this, menu);
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * OK saves the configuration and finishes; help shows a dialog and stays on the screen.
    */
   @Override public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.action_bar_ok:
            saveSettings();
            return true;
         case R.id.action_bar_help:
            new InfoDialog(this, getResources().getString(R.string.widget_cfg_help), false);
            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }
}
