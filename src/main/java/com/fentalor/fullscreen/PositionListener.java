/*
 * Receives playback position updates; ScreenPlayerActivity shows them as elapsed time.
 */
package com.fentalor.fullscreen;

public interface PositionListener {
    void onPositionChanged(int pos);
}
