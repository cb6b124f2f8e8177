package net.lorronix.android.irplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.remote.UiHelper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Fixtures.IrEmitter emitter;

    @Before
    public void setUp() {
        Fixtures.reset();
        emitter = Fixtures.installIrEmitter();
    }

    private static View findButton(View root, String label) {
        for (Object view : UiHelper.flattenViews(root)) {
            if (view instanceof android.widget.Button && label.equals(((android.widget.Button) view).getText().toString())) {
                return (View) view;
            }
        }
        return null;
    }

    @Test
    public void pressingAButtonSendsItsCode() throws Exception {
        Fixtures.store(Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO)));
        MainTabbedActivity activity = Robolectric.setupActivity(MainTabbedActivity.class);
        ShadowLooper.idleMainLooper();
        View button = findButton(activity.findViewById(R.id.view_pager), "POWER");
        int[] xy = new int[2];
        button.getLocationOnScreen(xy);
        float x = xy[0] + button.getWidth() / 2f;
        float y = xy[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 50 && emitter.patterns.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, emitter.patterns.size());
        assertEquals(38028, (int) emitter.carriers.get(0));
        assertArrayEquals(new int[]{8866, 4420, 546}, emitter.patterns.get(0));
    }
}
