/*
 * Lines of an Action drawn as one stroke, given by their start indices in the Action's point array.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword;

public class LineSegment {
    final int[] starts;

    public LineSegment(int... starts) {
        this.starts = starts;
    }
}
