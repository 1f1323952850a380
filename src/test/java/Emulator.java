import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet as MicroEmulator does on a phone, then halts its frame loop so that a test
 * drives the frames and keys itself.
 */
final class Emulator {

	/** Start the MIDlet once for this JVM and halt its frame loop */
	static void start() throws Exception {
		if (Application.instance != null)
			return;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Application" });
		while (Game.canvas == null || !Game.canvas.isShown())
			Thread.sleep(10);
		// The emulator calls showNotify just after it shows the canvas
		Thread.sleep(300);
		Application.instance.pauseApp();
		// Let a frame that is still being drawn end
		Thread.sleep(300);
	}

	/** Ask for a scene and run the frames until it is shown */
	static void goTo(int sceneId) {
		Game.pendingScene = sceneId;
		while (Game.pendingScene >= 0)
			Game.canvas.tick();
	}

	/** Press and release a key between two frames */
	static void tap(int keyCode) {
		Game.canvas.keyPressed(keyCode);
		Game.canvas.keyReleased(keyCode);
	}

	/** Read a private field */
	static Object get(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The scene shown now */
	static Game scene() throws Exception {
		return (Game) get(GameCanvas.class, null, "scene");
	}
}
