/*
 * Runs infrared sends off the UI thread and reports back to it. doInBackground sends once, or
 * loops while the transmitter's shared sending flag stays set, pacing itself with the shared
 * lastSendTime. After each send, sendCodes posts string tokens. onProgressUpdate receives them on
 * the UI thread and passes them to handleProgress, which shows queued transmitter errors as
 * snackbars or draws the sent signal.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.codec.IrCodeConverter;
import app.remote.StoredEntry;
import app.remote.UiHelper;
import app.settings.SettingsManager;

import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

import app.widget.IrPreviewView;

import app.util.ArrayUtils;

/**
 * With sendOnce true, the task sends once. With sendOnce false, it sends again each time more than
 * repeatFrequency ms have passed, as long as transmitter.sending stays true.
 */
public class IrSendTask extends AsyncTask {

    private boolean sendOnce;
    public Activity activity;
    public IrTransmitter transmitter;
    /**
     * Set once the repeat loop passes its first interval; single sends never set it.
     */
    public boolean sent = false;
    /**
     * Replaced in the constructor by the BUTTON_REPEAT_FREQUENCY setting, which defaults to 500
     * ms.
     */
    private long repeatFrequency = 500;
    /**
     * Written on the worker thread and read on the UI thread when a drawDiagram token is handled,
     * so the diagram shows whatever list is stored at that moment.
     */
    private List sentCodes;
    private boolean debugDisplay = false;

    public IrSendTask(Activity activity, IrTransmitter transmitter) {
        this(activity, transmitter, false);
    }

    public IrSendTask(Activity activity, IrTransmitter transmitter, boolean sendOnce) {
        this.activity = activity;
        this.sendOnce = sendOnce;
        this.transmitter = transmitter;
        this.repeatFrequency = (Long) SettingsManager.getInstance(activity).get("BUTTON_REPEAT_FREQUENCY", 500L);
        this.debugDisplay = (Boolean) SettingsManager.getInstance(activity).get("DEBUG_DISPLAY_IR_CODE", Boolean.FALSE);
    }

    @Override
    protected Void doInBackground(Object... params) {

        if(sendOnce){
            sendCodes((Device)params[0], (DButton)params[1]);

        }
        else{

            while (transmitter.sending) {

                long currentTime = System.currentTimeMillis();

                // lastSendTime is reset after each send returns, so the interval counts from the
                // end of the previous send.
                if(currentTime - transmitter.lastSendTime > repeatFrequency) {
                    // Rechecked because a release may clear sending during the wait; lastSendTime
                    // and sent are still updated in that case.
                    if(transmitter.sending) {
                        sendCodes((Device)params[0], (DButton)params[1]);
                    }
                    transmitter.lastSendTime = System.currentTimeMillis();
                    sent = true;
                }
            }
        }
        return null;
    }

    private void sendCodes(Device device, DButton button) {
        sentCodes = transmitter.sendButton(device, button);

        if (transmitter.hasErrors()) {
            // Only a token is posted; the messages stay in the transmitter until handleProgress
            // drains them.
            publishProgress(new String[]{"statusMessage"});
        }

        if(debugDisplay){
            if (sentCodes != null && !sentCodes.isEmpty()) {
                publishProgress(new String[]{"drawDiagram"});
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        handleProgress((String[])progress);
    }

    protected void handleProgress(String... values) {

        if (values[0].equals("statusMessage")) {
            // Draining empties the transmitter's list, so a statusMessage token handled later
            // shows only messages added since.
            List<String> errors = transmitter.drainErrors();
            for (String message : errors) {
                UiHelper.showSnackbar(activity, message);
            }
        }

        if (values[0].equals("drawDiagram")) {
            drawIrDiagram(sentCodes);
        }

        super.onProgressUpdate(values);
    }

    /**
     * The timing array starts with 38000, followed by the padded timings of every entry whose
     * pause is not above zero. Drawing errors are ignored.
     */
    private void drawIrDiagram(List codes) {
        try {

            int[] timings = {38000};
            int[] tmp = {};

            for (Object o : codes) {
                StoredEntry entry = (StoredEntry) o;

                // Example: the macro A;B yields pauses 0 and 500, so only A is drawn.
                if(entry.pause > 0){
                    continue;
                }

                tmp = ArrayUtils.concat(tmp, ArrayUtils.offset(IrCodeConverter.parseTimings(entry.code), 1));
            }
            timings = ArrayUtils.concat(timings, tmp);

            final ViewGroup signalView = (LinearLayout) activity.findViewById(R.id.visual_ir_code);
            signalView.removeAllViews();

            final IrPreviewView waveformView = new IrPreviewView(activity.getApplicationContext(), timings);
            waveformView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(25)));
            signalView.addView(waveformView);
        } catch (Exception ex) {
        }
    }
}
