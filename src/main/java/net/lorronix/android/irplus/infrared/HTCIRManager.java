/*
 * Wraps the HTC CIRControl API to learn, send and cancel IR commands for a LearnIRService. The
 * constructor builds a main-looper Handler and passes it to CIRControl, so results from the API
 * arrive as messages on the main thread. A learn result is kept in lastResult and reported through
 * the owner's status and onStopLearning. Send and cancel results only set status. Transmissions
 * are posted to the same handler, so they also run on the main thread.
 */
package net.lorronix.android.irplus.infrared;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;

import java.util.Arrays;
import java.util.UUID;

public class HTCIRManager {
    protected int flags;
    Handler handler;
    private LearnIRService owner;
    private CIRControl cirControl;
    public HtcIrData lastResult;


    /**
     * Static accessor that the inner runnable and the public methods use to reach cirControl.
     */
    static CIRControl getControl(HTCIRManager i) {
        return i.cirControl;
    }

    private class TransmitRunnable implements Runnable {
        public TransmitRunnable(int carrierFrequency, int[] timings) {
            this.carrier = carrierFrequency;
            this.pattern = timings;
        }

        private int[] pattern;
        private int carrier;

        public void run() {
            try {
                // Built from the stored carrier and timings; a rejected argument is logged and
                // rethrown, so it escapes run on the main looper thread.
                HtcIrData data = new HtcIrData(1, this.carrier, this.pattern);
                HTCIRManager.getControl(HTCIRManager.this).transmitIRCmd(data, false);
            } catch (IllegalArgumentException e) {
                Log.e("HTCConsumerIrManager", "new HtcIrData: " + e);
                throw e;
            }
        }
    }

    /**
     * Returns the id that the control hands back, or logs a warning and returns null when there is
     * no control.
     */
    public UUID cancelCommand() {
        if (HTCIRManager.getControl(HTCIRManager.this) != null)
            return HTCIRManager.getControl(this).cancelCommand();

        Log.w("HTCConsumerIrManager", "There is no CIRModule in this device , can't do cancelCommand!");
        return null;
    }

    /**
     * The timeout is passed on unchanged; the outcome arrives later as a message with what 1.
     */
    public UUID learnCommand(int timeout) {
        if (HTCIRManager.getControl(HTCIRManager.this) != null)
            return HTCIRManager.this.cirControl.learnIRCmd(timeout);
        else
            return null;
    }

    public void start() {
        if (HTCIRManager.this.cirControl != null) {
            HTCIRManager.this.cirControl.start();
        } else {
            Log.w("HTCConsumerIrManager", "There is no CIRModule in this device , can't do start!");
        }
    }

    /**
     * Only queues the transmission, so the caller returns before anything is sent, and a failure
     * is thrown on the main thread instead of here.
     */
    public void transmitCommand(int carrierFrequency, int[] pattern) {
        HTCIRManager.this.handler.post(new TransmitRunnable(carrierFrequency, pattern));
    }

    public HTCIRManager(LearnIRService owner) {
        // Messages are told apart by what: 1 carries a learn result, 2 a send result and 6 a
        // cancel result, as the log and status texts show.
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                String status;

                switch (message.what) {
                    case 1:
                        Log.i("HTCConsumerIrManager",
                                "Receive IR Returned UUID: " + message.getData().getSerializable("RID"));

                        // A non-null Result means a learned code: its repeat count, frequency and
                        // frame go into status and the control is reset. Otherwise arg1 picks an
                        // error text, and an unknown code leaves status empty.
                        HTCIRManager.this.lastResult = ((HtcIrData) message.getData().getSerializable("Result"));
                        if (HTCIRManager.this.lastResult != null) {
                            HTCIRManager.this.owner.status = "Repeat:" + HTCIRManager.this.lastResult.getRepeatCount() + " Freq:" + HTCIRManager.this.lastResult.getFrequency() + " Frame length:" + HTCIRManager.this.lastResult.getFrame().length + " Frame= " + Arrays.toString(HTCIRManager.this.lastResult.getFrame());
                            getControl(HTCIRManager.this).reset();
                        } else {
                            switch (message.arg1) {
                                case 4:
                                    HTCIRManager.this.owner.status = "Learn IR Error: ERR_IO_ERROR";
                                    HTCIRManager.this.lastResult = null;
                                    break;
                                case 25:
                                    HTCIRManager.this.owner.status = "Learn IR Error: ERR_PULSE_ERROR";
                                    HTCIRManager.this.lastResult = null;
                                    break;
                                case 23:
                                    HTCIRManager.this.owner.status = "Learn IR Error: ERR_OUT_OF_FREQ";
                                    HTCIRManager.this.lastResult = null;
                                    break;
                                case 20:
                                    HTCIRManager.this.owner.status = "Learn IR Error: ERR_LEARNING_TIMEOUT";
                                    HTCIRManager.this.lastResult = null;
                                    break;
                                default:
                                    HTCIRManager.this.owner.status = "";

                            }
                        }
                        // Runs after both success and failure; the owner then cancels and, if
                        // lastResult is set, gives the frame to the activity.
                        HTCIRManager.this.owner.onStopLearning(HTCIRManager.this.owner.activity);
                        break;
                    case 2:
                        Log.i("HTCConsumerIrManager",
                                "Send IR Returned UUID: " + message.getData().getSerializable("RID"));
                        // arg1 selects the send error text; any other value clears status, and the
                        // owner is not notified.
                        switch (message.arg1) {
                            case 4:
                                status = "Send IR Error=ERR_IO_ERROR";
                                break;
                            case 5:
                                status = "Send IR Error=ERR_CMD_DROPPED";
                                break;
                            case 19:
                                status = "Send IR Error=ERR_INVALID_VALUE";
                                break;
                            default:
                                status = "";
                        }
                        HTCIRManager.this.owner.status = status;
                        return;

                    case 6:
                        switch (message.arg1) {
                            case 4:
                                status = "Cancel Error: ERR_IO_ERROR";
                                break;
                            case 21:
                                status = "Cancel Error: ERR_CANCEL_FAIL";
                                break;
                            default:
                                status = "";
                        }
                        HTCIRManager.this.owner.status = status;
                        return;
                    default:
                        // Other what values go to the default Handler processing.
                        super.handleMessage(message);
                }
                return;
            }
        };
        this.owner = owner;
        this.cirControl = new CIRControl(this.owner.context, this.handler);
        HTCIRManager.this.flags &= 1;
    }

}
