import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing a game to its end, and the music of the menu and the game */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameSceneTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	/** A private int of the game scene */
	private static int get(String name) throws Exception {
		return ((Integer) Emulator.get(GameScene.class, Emulator.scene(), name)).intValue();
	}

	/** Run frames, tapping the player under the item or to the far side, until a catch or a miss */
	private static void play(boolean catchItem) throws Exception {
		int score = get("score"), lives = get("lives");
		while (get("score") == score && get("lives") == lives) {
			int itemX = get("itemX"), distance = itemX - get("playerX");
			if (!catchItem)
				Emulator.tap(itemX < Game.screenWidth / 2 ? KEY_NUM6 : KEY_NUM4);
			else if (Math.abs(distance) >= 8)
				Emulator.tap(distance > 0 ? KEY_NUM6 : KEY_NUM4);
			Game.canvas.tick();
		}
	}

	@Test
	public void job07Play() throws Exception {
		Emulator.goTo(20);
		assertEquals(3, get("lives"));
		// A tap between two frames moves the player once and turns it
		int x = get("playerX");
		Emulator.tap(KEY_NUM4);
		Game.canvas.tick();
		Game.canvas.tick();
		assertEquals(x - 8, get("playerX"));
		assertEquals(1, get("facing"));
		// A held key moves it every frame
		Game.canvas.keyPressed(KEY_NUM6);
		Game.canvas.tick();
		Game.canvas.tick();
		Game.canvas.keyReleased(KEY_NUM6);
		assertEquals(x + 8, get("playerX"));
		assertEquals(0, get("facing"));
		play(true);
		assertEquals(1, get("score"));
		assertEquals(3, get("lives"));
		play(false);
		assertEquals(1, get("score"));
		assertEquals(2, get("lives"));
		assertTrue(GameScene.vibrating);
		for (int i = 0; i < 10; i++)
			Game.canvas.tick();
		assertFalse(GameScene.vibrating);
	}

	@Test
	public void job08GameOver() throws Exception {
		Emulator.goTo(21);
		play(true);
		play(false);
		play(false);
		play(false);
		assertSame(Game.firstCommand, Game.softKeys[0]);
		assertSame(Game.fourthCommand, Game.softKeys[1]);
		RecordStore store = RecordStore.openRecordStore("a", false);
		byte[] record = store.getRecord(store.getNextRecordID() - 1);
		store.closeRecordStore();
		assertEquals(1, record[3]);
		// FIRE plays again; a lower score keeps the best
		Emulator.tap(KEY_NUM5);
		assertEquals(21, Game.pendingScene);
		Emulator.goTo(21);
		play(false);
		play(false);
		play(false);
		assertEquals(1, Game.saveData[3]);
		Emulator.tap(-21);
		assertEquals(0, Game.pendingScene);
	}

	@Test
	public void job09Music() throws Exception {
		Player[] players = (Player[]) Emulator.get(Game.class, null, "players");
		// Fresh tracks, as at start
		Game.loadMusic();
		Emulator.goTo(0);
		assertEquals(Player.STARTED, players[0].getState());
		Emulator.goTo(20);
		assertNull(players[0]);
		assertEquals(Player.STARTED, players[1].getState());
		// MUSIC off in the menu stops all; no track starts then
		Emulator.goTo(0);
		Emulator.tap(KEY_NUM8);
		Emulator.tap(KEY_NUM5);
		assertNotEquals(Player.STARTED, players[1].getState());
		Game.loadMusic();
		Emulator.goTo(0);
		assertNotEquals(Player.STARTED, players[0].getState());
		Emulator.goTo(20);
		assertNotEquals(Player.STARTED, players[1].getState());
	}
}
