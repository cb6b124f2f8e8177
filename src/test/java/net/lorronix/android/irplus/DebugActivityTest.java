/*
 * Checks the debug screen's glob test, which matches the first input as a pattern against the
 * second and third inputs. With "ab*c", "abbbc" matches because the star takes "bb", while "abd"
 * fails at its last character. The two results are joined with "|", giving "true|false".
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    @Before
    public void setUp() {
        // Only the fixtures are reset; no emitter or store is needed for this screen.
        Fixtures.reset();
    }

    @Test
    public void globPatternMatchesOneTextAndNotTheOther() {
        DebugActivity activity = Robolectric.setupActivity(DebugActivity.class);
        ((EditText) activity.findViewById(R.id.debug_input)).setText("ab*c");
        ((EditText) activity.findViewById(R.id.debug_input2)).setText("abbbc");
        ((EditText) activity.findViewById(R.id.debug_input3)).setText("abd");
        activity.findViewById(R.id.debug_execute).performClick();
        assertEquals("true|false", ((TextView) activity.findViewById(R.id.debug_output)).getText().toString());
    }
}
