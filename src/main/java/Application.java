import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Singleton MIDlet that owns the frame loop and forwards soft-key commands to the canvas as key
 * codes.
 */
public final class Application extends MIDlet implements Runnable, CommandListener {

	/** Singleton instance */
	public static Application	instance;

	/** Set when exit is requested */
	static boolean				finished;
	
	/** Set when the app is paused */
	public static boolean		paused;

	/** Set once the app has been started */
	private boolean				started				= false;

	/** Minimum frame duration in milliseconds */
	private static int			frameDelay			= 1000 / 10;

	/** Application canvas */
	private GameCanvas			canvas;

	/** Load image from MIDlet's JAR file */
	public static final Image loadImageById(int id) throws Exception {
        return Image.createImage("/" + id + ".png");
	}

	/** Load resource from MIDlet's JAR file */
	public static final byte[] readResource(String path) throws Exception {
		// Prefixing '/' makes the lookup absolute from the JAR root; an empty path throws here.
		if (path.charAt(0) != '/')
			path = '/' + path;

		InputStream is = instance.getClass().getResourceAsStream(path);
		int size = 0;
		byte[] buf = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Stops only when read returns -1; reads of zero bytes just loop again.
		while (size >= 0) {
			size = is.read(buf, 0, buf.length);
			if (size > 0)
				bos.write(buf, 0, size);
		}
		is.close();
		return bos.toByteArray();
	}

	public Application() {
		// Must be set before the canvas is built, because Game.initialize registers
		// Application.instance as the command listener.
		instance = this;
		finished = false;
		canvas = new GameCanvas();
		canvas.init();
	}

	public final void run() {
		long t = System.currentTimeMillis();
		while (!finished) {
			if (!paused) {
				canvas.tick();
				// Busy-waits until frameDelay (100 ms, about 10 frames a second) has passed since
				// the previous tick.
				while (t + frameDelay > System.currentTimeMillis())
					Thread.yield();
				t = System.currentTimeMillis();
			}
			try {
				// Sleeps even while paused so the loop does not spin at full speed.
				Thread.sleep(10);
			} catch (Exception e) {
			}
			Thread.yield();
		}
	}

	public final void startApp() throws MIDletStateChangeException {
		if (!started) {
			paused = false;
			started = true;
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(this).start();
		}
		// Also runs when the platform resumes the MIDlet after pauseApp
		Game.canvas.showNotify();
	}

	public final void pauseApp() {
		Game.canvas.hideNotify();
	}

	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}
	
	public final void commandAction(Command command, Displayable d) {
		if (Game.softKeys == null) return;
		if (command == Game.softKeys[0]) { // Left soft key
			// The left command maps to -21, and any other command is treated as the right key
			// (-22).
			canvas.keyPressed(-21);
		} else { // Right soft key
			canvas.keyPressed(-22);
		}
	}
}
