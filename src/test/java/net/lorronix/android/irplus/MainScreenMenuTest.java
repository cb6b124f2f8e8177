/*
 * Drives the main screen through its menu drawer rows, the quick-access notification, the ad
 * banner slot and a pause-to-resume cycle, then checks what DeviceStore and the tab strip hold.
 * Each test seeds devices with Fixtures.store and builds MainTabbedActivity, either through
 * MainScreenTest.start or an ActivityController when the lifecycle must be stepped by hand. Rows
 * are clicked through clickMenuRow, which idles the main looper so that dialogs and started
 * intents can be inspected. Settings go through the same SettingsManager instance that
 * MainScreenTest.settings returns, so a value put before an activity is built is the one that
 * activity reads.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.ArrayList;
import java.time.Duration;
import java.util.List;

import app.common.ProtocolConstants;
import app.mivator.DeviceStore;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.settings.SettingActivity;

/**
 * The main screen's menu rows, quick-access notification, ad banner and reload on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMenuTest {

    /**
     * Runs before each test, so each one begins from what Fixtures.reset leaves and has an IR
     * emitter installed, as MainScreenTest.setUp also does.
     */
    @Before
    public void setUp() {
        Fixtures.reset();
        Fixtures.installIrEmitter();
    }

    /**
     * Passes the row as both position and id, with no item view. The looper is idled afterwards so
     * that the click handler's posted work, such as a shown dialog or a started activity, has run
     * before the caller looks.
     */
    private static void clickMenuRow(MainTabbedActivity activity, int row) {
        ListView menu = activity.findViewById(R.id.menuDrawerListView);
        menu.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads what DeviceStore has persisted rather than what the screen shows, keeping readDevices'
     * order. Its elements come back untyped, so each is cast to Device.
     */
    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (Object device : new DeviceStore(MainScreenTest.app()).readDevices()) {
            names.add(((Device) device).deviceName);
        }
        return names;
    }

    /**
     * Yields the banner only when the slot and its container are both VISIBLE and the slot holds
     * exactly one child. A hidden or empty slot gives null, which is the no-banner case the
     * fullscreen test asserts.
     */
    static AdView adView(MainTabbedActivity activity) {
        LinearLayout slot = activity.findViewById(R.id.ad_linear_layout);
        boolean shown = slot.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.ad_linear_layout_cnt).getVisibility() == View.VISIBLE;
        return shown && slot.getChildCount() == 1 ? (AdView) slot.getChildAt(0) : null;
    }

    @Test
    public void removeDeviceRowRemovesTheSelectedDeviceOnConfirm() {
        Fixtures.store(Fixtures.device("TV", ""), Fixtures.device("Radio", ""));
        MainTabbedActivity activity = MainScreenTest.start();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 was selected just before this, so row 1 acts on Radio rather than the first
        // device; only TV remaining shows that the selected device was the one removed.
        clickMenuRow(activity, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Storage and tabs are both checked, so a removal that updates only one of them fails.
        assertEquals(List.of("TV"), storedNames());
        assertEquals(List.of("TV"), MainScreenTest.tabTitles(activity));
    }

    @Test
    @Config(shadows = Fixtures.OneLevelAssetList.class)
    public void aDeviceAddedFromTheMenuIsStillShownWhenTheScreenResumesAndTheNotificationListsIt() {
        // Set before the activity is built, so setup posts the notification that the end of the
        // test reads.
        MainScreenTest.settings().put("SHOW_NOTIFICATION_ACCESS", true);
        Fixtures.store(Fixtures.device("Lamp", "Kitchen"));
        ActivityController<MainTabbedActivity> controller = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        MainTabbedActivity activity = controller.get();
        // Picking Kitchen first lets the end check that the room choice survives the trip to
        // AddDeviceActivity and back.
        MainScreenTest.clickRoomsDrawer(activity, "Kitchen", ItemType.ROOM);
        clickMenuRow(activity, 0);
        // Robolectric does not launch started activities, so the recorded intent is kept and used
        // to build the add screen by hand.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // Stopping the main screen while the add screen is in front sets up the restart-and-resume
        // path under test.
        controller.pause().stop();

        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        add.findViewById(R.id.add_device_add).performClick();
        Intent result = Shadows.shadowOf(add).getResultIntent();
        // The added name is not known beforehand, so it is read back from the result the add
        // screen returned.
        String added = result.getStringExtra(ProtocolConstants.EXTRA_DEVICE_NAME);

        // Android hands the result over between onStart and onResume.
        controller.restart();
        // The same intent that was started is handed back, so the result matches the request
        // recorded when AddDeviceActivity was started.
        Shadows.shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Kitchen", activity.getSelectedRoom());
        // The new device follows Lamp in Kitchen's tabs and becomes the selected one; notification
        // action 1 is expected to name it too.
        assertEquals(List.of("Lamp", added), MainScreenTest.tabTitles(activity));
        assertEquals(added, activity.getSelectedDevice().deviceName);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(added, Shadows.shadowOf(manager).getNotification(45234).actions[1].title.toString());
    }

    @Test
    public void menuRowsOpenTheirScreensAndDialogs() {
        Fixtures.store(Fixtures.device("TV", ""));
        MainTabbedActivity activity = MainScreenTest.start();
        // Parallel arrays: clicking rows[i] must start screens[i]. Rows 1, 6 and 7 are left out
        // because they open dialogs.
        int[] rows = {0, 2, 3, 4, 5, 8, 9};
        Class[] screens = {AddDeviceActivity.class, EditLayoutActivity.class, RoomsActivity.class,
                MacroActivity.class, TimerActivity.class, SettingActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            clickMenuRow(activity, rows[i]);
            Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Building each screen from the captured intent and finding it not finishing shows
            // that the intent carries what that screen needs to stay open.
            Activity screen = (Activity) Robolectric.buildActivity(screens[i], intent).setup().get();
            assertFalse(screen.isFinishing());
        }
        // Rows 6 and 7 open dialogs, each told apart by a view id only it contains.
        clickMenuRow(activity, 6);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.import_dev_storage));
        clickMenuRow(activity, 7);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.export_via_file));
    }

    @Test
    public void quickAccessNotificationOpensADeviceOrTheRoomsDrawer() {
        MainScreenTest.settings().put("SHOW_NOTIFICATION_ACCESS", true);
        // Four devices spread over three rooms, with two of them sharing Bedroom.
        Fixtures.store(Fixtures.device("Fan", "Bedroom"), Fixtures.device("Lamp", "Bedroom"),
                Fixtures.device("TV", "Living"), Fixtures.device("Radio", "Kitchen"));
        ActivityController<MainTabbedActivity> controller = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        MainTabbedActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(manager).getNotification(45234);
        assertEquals(3, notification.actions.length);
        assertEquals("Lamp", notification.actions[1].title.toString());
        // Android 12 and later refuse a PendingIntent without a mutability flag.
        assertTrue(Shadows.shadowOf(notification.contentIntent).isImmutable());

        // Handing action 1's saved intent to newIntent works as if the running screen were
        // reopened from the notification; the tabs narrow to Bedroom's devices with Lamp selected.
        controller.newIntent(Shadows.shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Fan", "Lamp"), MainScreenTest.tabTitles(activity));
        assertEquals("Lamp", activity.getSelectedDevice().deviceName);

        DrawerLayout drawer = activity.findViewById(R.id.main_tabbed_activity_container);
        // Checked closed first, so the later check shows that action 2 is what opened the drawer.
        assertFalse(drawer.isDrawerVisible(GravityCompat.END));
        controller.newIntent(Shadows.shadowOf(notification.actions[2].actionIntent).getSavedIntent());
        ShadowLooper.idleMainLooper();
        // Robolectric draws no frames; the drawer slides in as a frame is drawn a second later.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The bitmap is the decor view's own size, so the whole window, drawer included, is drawn
        // in that one frame.
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(drawer.isDrawerVisible(GravityCompat.END));
    }

    @Test
    public void adBannerStaysUnlessALicenceTurnedFullscreenOn() {
        // The fullscreen value is put and written to DeviceStore before Fixtures.reset, and the
        // three checks below still find the banner: this path alone does not remove it.
        MainScreenTest.settings().put("FULLSCREEN_MODE", true);
        new DeviceStore(MainScreenTest.app()).writeSettings(MainScreenTest.settings().getValues());
        Fixtures.reset();
        Fixtures.store(Fixtures.device("TV", ""));
        ActivityController<MainTabbedActivity> controller = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        assertNotNull(adView(controller.get()));
        // Both a full background-to-foreground cycle and a fresh start keep the banner.
        controller.pause().stop().restart().resume();
        assertNotNull(adView(controller.get()));
        assertNotNull(adView(MainScreenTest.start()));

        // What a verified licence does (LicenceDialog): the next start shows no banner.
        MainScreenTest.settings().setFullscreen(true);
        // After setFullscreen, a new start leaves no banner, so adView returns null.
        assertNull(adView(MainScreenTest.start()));
    }

    @Test
    public void returningAfterDevicesChangedReloadsTheTabs() {
        Fixtures.store(Fixtures.device("TV", ""));
        ActivityController<MainTabbedActivity> controller = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        assertEquals(List.of("TV"), MainScreenTest.tabTitles(controller.get()));
        // The activity is stopped while storage is rewritten behind it, as another screen would
        // do.
        controller.pause().stop();

        List<Device> devices = new ArrayList<>();
        devices.add(Fixtures.device("TV", ""));
        devices.add(Fixtures.device("Radio", ""));
        new DeviceStore(MainScreenTest.app()).writeDevices(devices);
        // The reload flag goes with the write; resuming then rebuilds the tabs from storage,
        // giving TV then Radio in stored order.
        MainScreenTest.settings().setReloadPending(true);

        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("TV", "Radio"), MainScreenTest.tabTitles(controller.get()));
    }
}
