/*
 * Stand-in for the handset maker's full-screen canvas, which no registry serves. It is a plain
 * MIDP Canvas and leaves full-screen mode off, so that the emulator shows the commands on its
 * soft keys.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/** Stand-in for the handset maker's canvas */
public abstract class FullCn extends Canvas {
}
