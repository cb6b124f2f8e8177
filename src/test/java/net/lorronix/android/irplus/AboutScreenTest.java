/*
 * Robolectric tests of the About screen's disclaimer row and remove-ads row. Each test starts the
 * main screen, opens About through the menu drawer, and taps one row. setUp resets the fixtures,
 * installs the recording IR emitter and calls Fixtures.store with no devices. The tests then check
 * the dialog that row opens, what DeviceStore holds afterwards, and what a new main screen shows.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.mivator.DeviceStore;
import app.remote.UiHelper;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
    @Before
    public void setUp() {
        Fixtures.reset();
        Fixtures.installIrEmitter();
        Fixtures.store();
    }

    /**
     * Walks the whole flattened view tree and matches the exact text of any TextView.
     */
    private static boolean showsText(View root, String text) {
        for (Object view : UiHelper.flattenViews(root)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Main screen, menu row "About", then the About screen's row. */
    private static AboutActivity openAboutRow(int row) {
        MainTabbedActivity main = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The main screen must start without a dialog; the refusal test relies on this to see the
        // mandatory dialog appear afterwards.
        assertNull(ShadowDialog.getLatestDialog());
        // The position must match the drawer's row order, so reordering the menu changes which
        // screen opens.
        Shadows.shadowOf((ListView) main.findViewById(R.id.menuDrawerListView)).performItemClick(9);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // The About activity is built from the captured intent because Robolectric does not start
        // recorded activities on its own.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The row list is the first child of the content frame, so the About screen's content root
        // must be that ListView.
        ListView list = (ListView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        Shadows.shadowOf(list).performItemClick(row);
        // Idling runs the click's posted work, so the dialog exists before the caller reads it.
        ShadowLooper.idleMainLooper();
        return about;
    }

    @Test
    public void refusingTheDisclaimerStoresItClosesAboutAndTheNextStartAsksAgain() {
        AboutActivity about = openAboutRow(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(showsText(dialog.getWindow().getDecorView(), about.getString(R.string.disclaimer_text)));
        // Tapping the negative button is the refusal path.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal is persisted as false, and About finishes.
        assertFalse(new DeviceStore(RuntimeEnvironment.getApplication()).readDisclaimer());
        assertTrue(about.isFinishing());

        // A new main screen reads the stored refusal and shows the disclaimer again as a mandatory
        // dialog.
        Robolectric.buildActivity(MainTabbedActivity.class).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog mandatory = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(mandatory.isShowing());
        assertTrue(showsText(mandatory.getWindow().getDecorView(), about.getString(R.string.disclaimer_text)));
        // The mandatory form hides the refuse button, so the only way on is to accept.
        assertEquals(View.GONE, mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void removeAdsRefusesATypedKeyStoresNothingAndTheBannerStays() {
        AboutActivity about = openAboutRow(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.licence_input_key)).setText("3-0123456789abcdef");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The error text appears inside the same dialog, which stays open for another try.
        assertTrue(showsText(dialog.getWindow().getDecorView(), about.getString(R.string.licence_key_invalid)));
        assertTrue(dialog.isShowing());
        // Nothing is written, so the stored no-ads value stays null.
        assertNull(new DeviceStore(RuntimeEnvironment.getApplication()).readNoAds());
        // A new main screen still has its ad view.
        assertNotNull(MainScreenMenuTest.adView(MainScreenTest.start()));
    }
}
