package com.lge.hardware.IRBlaster;

import android.content.Context;

/**
 * Stand-in for the LG IR SDK's IRBlaster (not available outside LG devices). It acts as an
 * emitter that always succeeds and keeps what it was last asked to send in public fields. It
 * cannot hear a remote, so a learned code is handed in through learned.
 */
public class IRBlaster {
    private final IRBlasterCallback callback;
    private LearnedIrData learnedData;

    public int lastFrequency;
    public int[] lastPattern;
    public int lastLearnedId;
    public byte[] lastLearnedData;
    public boolean learning;

    /**
     * The learned code as returned by getLearnedData.
     */
    public static class LearnedIrData {
        public int Id;
        public byte[] Data;
    }

    private IRBlaster(IRBlasterCallback callback) {
        this.callback = callback;
    }

    /**
     * The blaster is ready at once, so IRBlasterReady is called before this returns.
     */
    public static IRBlaster getIRBlaster(Context context, IRBlasterCallback callback) {
        IRBlaster blaster = new IRBlaster(callback);
        callback.IRBlasterReady();
        return blaster;
    }

    public void sendIRPattern(int frequency, int[] pattern) {
        lastFrequency = frequency;
        lastPattern = pattern;
    }

    /**
     * The last two arguments are passed by the caller as given and not used here.
     */
    public void sendIrWithLearnedData(byte[] data, int id, int time, boolean flag) {
        lastLearnedId = id;
        lastLearnedData = data;
    }

    public void startIrLearning() {
        learning = true;
    }

    public void stopIrLearning() {
        learning = false;
    }

    public LearnedIrData getLearnedData() {
        return learnedData;
    }

    /**
     * Stores a learned code and reports it through learnIRCompleted with status 0.
     */
    public void learned(int id, byte[] data) {
        LearnedIrData learned = new LearnedIrData();
        learned.Id = id;
        learned.Data = data;
        learnedData = learned;
        callback.learnIRCompleted(0);
    }
}
