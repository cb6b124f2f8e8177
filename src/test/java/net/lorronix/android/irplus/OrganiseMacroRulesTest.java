/*
 * Sends one macro straight through an IrTransmitter, with no screen involved. It then checks the
 * pause recorded on each sent entry, the number of patterns emitted and the one error drained
 * afterwards. The macro text mixes case in device names and labels, names a nested macro button,
 * has a numeric and a non-numeric pause, and ends with a device that is not stored, so one call
 * covers all the token rules.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.remote.StoredEntry;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

/**
 * The macro step rules IrTransmitter applies: device and label match ignoring case, macro buttons
 * are not steps, a pause that is not a number falls back to 500 ms, later steps wait 500 ms, and an
 * unknown device ends the macro with an error after sending the steps before it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganiseMacroRulesTest {
    private Fixtures.IrEmitter emitter;

    @Before
    public void setUp() {
        Fixtures.reset();
        emitter = Fixtures.installIrEmitter();
    }

    @Test
    public void macroStepsFollowTheTokenRules() {
        DButton nested = Fixtures.button("MAC", "POWER;");
        nested.isMacro = true;
        Fixtures.store(
                Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO), nested),
                Fixtures.device("Radio", "", Fixtures.button("ON", OrganiseMacrosTest.RADIO_ON)));
        // Three steps are sent: tv's power, then Radio's on and ON. Their pauses are asserted
        // below as 0, 500 and 500, and [Nowhere] stops the macro before its last power.
        DButton macro = Fixtures.button("Evening", "[tv];power;mac;{300};{abc};[RADIO];on;ON;[Nowhere];power;");
        macro.isMacro = true;
        IrTransmitter transmitter = new IrTransmitter(RuntimeEnvironment.getApplication());

        // sendButton returns the entries it sent, and each entry carries the pause that was
        // applied before it.
        List sent = transmitter.sendButton(new Device(), macro);

        List<Integer> pauses = new ArrayList<>();
        for (Object entry : sent) {
            pauses.add(((StoredEntry) entry).pause);
        }
        assertEquals(List.of(0, 500, 500), pauses);
        assertEquals(3, emitter.patterns.size());
        // Exactly one error is drained, the bad-IR-code string, for the unknown device.
        assertEquals(List.of(RuntimeEnvironment.getApplication().getString(R.string.error_bad_ir_code)),
                transmitter.drainErrors());
    }
}
