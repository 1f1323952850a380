import static org.junit.Assert.*;

import org.junit.Test;

/** Exit from the menu ends the MIDlet and its frame loop */
public class ExitTest {

	/** Whether a thread still runs the frame loop */
	private static boolean loopRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (int i = 0; i < stack.length; i++)
				if (stack[i].getClassName().equals("Application") && stack[i].getMethodName().equals("run"))
					return true;
		return false;
	}

	/** A frame drawn after the MIDlet is destroyed never ends, so the test has a time limit */
	@Test(timeout = 10000)
	public void job11Exit() throws Exception {
		Emulator.start();
		assertTrue(loopRunning());
		// The left soft key on the menu asks for scene 10
		Emulator.tap(-21);
		Emulator.goTo(Game.pendingScene);
		for (int i = 0; i < 100 && loopRunning(); i++)
			Thread.sleep(10);
		assertFalse(loopRunning());
	}
}
