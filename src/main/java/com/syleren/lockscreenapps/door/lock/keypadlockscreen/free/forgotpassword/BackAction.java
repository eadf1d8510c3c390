/*
 * Draws a back arrow as three strokes in 0 to 1 coordinates, all starting at the tip (0.21875,
 * 0.5) and ending at the top, the right and the bottom.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword;

public class BackAction extends Action {
	  public BackAction() {
		  linePoints = new float[] {
				  0.21875f, 0.5f,
				  0.52f, 0.2f,
				  0.21875f, 0.5f,
				  0.82f, 0.5f,
				  0.21875f, 0.5f,
				  0.52f, 0.8f};
		  lineSegments.add(new LineSegment(0, 8));
		  lineSegments.add(new LineSegment(4));
	  }

}
