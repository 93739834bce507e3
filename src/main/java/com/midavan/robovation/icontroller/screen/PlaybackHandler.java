package com.midavan.robovation.icontroller.screen;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.midavan.robovation.icontroller.R;

/**
  * A handler that replays recorded touch points and knob positions on the screen,
  * one step per message, and resets the play and land controls when the recording ends.
  */
final class PlaybackHandler extends Handler {
    final iCon screen;

    float curX, curY, prevX, prevY;

    /**
     * Basic constructor to create an instance of this handler.
     * @param screen The screen contains the outer context of this handler.
     */
    PlaybackHandler(iCon screen) {
        this.screen = screen;

        // Coordinates start at zero until the first message arrives.
        curX = prevX = curY = prevY = 0;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // replay the next pair of touch points
            case 1:
                // pathIndex must be below firstXs.size() - 1 before this message, or get throws
                // IndexOutOfBoundsException. secondXs and secondYs must be at least as long as
                // firstXs.
                screen.pathData.pathIndex++;
                curX = ((Integer) screen.pathData.firstXs.get(screen.pathData.pathIndex)).intValue();
                curY = ((Integer) screen.pathData.firstYs.get(screen.pathData.pathIndex)).intValue();
                // Both points go out as ACTION_MOVE with the same fixed times, first the first
                // point and then the second.
                screen.handleTouchEvent(MotionEvent.obtain(3012857L, 3012940L, MotionEvent.ACTION_MOVE, curX, curY, 0));
                curX = ((Integer) screen.pathData.secondXs.get(screen.pathData.pathIndex)).intValue();
                curY = ((Integer) screen.pathData.secondYs.get(screen.pathData.pathIndex)).intValue();
                screen.handleTouchEvent(MotionEvent.obtain(3012857L, 3012940L, MotionEvent.ACTION_MOVE, curX, curY, 0));

                break;

            // replay the next knob position
            case 2:
                // Same pre-increment rule as pathIndex, applied to thirdXs and thirdYs.
                screen.pathData.sampleCount++;
                curX = ((Integer) screen.pathData.thirdXs.get(screen.pathData.sampleCount)).intValue();
                curY = ((Integer) screen.pathData.thirdYs.get(screen.pathData.sampleCount)).intValue();

                if (screen.knobVisible) {
                    // The knob is centred on the recorded offset. For example, centre 100, offset
                    // 20 and radius 30 give left 90 and right 150.
                    screen.knobView.layout(
                            (int) (screen.knobCenterX + curX - screen.knobRadius),
                            (int) (screen.knobCenterY + curY - screen.knobRadius),
                            (int) (screen.knobCenterX + curX + screen.knobRadius),
                            (int) (screen.knobCenterY + curY + screen.knobRadius));
                }

                // The move is applied even when the knob view is hidden.
                screen.handleKnobMove((int) curX, (int) curY);
                break;
        }

        // The end check runs after every message, whatever its what value. With 5 samples,
        // playback ends once pathIndex reaches 4. An empty firstXs (size - 1 = -1) counts as
        // finished at any non-negative index.
        if (screen.pathData.pathIndex >= (screen.pathData.firstXs.size() - 1)) {
            // When the knob track plays too, both tracks must be exhausted before the controls
            // reset.
            if (!screen.playKnobTrack
                    || screen.pathData.sampleCount >= screen.pathData.thirdXs.size() - 1) {
                screen.findViewById(R.id.recplay_off).setVisibility(View.VISIBLE);
                screen.findViewById(R.id.recplay_on).setVisibility(View.INVISIBLE);
                screen.state.playing = false;
                screen.state.playStopped = true;

                screen.findViewById(R.id.land_off).setVisibility(View.VISIBLE);
                screen.findViewById(R.id.land_on).setVisibility(View.INVISIBLE);
                screen.state.landing = false;
                screen.state.landStopped = true;
            }
        }

        super.handleMessage(message);
    }
}
