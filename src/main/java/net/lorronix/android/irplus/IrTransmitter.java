/*
 * Turns a device button into a list of timed code entries and hands them to the infrared service,
 * recording error messages instead of throwing. Every constructor creates the error list and loads
 * stored devices into the shared DeviceRegistry, which macro device lookups use. Callers check
 * hasErrors and collect messages with drainErrors. The public sending and lastSendTime fields are
 * not read here; they are shared state for IrSendTask and the touch handler.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import app.codec.IrCodeConverter;
import app.mivator.DeviceStore;
import app.remote.DeviceRegistry;
import app.remote.StoredEntry;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.infrared.IrService;
import net.lorronix.android.irplus.infrared.IrServiceCreator;

import util.DelayParser;

public class IrTransmitter {

    private List errors;
    public DeviceRegistry deviceRegistry;
    public Context context;
    private DeviceStore deviceStore;

    public long lastSendTime = 0;
    public boolean sending = false;

    public IrTransmitter(Activity activity) {
        errors = new ArrayList();
        initialize(activity);
    }

    public IrTransmitter(Activity activity, boolean hardReset){
        errors = new ArrayList();

        if(hardReset){
            // Resets the IrServiceCreator singleton before the usual initialization.
            IrServiceCreator.getInstance().reset();
        }

        initialize(activity);
    }

    public IrTransmitter(final Service context) {
        errors = new ArrayList();
        initialize(context.getApplicationContext());
    }

    public IrTransmitter(Context context) {
        errors = new ArrayList();
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        deviceStore = new DeviceStore(context);
        deviceRegistry = DeviceRegistry.getInstance();
        // Each construction rereads the stored devices and hands them to the registry singleton.
        deviceRegistry.setDevices(deviceStore.readDevices());
    }

    private List buildMacroCodes(Device device, DButton button) {
        List itemsToSend = new ArrayList();
        try {
            // Tokens are ';'-separated. "[name]" switches the device for the tokens after it,
            // "{delay}" sets the pause before the next entry, and any other token is a button
            // label on the current device. Example: "[TV];Power;{2000};Mute;VolUp" gives Power
            // with pause 0, Mute with 2000 and VolUp with 500.
            String[] separate = button.infraredCode.split(";");
            int arrSize = separate.length;
            int pause = 0;
            for(int i=0; i<arrSize; i++){
                String deviceOrButton = separate[i];
                if(deviceOrButton.startsWith("[") && deviceOrButton.endsWith("]")){
                    String deviceName = deviceOrButton.substring(1, deviceOrButton.length()-1);
                    // There is no continue here, so the bracketed token is also looked up as a
                    // button label on the new device.
                    device = deviceRegistry.findDeviceIgnoreCase(deviceName);
                }
                if(deviceOrButton.startsWith("{") && deviceOrButton.endsWith("}")){
                    pause = DelayParser.parseDelay(deviceOrButton.substring(1, deviceOrButton.length()-1), 500);
                    continue;
                }

                DButton buttonToSend = device.getNonMacroButtonByLabel(deviceOrButton);

                // Labels that yield no button, or a button with an empty code, are skipped without
                // an error.
                if(buttonToSend != null && !buttonToSend.infraredCode.isEmpty()) {
                    // convert sets the frequency of a Pronto code, so it runs before it is read
                    String code = IrCodeConverter.convert(buttonToSend, device);
                    itemsToSend.add(new StoredEntry(device.frequency, code, pause));
                    pause = 500; /* Default value - a {delay} entry modifies it */
                }
            }
        } catch (Exception ex) {
            // Any exception adds one message and returns the entries built before it, so part of a
            // macro may still be sent.
            errors.add(context.getResources().getString(R.string.error_bad_ir_code));
        }
        return itemsToSend;
    }

    private List buildButtonCodes(Device device, DButton button) {
        // send the normal button content...
        List itemsToSend = new ArrayList();
        try {
            // An empty code yields an empty list, so nothing is sent and no error is recorded; the
            // single entry has pause 0.
            if (!button.infraredCode.isEmpty()) {
                String code = IrCodeConverter.convert(button, device);
                itemsToSend.add(new StoredEntry(device.frequency, code, 0));
            }
        } catch (Exception ex) {
            errors.add(context.getResources().getString(R.string.error_bad_ir_code));
        }
        return itemsToSend;
    }

    public List drainErrors() {
        // Copies the messages and then clears them, so each message is handed out once.
        List result = new ArrayList();
        result.addAll(errors);
        errors.clear();
        return result;
    }

    public IrService getIrService(){
        return IrServiceCreator.getInstance().getService(context);
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public List sendButton(Device device, DButton button) {
        List itemsToSend = null;
        try {

           if(button.isMacro){
               itemsToSend = buildMacroCodes(device, button);
           }
           else{
               itemsToSend = buildButtonCodes(device, button);
           }

            if(!itemsToSend.isEmpty()){
                List results = IrServiceCreator.getInstance().getService(context).sendAll(itemsToSend);
                // Whatever sendAll returns is added to the error messages.
                errors.addAll(results);
            }

        } catch (Exception ex) {
            errors.add(context.getResources().getString(R.string.error_bad_ir_code));
            // Failure is signalled with null rather than an empty list; IrSendTask checks for null
            // before drawing.
            return null;
        }
        return itemsToSend;
    }

    public void sendButtons(Device selectedDevice, String sDirectCodes) {
        try {
            // Labels not found on the device are skipped. An exception here stops the remaining
            // labels silently, while errors from each sendButton stay queued for drainErrors.
            String[] directables = sDirectCodes.split(";");
            int arrSize = directables.length;
            for(int i = 0; i < arrSize; i++){
                String directable = directables[i];
                DButton button = selectedDevice.getButtonByLabel(directable);

                if(button != null){
                    sendButton(selectedDevice, button);
                }
            }
        } catch (Exception e) {
        }
    }
}
