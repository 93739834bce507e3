package com.midavan.robovation.icontroller;

/**
 * A delay to wait after a message has been sent.
 */
public final class TimedStep {
    /**
     * Read by TimedMessageThread as the pause after a message. Zero means no pause, and a negative
     * value makes Thread.sleep throw.
     */
    long delayMillis;

    public TimedStep(long delayMillis) {
        this.delayMillis = delayMillis;
    }
}
