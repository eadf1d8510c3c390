/*
 * Draws a close cross as point pairs in 0 to 1 coordinates, made of two diagonals joining corners
 * at about 0.24 and 0.76.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword;

public class CloseAction extends Action {
	public CloseAction() {
		linePoints = new float[] { 0.239375f, 0.239375f,
				0.760625f, 0.760625f,
				0.239375f, 0.760625f,
				0.760625f, 0.239375f,
				0.239375f, 0.239375f,
				0.760625f, 0.760625f};
	}
}
