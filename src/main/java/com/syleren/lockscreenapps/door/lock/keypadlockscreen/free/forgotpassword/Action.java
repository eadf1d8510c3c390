/*
 * An icon drawn by ActionView as straight lines. linePoints holds the lines' end points, four
 * floats per line (x1, y1, x2, y2) as fractions of the view size; lineSegments lists the lines
 * joined into one stroke.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword;

import java.util.ArrayList;
import java.util.List;

public abstract class Action {
    protected float[] linePoints;
    protected List<LineSegment> lineSegments = new ArrayList<LineSegment>();
}
