/*
 * Holds the package-private enum of four playback states.
 */
package com.mivorio.dev445830.app465981;

public final class PlaybackStates {

    /*package-private*/ static enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }
}
