/*
 * Base activity that, on creation, wires up the shared services every screen uses and exposes them
 * as public fields for subclasses: settings, theme, activity helper, device store, device registry
 * and IR service. The theme name is read from settings, defaulting to "Dark", and applied before
 * super.onCreate so it is in place when views are built. MainTabbedActivity gets its main theme
 * resource and every other screen gets the regular one. Permission results are routed to whatever
 * PermissionCallback a subclass has set.
 */
package net.lorronix.android.irplus;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import app.mivator.DeviceStore;
import app.common.PermissionCallback;
import app.remote.DeviceRegistry;
import app.remote.UiHelper;
import app.settings.SettingsManager;
import app.theme.ThemeManager;

import net.lorronix.android.irplus.infrared.IrService;
import net.lorronix.android.irplus.infrared.IrServiceCreator;

public abstract class BaseActivity extends AppCompatActivity {
   public SettingsManager settingsManager;
   public DeviceStore storageManager;
   public ActivityHelper activityHelper = null;
   public Map values;
   public ThemeManager themeManager;
   public DeviceRegistry deviceRepository;
   public PermissionCallback permissionCallback;
   public IrService infraredService;

   public BaseActivity() {
      this.values = new HashMap();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Without a callback set, permission results are ignored.
      if(this.permissionCallback == null)
         return;
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         // Only grantResults[0] is checked, so when several permissions are requested the first
         // alone decides between retry and denial.
         this.permissionCallback.onRetry();
      } else
        this.permissionCallback.onPermissionDenied();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Created first because screen orientation and language are applied through it further down.
      this.activityHelper = new ActivityHelper(this);
      this.settingsManager = SettingsManager.getInstance(this);

      this.themeManager = ThemeManager.getInstance();
      String theme = (String) settingsManager.get("THEME_SELECTION", "Dark");
      this.themeManager.setTheme(theme);
      if(this instanceof MainTabbedActivity) {
         this.setTheme(ThemeManager.getInstance().getTheme().mainThemeResId);
      } else {
         this.setTheme(ThemeManager.getInstance().getTheme().themeResId);
      }

      ThemeManager.getInstance().applyStatusBarColor(this.getWindow());
      UiHelper.applyTransparentStatusBar(this);

      this.activityHelper.applyScreenOrientation();
      this.activityHelper.applyLanguage();
      this.storageManager = new DeviceStore(this);
      this.deviceRepository = DeviceRegistry.getInstance();
      this.infraredService = IrServiceCreator.getInstance().getService(this);
      // Called last so setTheme and the setup above run before the superclass creates the window
      // content.
      super.onCreate(savedInstanceState);
   }
}
