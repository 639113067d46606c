/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves; written from this game's calls.
 * Draws an image flipped or turned: manipulation is 0, a flip, or a rotation in degrees (90, 180, 270).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
