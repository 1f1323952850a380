import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, keys, scene changes, pause, and Game's helpers, in the running MIDlet */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApplicationTest {

	@BeforeClass
	public static void start() throws Exception {
		// Emulator.start returns at once if another test class in this JVM already started the
		// MIDlet.
		Emulator.start();
	}

	@Test
	public void job01Start() throws Exception {
		// The scenes use bytes 0 to 3 of this buffer for the best score and bytes 6 and 7 for the
		// music and vibration flags.
		assertEquals(599, Game.saveData.length);
		assertEquals("SELECT", Game.thirdCommand.getLabel());
		assertEquals("VIBRATION", Game.sixthCommand.getLabel());
		assertEquals("Player", MenuScene.highScoreName);
		assertTrue(Emulator.scene() instanceof MenuScene);
		// MenuScene.enter passes secondCommand and thirdCommand to setSoftKeys, which fill slots 0
		// and 1.
		assertSame(Game.secondCommand, Game.softKeys[0]);
		assertSame(Game.thirdCommand, Game.softKeys[1]);
		Player[] players = (Player[]) Emulator.get(Game.class, null, "players");
		assertEquals(Player.STARTED, players[0].getState());
		// Track 1 is only realized until the game scene starts it.
		assertEquals(Player.REALIZED, players[1].getState());
	}

	@Test
	public void job02SoftKeys() throws Exception {
		Emulator.goTo(0);
		// The right soft key is FIRE on PLAY, the left one exits
		Application.instance.commandAction(Game.softKeys[1], Game.canvas);
		assertEquals(FIRE, Game.currentKey);
		assertEquals(20, Game.pendingScene);
		// The left soft key arrives as key -21, which MenuScene turns into scene 10.
		Application.instance.commandAction(Game.softKeys[0], Game.canvas);
		assertEquals(-21, Game.currentKey);
		assertEquals(10, Game.pendingScene);
		// A missing command fills its slot with emptyCommand
		Emulator.goTo(20);
		// GameScene.enter passes firstCommand and null.
		assertSame(Game.firstCommand, Game.softKeys[0]);
		assertSame(Game.emptyCommand, Game.softKeys[1]);
	}

	@Test
	public void job03Keypad() {
		GameCanvas canvas = Game.canvas;
		// Each pair is a key code and the action getGameAction must give for it: keys 2, 4, 6, 8
		// and 5 give directions and FIRE, -22 also gives FIRE, and the other codes come back
		// unchanged.
		int[][] actions = { { KEY_NUM2, UP }, { KEY_NUM4, LEFT }, { KEY_NUM6, RIGHT }, { KEY_NUM8, DOWN },
				{ KEY_NUM5, FIRE }, { -22, FIRE }, { -21, -21 }, { KEY_POUND, KEY_POUND },
				{ KEY_STAR, KEY_STAR }, { KEY_NUM1, KEY_NUM1 }, { KEY_NUM9, KEY_NUM9 },
				{ canvas.getKeyCode(UP), UP }, { canvas.getKeyCode(LEFT), LEFT },
				{ canvas.getKeyCode(FIRE), FIRE } };
		for (int i = 0; i < actions.length; i++)
			assertEquals("key " + actions[i][0], actions[i][1], canvas.getGameAction(actions[i][0]));
		canvas.keyPressed(KEY_NUM8);
		assertEquals(DOWN, Game.currentKey);
		canvas.keyReleased(KEY_NUM8);
		// Game.currentKey lasts only while the key is down, so a tap between two frames reaches
		// GameScene through Controls.currentKey.
		assertEquals(0, Game.currentKey);
		// No input during a transition
		int radius = Game.transitionRadius;
		Game.transitionRadius = 5;
		canvas.keyPressed(KEY_NUM8);
		// The radius is restored at once so that later jobs don't start in the middle of a
		// transition.
		Game.transitionRadius = radius;
		assertEquals(0, Game.currentKey);
	}

	@Test
	public void job04SceneChange() throws Exception {
		// Ids 0 and 7 both lead to the menu and 20 and 21 to the game, so each step changes the
		// scene.
		int[] ids = { 20, 0, 21, 7 };
		Class<?>[] scenes = { GameScene.class, MenuScene.class, GameScene.class, MenuScene.class };
		for (int i = 0; i < ids.length; i++) {
			Game shown = Emulator.scene();
			Game.pendingScene = ids[i];
			// The first tick only starts the transition: the radius turns positive while the old
			// scene stays shown.
			Game.canvas.tick();
			assertTrue(Game.transitionRadius > 0);
			assertSame(shown, Emulator.scene());
			while (Game.pendingScene >= 0)
				Game.canvas.tick();
			assertEquals(scenes[i], Emulator.scene().getClass());
			assertEquals(-1, Game.transitionRadius);
		}
	}

	@Test
	public void job10PauseResume() throws Exception {
		Game.currentKey = LEFT;
		// Both copies are set so that the check shows startApp clears each of them.
		Controls.currentKey = LEFT;
		// The platform resumes a paused MIDlet through startApp
		Application.instance.startApp();
		assertEquals(0, Game.currentKey);
		assertEquals(0, Controls.currentKey);
		int frames = Game.frameCount;
		Thread.sleep(1000);
		frames = Game.frameCount - frames;
		// The range allows for scheduling slack around 10 frames a second.
		assertTrue("about 10 frames a second: " + frames, frames >= 5 && frames <= 12);
		Application.instance.pauseApp();
		// The first wait lets a frame still running end, after which the count must stay still.
		Thread.sleep(300);
		frames = Game.frameCount;
		Thread.sleep(300);
		assertEquals(frames, Game.frameCount);
	}

	@Test
	public void job12LabelTables() {
		Game.loadStrings("command_labels.txt");
		assertEquals("Back", Game.getLabel(0));
		assertEquals("Vibration", Game.getLabel(5));
		// The table has entries 0 to 5, and an index outside them gives null.
		assertNull(Game.getLabel(6));
		assertNull(Game.getLabel(-1));
		Game.loadStrings("missing.txt");
		// A file that can't be loaded leaves the previous table in place.
		assertEquals("Back", Game.getLabel(0));
	}

	@Test
	public void job13ImageCache() throws Exception {
		Image player = Game.getCachedImage(0);
		assertNotNull(player);
		assertSame(player, Game.getCachedImage(0));
		// Both facings share one image, which GameScene mirrors through the last argument of
		// drawAnchoredImage.
		assertSame(player, Game.getCachedImage(1));
		assertNull(Game.getCachedImage(3));
		Game.clearImageCache();
		Image reloaded = Game.getCachedImage(0);
		assertNotNull(reloaded);
		assertNotSame(player, reloaded);
		// A full cache gives the eldest slot to a new image, even with memory to spare
		Image[] cache = (Image[]) Emulator.get(Game.class, null, "imageCache");
		int[] ids = (int[]) Emulator.get(Game.class, null, "imageIds");
		int[] ages = (int[]) Emulator.get(Game.class, null, "imageAges");
		for (int i = 0; i < cache.length; i++) {
			cache[i] = player;
			ids[i] = 100 + i;
			// Ids from 100 up can't match a real request, and slot 5 gets the greatest age, which
			// makes it the eldest.
			ages[i] = i == 5 ? 50 : 1;
		}
		assertNotNull(Game.getCachedImage(2));
		// Loading id 2 must take slot 5 and leave slot 0 alone.
		assertEquals(100, ids[0]);
		assertEquals(2, ids[5]);
	}

	@Test
	public void job14DrawingHelpers() {
		// Red green / blue black
		Image source = Image.createRGBImage(new int[] { 0xff0000, 0x00ff00, 0x0000ff, 0 }, 2, 2, false);
		Image target = Image.createImage(8, 8);
		Graphics g = target.getGraphics();
		// The right column, anchored bottom right at (4, 4)
		Game.drawAnchoredImage(g, source, 4, 4, Graphics.BOTTOM | Graphics.RIGHT, 1, 0, 1, 2, 0);
		assertEquals(0x00ff00, pixel(target, 4, 3));
		assertEquals(0, pixel(target, 4, 4));
		// A new mutable image starts white, so 0xffffff marks a pixel left untouched.
		assertEquals(0xffffff, pixel(target, 3, 3));
		// The whole image mirrored at (0, 0)
		Game.drawAnchoredImage(g, source, 0, 0, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 2, 1);
		// Transform 1 mirrors left to right, so green over black now sits left of red over blue.
		assertEquals(0x00ff00, pixel(target, 0, 0));
		assertEquals(0xff0000, pixel(target, 1, 0));
		assertEquals(0, pixel(target, 0, 1));
		assertEquals(0x0000ff, pixel(target, 1, 1));
		// The helper must leave the clip as it found it, the full 8-pixel width.
		assertEquals(8, g.getClipWidth());
		// Outlined text: the outline colour around the text colour
		target = Image.createImage(30, 30);
		Game.drawOutlinedString(target.getGraphics(), "W", 15, 5, Graphics.TOP | Graphics.HCENTER, 0x0000ff, 0xff0000);
		int[] rgb = new int[30 * 30];
		target.getRGB(rgb, 0, 30, 0, 0, 30, 30);
		int outline = 0, text = 0;
		for (int i = 0; i < rgb.length; i++) {
			// Text is drawn smoothed, so a pixel counts by its strongest colour
			int red = rgb[i] >> 16 & 0xff, blue = rgb[i] & 0xff, green = rgb[i] >> 8 & 0xff;
			outline += blue > red + 64 && blue > green + 64 ? 1 : 0;
			text += red > blue + 64 && red > green + 64 ? 1 : 0;
		}
		// The outline around the glyph must cover more pixels than the glyph itself, while some
		// text colour must still show.
		assertTrue(outline > text && text > 0);
	}

	/** RGB of one pixel */
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off so that results compare with plain 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void job15SaveData() throws Exception {
		Game.saveData[598] = 7;
		Game.saveRecord();
		// The second save must replace the record rather than add one, as the count of 1 shows.
		Game.saveRecord();
		RecordStore store = RecordStore.openRecordStore("a", false);
		assertEquals(1, store.getNumRecords());
		// The last record added has the id just below getNextRecordID.
		byte[] record = store.getRecord(store.getNextRecordID() - 1);
		store.closeRecordStore();
		assertEquals(599, record.length);
		assertEquals(7, record[598]);
	}
}
