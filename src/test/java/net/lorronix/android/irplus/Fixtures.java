package net.lorronix.android.irplus;

import org.robolectric.util.ReflectionHelpers;

import app.remote.DeviceRegistry;
import app.settings.SettingsManager;

import net.lorronix.android.irplus.infrared.IrServiceCreator;

/**
 * The app keeps process-wide singletons; each test starts them afresh, as a new process would.
 */
public final class Fixtures {
    public static void reset() {
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        DeviceRegistry.instance = null;
        IrServiceCreator.getInstance().reset();
    }
}
