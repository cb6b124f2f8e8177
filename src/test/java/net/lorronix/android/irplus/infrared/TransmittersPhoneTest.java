/*
 * Checks which built-in transmitter IrServiceCreator picks for a given manufacturer, model, build
 * and release, and what that transmitter receives for the TV fixture code. The platform emitter
 * installed in setUp records every carrier and pattern it gets. The LG and HTC SDK objects are
 * fetched from the chosen service so the test can read what they were handed. Tests call reset on
 * IrServiceCreator before changing Build values and expecting a new pick.
 */
package net.lorronix.android.irplus.infrared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.htc.circontrol.CIRControl;
import com.lge.hardware.IRBlaster.IRBlaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import app.settings.SettingsManager;

import net.lorronix.android.irplus.Fixtures;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * The phone's own transmitters: the platform emitter, the LG and HTC SDKs, and the phones that
 * have none.
 */
@RunWith(RobolectricTestRunner.class)
public class TransmittersPhoneTest {
    /** Fixtures.PRONTO without its leading word and last space, in microseconds (26 µs a cycle). */
    private static final int[] MICROS = {8866, 4420, 546};
    private Application app;
    /**
     * Records carriers and patterns across the whole test. Fixtures.reset within a test does not
     * clear it, so later sends are read at higher indexes.
     */
    private Fixtures.IrEmitter emitter;

    @Before
    public void setUp() {
        Fixtures.reset();
        app = RuntimeEnvironment.getApplication();
        emitter = Fixtures.installIrEmitter();
    }



    private IrService chosen() {
        return IrServiceCreator.getInstance().getService(app);
    }

    /** The choice made on a release before 4.4 (API 19), which Robolectric cannot start. */
    private IrService chosenBeforeKitKat(String manufacturer) {
        // Forces a fresh choice, made while SDK_INT reads 18. The chosen service stays in
        // IrServiceCreator after the value is restored, so the sends that follow still use it.
        IrServiceCreator.getInstance().reset();
        ShadowBuild.setManufacturer(manufacturer);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            return chosen();
        } finally {
            // Restored in finally so the faked release level never reaches later code, even when
            // the choice throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void platformEmitterGetsCarrierAndPattern() {
        assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
        assertTrue(chosen() instanceof ConsumerIrService);
        // Cycle counts of 341, 170 and 21 at 26 µs each give the 8866, 4420 and 546 µs of MICROS.
        assertEquals(38028, (int) emitter.carriers.get(0));
        assertArrayEquals(MICROS, emitter.patterns.get(0));

        // Samsung's carrier option: two 10 ms spaces, each closed by a 1 µs mark, follow the frame
        Fixtures.reset();
        ShadowBuild.setManufacturer("samsung");
        assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
        assertArrayEquals(new int[]{8866, 4420, 546, 10000, 1, 10000, 1}, emitter.patterns.get(1));

        Fixtures.reset();
        ShadowBuild.setManufacturer("Google");
        // Without an emitter the platform service sends nothing: the user gets the no-emitter
        // message and the pattern count stays at 2.
        emitter.present = false;
        assertEquals(Collections.singletonList(app.getString(R.string.error_no_infrared_emitter)), Fixtures.send(app, Fixtures.tv()));
        assertEquals(2, emitter.patterns.size());
    }

    @Test
    public void lgSendsThroughThePlatformOrTheBlaster() {
        ShadowBuild.setManufacturer("LGE");
        ShadowBuild.setModel("LG-D855");
        assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
        assertTrue(chosen() instanceof LgIrService);
        IRBlaster blaster = LgIrService.getBlaster((LgIrService) chosen());
        assertArrayEquals(MICROS, emitter.patterns.get(0));
        // While the platform emitter exists, the LG service sends through it and leaves the
        // blaster untouched.
        assertEquals(null, blaster.lastPattern);

        emitter.present = false;
        assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
        assertEquals(1, emitter.patterns.size());
        assertEquals(38028, blaster.lastFrequency);
        assertArrayEquals(MICROS, blaster.lastPattern);

        // A learned code reads as id:[bytes]. Here 7 is the learned id and the bracketed list
        // becomes the signed bytes 1, -2, 127.
        Device learned = Fixtures.device("Fan", "", Fixtures.button("ON", "7:[1, -2, 127]"));
        learned.format = IRCodeFormat.UEI_LG_LEARNED;
        assertEquals(Collections.emptyList(), Fixtures.send(app, learned));
        assertEquals(7, blaster.lastLearnedId);
        assertArrayEquals(new byte[]{1, -2, 127}, blaster.lastLearnedData);

        // before 4.4 there is no platform manager: the blaster sends
        blaster = LgIrService.getBlaster((LgIrService) chosenBeforeKitKat("LGE"));
        assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
        assertArrayEquals(MICROS, blaster.lastPattern);
    }

    @Test
    public void htcHandsTheFrameToTransmitIRCmd() throws Exception {
        ShadowBuild.setManufacturer("HTC");
        assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
        assertTrue(chosen() instanceof LearnIRService);
        CIRControl control = HTCIRManager.getControl(LearnIRService.getIrManager((LearnIRService) chosen()));
        // sent from a thread of its own through the main looper
        for (int i = 0; i < 100 && control.lastTransmitted == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(38028, control.lastTransmitted.getFrequency());
        // the HTC SDK counts carrier cycles: 0x0155 0x00AA 0x0015
        assertArrayEquals(new int[]{341, 170, 21}, control.lastTransmitted.getFrame());
    }

    @Test
    public void samsungWithoutIrdaAndSonyReportNoEmitter() {
        String noEmitter = app.getString(R.string.error_no_infrared_emitter);
        // On these manufacturers before 4.4 the chosen service finds no emitter, so each send
        // returns the message and the platform emitter records nothing.
        assertTrue(chosenBeforeKitKat("samsung") instanceof SamsungIrService);
        assertEquals(Collections.singletonList(noEmitter), Fixtures.send(app, Fixtures.tv()));
        assertTrue(chosenBeforeKitKat("Sony") instanceof SonyIrService);
        assertEquals(Collections.singletonList(noEmitter), Fixtures.send(app, Fixtures.tv()));
        assertTrue(emitter.patterns.isEmpty());
    }

    @Test
    public void choiceFollowsModelBuildAndPulseSetting() {
        // an LG model not in the list has no LG SDK
        ShadowBuild.setManufacturer("LGE");
        // LG-D855 picks LgIrService in the test above, while this model falls back to the platform
        // service.
        ShadowBuild.setModel("LG-K420");
        assertTrue(chosen() instanceof ConsumerIrService);

        // HTC phones on a custom ROM use the platform emitter
        IrServiceCreator.getInstance().reset();
        ShadowBuild.setManufacturer("HTC");
        String display = Build.DISPLAY;
        // Build.DISPLAY is saved and restored around the check so the fake ROM string doesn't
        // outlive it.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "lineage_m8-userdebug 14");
        try {
            assertTrue(chosen() instanceof ConsumerIrService);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        }

        // FORCE_PULSE_IR_MODE sends the carrier cycles unscaled
        IrServiceCreator.getInstance().reset();
        ShadowBuild.setManufacturer("Google");
        SettingsManager.getInstance(app).put("FORCE_PULSE_IR_MODE", true);
        assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
        // The pattern holds cycle counts instead of µs, for example 341 instead of 8866 for the
        // first mark.
        assertArrayEquals(new int[]{341, 170, 21}, emitter.patterns.get(0));
    }
}
