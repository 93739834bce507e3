package com.midavan.robovation.icontroller;

import com.midavan.robovation.icontroller.screen.iCon;

import java.util.ArrayList;

/**
  * A thread that sends a message to a handler according to the behavior of the timed steps.
  */
public final class TimedMessageThread extends Thread {
    int elapsed = 0;

    ArrayList steps;

    iCon target;

    boolean cancelled;

    int messageWhat;

    /**
     * Thread object for storing timed-interval steps, without owning any steps physically.
     * @param steps Time intervals to be stored in this thread.
     * @param target The screen whose handler receives the messages.
     * @param messageWhat The message type that specific to the application.
     */
    public TimedMessageThread(ArrayList steps, iCon target, int messageWhat) {
        // The list is stored as given, not copied, so later changes to it affect a running replay.
        this.steps = steps;
        this.target = target;

        cancelled = false;
        this.messageWhat = messageWhat;
    }

    /**
     * Stop this timed thread explicitly.
     */
    public final void cancel() {
        cancelled = true;
    }

    /**
     * Execution body of this thread, basically send messages according to timed steps and to the
     * handlers.
     */
    @Override
    public final void run() {
        // With n steps this sends n - 1 messages. Step i's delay follows message i, so step 0's
        // delay is never used. For example, 3 steps send 2 messages. Empty or single-step lists
        // send nothing.
        TimedStep nextStep;
        int i;

        for (i = 1; i < steps.size(); i++) {
            nextStep = (TimedStep) steps.get(i);

            // The message is sent before the cancel check, so cancel() takes effect only after the
            // current message goes out.
            target.playbackHandler.sendEmptyMessage(messageWhat);

            if (cancelled) {
                break;
            }

            // An interrupt is caught and the loop continues. Only cancel() or running out of steps
            // ends the thread.
            try {
                sleep(nextStep.delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
