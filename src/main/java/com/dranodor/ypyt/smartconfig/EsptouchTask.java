/*
 * Callers set a listener and run executeForResults on a worker thread, because it blocks. Another
 * thread may call interrupt to end it early.
 */
package com.dranodor.ypyt.smartconfig;

import java.util.List;

/**
 * Hands the Wi-Fi name and password to the devices waiting to be paired and collects their
 * answers.
 */
public interface EsptouchTask {

    void setResultListener(EsptouchResultListener listener);

    /**
     * Blocks until expectCount devices have answered, the time-out has passed or interrupt is
     * called. The list holds the devices that answered; when none did it holds one result that
     * is not a success (and is cancelled when interrupt ended the wait).
     */
    List<EsptouchResult> executeForResults(int expectCount);

    void interrupt();
}
