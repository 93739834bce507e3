/*
 * Holds recorded coordinate lists that PlaybackHandler replays one message at a time. pathIndex
 * walks firstXs/firstYs and secondXs/secondYs together, and sampleCount walks thirdXs/thirdYs.
 * Each index is incremented before it is read, so from zero the first element replayed is index 1.
 */
package com.midavan.robovation.icontroller;

import java.util.ArrayList;

/**
 * Recorded positions replayed by the playback handler, with the current replay indices.
 */
public final class PathData {
    public int pathIndex;

    public int stepIndex;

    public int sampleCount;

    public ArrayList firstXs;

    public ArrayList firstYs;

    public ArrayList secondXs;

    public ArrayList secondYs;

    public ArrayList spareList;

    public ArrayList thirdXs;

    public ArrayList thirdYs;

    public PathData() {
        firstXs = new ArrayList();
        firstYs = new ArrayList();
        secondXs = new ArrayList();
        secondYs = new ArrayList();
        spareList = new ArrayList();
        thirdXs = new ArrayList();
        thirdYs = new ArrayList();
    }
}
