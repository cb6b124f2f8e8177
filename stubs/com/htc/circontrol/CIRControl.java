package com.htc.circontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.htc.htcircontrol.HtcIrData;

import java.util.UUID;

/**
 * Stand-in for the HTC IR SDK's CIRControl (not available outside HTC devices). It acts as an
 * emitter that always succeeds: a transmitted frame is kept in lastTransmitted and each command
 * answers its handler with the message the SDK would send (what 1 learn, 2 send, 6 cancel; data
 * "RID" is the command's UUID, arg1 0 means no error). It cannot hear a remote, so a learned
 * frame is handed in through deliverLearned.
 */
public class CIRControl {
    private final Handler handler;
    private UUID learnId;
    public HtcIrData lastTransmitted;

    public CIRControl(Context context, Handler handler) {
        this.handler = handler;
    }

    public void start() {
    }

    /**
     * Starts learning; the result arrives when deliverLearned is called. The timeout is not
     * enforced.
     */
    public UUID learnIRCmd(int timeout) {
        learnId = UUID.randomUUID();
        return learnId;
    }

    public UUID cancelCommand() {
        learnId = null;
        UUID id = UUID.randomUUID();
        post(6, id, null);
        return id;
    }

    public UUID transmitIRCmd(HtcIrData data, boolean flag) {
        lastTransmitted = data;
        UUID id = UUID.randomUUID();
        post(2, id, null);
        return id;
    }

    public void reset() {
        learnId = null;
    }

    /**
     * Reports data as the result of the current learn command.
     */
    public void deliverLearned(HtcIrData data) {
        post(1, learnId, data);
    }

    private void post(int what, UUID id, HtcIrData result) {
        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putSerializable("RID", id);
        if (result != null) {
            bundle.putSerializable("Result", result);
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
