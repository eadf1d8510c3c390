/*
 * The "more" icon: three dots in a column, each a very short line drawn with round caps.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword;

public class MoreAction extends Action {
    public MoreAction() {
        linePoints = new float[] {
                0.5f, 0.245f, 0.5f, 0.255f,
                0.5f, 0.495f, 0.5f, 0.505f,
                0.5f, 0.745f, 0.5f, 0.755f};
    }
}
