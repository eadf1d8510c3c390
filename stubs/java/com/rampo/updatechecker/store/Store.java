/*
 * Stand-in for the update-checker library's store choice.
 */
package com.rampo.updatechecker.store;

public enum Store {
    GOOGLE_PLAY
}
