/*
 * Declares one operation that takes a Device and returns a Device.
 */
package app.mivator;

import net.lorronix.android.irplus.entities.Device;

/**
 * The Interface DeviceProcessor.
 */
public interface DeviceProcessor {
    public Device processDevice(Device device);
}
