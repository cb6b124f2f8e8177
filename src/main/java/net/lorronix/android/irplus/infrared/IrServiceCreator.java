/*
 * Chooses which IrService implementation the app uses and keeps it in a process-wide singleton.
 * getService returns the cached service if there is one. Otherwise it tries, in order, a matching
 * USB emitter, the app flavor from the app_name resource, an LG model list, a per-manufacturer
 * choice below KitKat, and finally ConsumerIrService configured by API level, manufacturer,
 * firmware and the FORCE_PULSE_IR_MODE setting. The first match is cached, so changes in hardware
 * or settings only apply after reset or setService.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import app.common.ProtocolConstants;
import app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.R;

public class IrServiceCreator {
    private static IrServiceCreator instance = new IrServiceCreator();
    private IrService service;

    public static IrServiceCreator getInstance() {
        return instance;
    }

    public IrService getService(Context context) {
        if (this.service != null) {
            return this.service;
        }
        int apiLevel = Build.VERSION.SDK_INT;
        String release = Build.VERSION.RELEASE;
        String buildDis = Build.DISPLAY;
        String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
        String model = Build.MODEL.toUpperCase(Locale.ENGLISH);

        // a connected USB IR emitter takes precedence over everything else
        Iterator<UsbDevice> i = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList().values().iterator();
        while (i.hasNext()) {
            UsbDevice device = i.next();
            boolean proceed = false;
            // These are the vendor/product pairs UsbIrService looks for, written in decimal (4292
            // = 0x10C4, 1118 = 0x45E, 33896 = 0x8468).
            if (device.getVendorId() == 4292 && device.getProductId() == 33896) {
                proceed = true;
            }
            if (device.getVendorId() == 1118 && device.getProductId() == 33896) {
                proceed = true;
            }
            if (proceed) {
                this.service = new UsbIrService(context);
                return this.service;
            }
        }

        if (context.getResources().getString(R.string.app_name).equals(ProtocolConstants.FLAVOR_AUDIO)) {
            this.service = new WaveIRService(context);
            return this.service;
        }
        if (context.getResources().getString(R.string.app_name).equals(ProtocolConstants.FLAVOR_NETWORK)) {
            final String configuredBluetoothIrBdAddress = (String) SettingsManager.getInstance(context).get("BLUETOOTH_IR_BD_ADDR", "00:00:00:00:00:00");
            if (!configuredBluetoothIrBdAddress.equals("00:00:00:00:00:00")) {
                Log.d("IRServiceCreator", "BluetoothIRService initialized");
                this.service = new BluetoothIRService(context);
            } else {
                Log.d("IRServiceCreator", "HTTPIRService initialized");
                this.service = new HttpIRService(context);
            }
            return this.service;
        }

        if (manufacturer.equalsIgnoreCase("LGE")) {
            // Substring match: a model such as LG-D855 contains D855 and gets LgIrService.
            for (Object modelToFind : LgIrService.getLgModels()) {
                if (model.toUpperCase().contains((String) modelToFind)) {
                    this.service = new LgIrService(context);
                    return this.service;
                }
            }
        }

        // The checks below do not return early, so a later manufacturer match overrides an earlier
        // one; WaveIRService stays when none matches.
        if (apiLevel < Build.VERSION_CODES.KITKAT) {
            this.service = new WaveIRService(context);
            if (manufacturer.contains("SAMSUNG")) {
                this.service = new SamsungIrService(context);
            }
            if (manufacturer.contains("HTC")) {
                this.service = new HTCIRService(context);
            }
            if (manufacturer.contains("SONY")) {
                this.service = new SonyIrService(context);
            }
            return this.service;
        }

        // Most branches pass !fpir as the scaling flag, so forcing pulse mode turns timing scaling
        // off.
        boolean fpir = (Boolean) SettingsManager.getInstance(context).get("FORCE_PULSE_IR_MODE", Boolean.FALSE);
        try {
            if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                if (manufacturer.contains("HTC")) {
                    if (!buildDis.startsWith("cm_") && !buildDis.startsWith("lineage_")) {
                        this.service = new LearnIRService(context);
                    } else {
                        this.service = new ConsumerIrService(context, !fpir);
                    }
                    return this.service;
                }
                if (manufacturer.contains("SAMSUNG")) {
                    this.service = new ConsumerIrService(context, !fpir, true);
                    return this.service;
                }
                this.service = new ConsumerIrService(context, !fpir);
                return this.service;
            }
            // digit after the last dot of the release string
            int osVerMajor = Integer.parseInt(
                    String.valueOf(release.charAt(release.lastIndexOf(".") + 1))
            );
            List otherFirmwares = new ArrayList();
            otherFirmwares.add("G900FXXU1");
            otherFirmwares.add("I9195XXUC");
            Iterator it = otherFirmwares.iterator();
            // The trailer stays on unless Build.DISPLAY contains one of the listed firmware ids.
            boolean useCarrier = true;
            while (it.hasNext()) {
                if (Build.DISPLAY.contains((String) it.next())) {
                    useCarrier = false;
                }
            }
            // osVerMajor is the single character after the last dot of the release string: "4.4.2"
            // gives 2, so TCT gets the plain service, and "4.4.4" gives 4. A release ending in a
            // dot or a non-digit throws and reaches the catch.
            if (manufacturer.contains("TCT") && osVerMajor < 3) {
                this.service = new ConsumerIrService(context, !fpir);
                return this.service;
            }
            if (manufacturer.contains("LENOVO")) {
                this.service = new ConsumerIrService(context, !fpir);
                return this.service;
            }
            if (osVerMajor >= 3) {
                this.service = new ConsumerIrService(context, !fpir, useCarrier);
                return this.service;
            }
            // Only here does scaling follow fpir directly, so for releases whose last digit is
            // below 3 it is on only when pulse mode is forced.
            this.service = new ConsumerIrService(context, fpir, useCarrier);
            return this.service;
        } catch (Exception e) {
            // Any exception above, such as a release parse failure, falls back to the plain
            // ConsumerIrService.
            this.service = new ConsumerIrService(context, !fpir);
            return this.service;
        }
    }

    /**
     * Replaces the cached service, so the next getService returns it without running detection.
     */
    public void setService(IrService service) {
        this.service = service;
    }

    /**
     * Clears the cache so the next getService detects again.
     */
    public void reset() {
        this.service = null;
    }

    private IrServiceCreator() {
    }
}
