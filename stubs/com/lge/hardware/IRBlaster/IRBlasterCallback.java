package com.lge.hardware.IRBlaster;

/**
 * Stand-in for the LG IR SDK's IRBlasterCallback (not available outside LG devices): the events
 * IRBlaster reports to its user.
 */
public interface IRBlasterCallback {
    void IRBlasterReady();

    void newDeviceId(int id);

    void learnIRCompleted(int status);

    void failure(int error);
}
