/*
 * Robolectric tests that hold only in the audio build. setUp asserts the app name equals the audio
 * flavor's, so a wrong build fails at once with a hint. The tests check the audio welcome panel,
 * and that a key press plays the pilot WAV and then the code through AudioTrack with nothing sent
 * to the IR emitter. They also check the file-provider authority used when exporting by email.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import app.common.ProtocolConstants;

import net.lorronix.android.irplus.infrared.IrServiceCreator;
import net.lorronix.android.irplus.infrared.WaveIRService;

/**
 * The audio app, "IR Remote Audio": run in its build, mvn -B test -Dflavor=audio -Dtest=AudioAppTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioAppTest {
    /**
     * The recording IR emitter; the playback test asserts it stays empty.
     */
    private Fixtures.IrEmitter emitter;

    @Before
    public void setUp() {
        Fixtures.reset();
        emitter = Fixtures.installIrEmitter();
        // The message names the build switch needed when this check fails.
        assertEquals("built with -Dflavor=audio", ProtocolConstants.FLAVOR_AUDIO, MainScreenTest.app().getString(R.string.app_name));
    }

    @Test
    public void welcomePanelTellsOfTheAudioTransmitter() {
        Fixtures.store();
        // The welcome panel lives inside the main screen's view pager.
        View pager = MainScreenTest.start().findViewById(R.id.view_pager);
        assertEquals(MainScreenTest.app().getString(R.string.audio_encoder_mode),
                ((TextView) pager.findViewById(R.id.flavor_info_panel_infotext)).getText().toString());
        // Only the audio notice is visible; the no-IR notice is hidden.
        assertEquals(View.VISIBLE, pager.findViewById(R.id.flavor_info_audio).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.flavor_info_noir).getVisibility());
    }

    @Test
    public void aPressPlaysThroughTheAudioJack() throws Exception {
        byte[] pilot;
        try (InputStream in = MainScreenTest.app().getAssets().open("wave/pilot.wav")) {
            // The whole pilot WAV is read so the played bytes can be compared against its exact
            // prefix.
            pilot = in.readAllBytes();
        }
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Every buffer written to any shadowed AudioTrack is appended in write order.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
        // The listener is registered statically, so the finally block must remove it or it would
        // record in later tests.
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            Fixtures.store(Fixtures.tv());
            MainTabbedActivity activity = MainScreenTest.start();
            MainScreenTest.press(activity, "POWER");
            // Waiting for more bytes than the pilot holds ensures that both the pilot and the code
            // have started playing.
            MainScreenTest.waitFor(() -> played.size() > pilot.length);
            assertTrue(IrServiceCreator.getInstance().getService(activity) instanceof WaveIRService);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        // Playback starts with the pilot bytes unchanged.
        assertArrayEquals(pilot, Arrays.copyOf(played.toByteArray(), pilot.length));
        // The press went only to the audio jack, with no pattern sent to the IR emitter.
        assertTrue(emitter.patterns.isEmpty());
    }

    @Test
    public void exportByEmailAttachesThroughTheAudioAppsAuthority() {
        Fixtures.store(Fixtures.tv());
        Uri file = ImportExportTest.emailedFiles(MainScreenTest.start()).get(0);
        // The audio app has its own provider authority, which differs from that of the IR build.
        assertEquals("net.lorronix.android.irpluswave.fileprovider", file.getAuthority());
        assertEquals("TV.irplus", file.getLastPathSegment());
    }
}
