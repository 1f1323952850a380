/*
 * Drives the menu through taps on the MIDlet that Emulator.start runs and halts, checking that
 * selection wraps, which scene each item asks for, and how music and vibration toggle. The flags
 * are checked in saveData, in the stored record and after Game.initialize runs again.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu and its settings */
public class MenuSceneTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	@Test
	public void job05Menu() throws Exception {
		Emulator.goTo(0);
		MenuScene menu = (MenuScene) Emulator.scene();
		// One paint into an off-screen image must run without error on the items set up in enter.
		menu.paint(Image.createImage(Game.screenWidth, Game.screenHeight).getGraphics());
		// UP wraps round to EXIT, DOWN back to PLAY
		Emulator.tap(KEY_NUM2);
		assertEquals(3, Emulator.get(MenuScene.class, menu, "selected"));
		// FIRE on EXIT asks for scene 10, the same as the left soft key.
		Emulator.tap(KEY_NUM5);
		assertEquals(10, Game.pendingScene);
		Emulator.tap(KEY_NUM8);
		assertEquals(0, Emulator.get(MenuScene.class, menu, "selected"));
		Emulator.tap(KEY_NUM5);
		assertEquals(20, Game.pendingScene);
		Emulator.goTo(20);
		assertTrue(Emulator.scene() instanceof GameScene);
	}

	@Test
	public void job06Settings() throws Exception {
		Emulator.goTo(0);
		Player[] players = (Player[]) Emulator.get(Game.class, null, "players");
		// MUSIC off, then VIBRATION off
		Emulator.tap(KEY_NUM8);
		Emulator.tap(KEY_NUM5);
		// From PLAY one DOWN selects MUSIC; 1 means off, and turning music off stops the menu
		// track.
		assertEquals(1, Game.saveData[6]);
		assertNotEquals(Player.STARTED, players[0].getState());
		Emulator.tap(KEY_NUM8);
		Emulator.tap(KEY_NUM5);
		assertEquals(1, Game.saveData[7]);
		RecordStore store = RecordStore.openRecordStore("a", false);
		byte[] record = store.getRecord(store.getNextRecordID() - 1);
		store.closeRecordStore();
		assertEquals(1, record[6]);
		assertEquals(1, record[7]);
		// The next start reads them back
		Game.initialize(Game.screenWidth, Game.screenHeight, Game.canvas);
		assertEquals(1, Game.saveData[6]);
		assertEquals(1, Game.saveData[7]);
		// MUSIC on again
		Emulator.tap(KEY_NUM2);
		Emulator.tap(KEY_NUM5);
		assertEquals(0, Game.saveData[6]);
		assertEquals(Player.STARTED, players[0].getState());
	}
}
