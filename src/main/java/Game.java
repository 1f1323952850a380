import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class Game {

	/** Game font */
	public static Font		font			= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** Height of the game font */
	public static int		fontHeight		= font.getHeight();

	/** Random number generator */
	private static Random	random			= new Random();

	/** Screen width, height, and viewport height */
	public static int		screenWidth, screenHeight, viewportHeight;

	/** Game canvas */
	public static GameCanvas	canvas;

	/** Index of the last displayed scene */
	public static int		previousScene;

	/** Index of the scene that will be displayed next */
	public static int		pendingScene;

	/** Storage for save data */
	public static byte[]	saveData;

	/** Frame counter */
	public static int		frameCount;

	/** Keyboard status */
	public static int		currentKey;
	
	/** Commands */
	public static Command firstCommand;
	public static Command secondCommand;
	public static Command thirdCommand;
	public static Command fourthCommand;
	public static Command fifthCommand;
	public static Command sixthCommand;
	public static Command emptyCommand = new Command("", Command.BACK, Command.BACK);
	
	/** Soft key commands */
	public static Command[] softKeys;

	/** Image cache */
	private static Image[]	imageCache;

	/** Ids of the cached images and estimated time since each was last used */
	private static int[]	imageIds, imageAges;

	/** Localized strings */
	private static String[]	labels;

	/** Current transition: circle is either growing or hiding the display */
	public static int		transitionRadius;

	/** MIDI players */
	private static Player[]	players			= new Player[9];

	/** Current player */
	private static Player	currentPlayer;

	public static final void initialize(int width, int height, GameCanvas gameCanvas) {
		// Set screen size
		Game.screenWidth = width;
		Game.screenHeight = height;
		// The bottom 17 pixels are excluded from the viewport.
		Game.viewportHeight = Game.screenHeight - 17;

		// Initialize canvas
		canvas = gameCanvas;

		// Load save data
		saveData = new byte[599];
		loadRecord();
		
		// Load labels
		loadStrings("command_labels.txt");
		// Expects at least six labels in command_labels.txt. Labels 0 and 1 become BACK commands,
		// and the rest become SCREEN commands.
		firstCommand = new Command(Game.getLabel(0).toUpperCase(), Command.BACK, Command.BACK);
		secondCommand = new Command(Game.getLabel(1).toUpperCase(), Command.BACK, Command.BACK);
		thirdCommand = new Command(Game.getLabel(2).toUpperCase(), Command.SCREEN, Command.SCREEN);
		fourthCommand = new Command(Game.getLabel(3).toUpperCase(), Command.SCREEN, Command.SCREEN);
		fifthCommand = new Command(Game.getLabel(4).toUpperCase(), Command.SCREEN, Command.SCREEN);
		sixthCommand = new Command(Game.getLabel(5).toUpperCase(), Command.SCREEN, Command.SCREEN);
		canvas.setCommandListener(Application.instance);

		// Read the high score name from the save data, or use the default one if it is empty or too long
		try {
			// The name is stored as UTF-8 in the 18 bytes from offset 8. trim strips padding bytes
			// and spaces.
			MenuScene.highScoreName = (new String(saveData, 8, 18, "utf-8")
					.trim());
		} catch (Exception e) {
		}
		if (MenuScene.highScoreName.length() == 0
				|| MenuScene.highScoreName.length() > 8) {
			// This replaces the shared label table, so later getLabel calls read high_scores.txt.
			// Index 4 there is the default name.
			loadStrings("high_scores.txt");
			MenuScene.highScoreName = Game.getLabel(4);
		}
	}
	
	/**
	 * Removes the previous pair before adding the new one. A null key becomes emptyCommand, so
	 * both slots are always filled.
	 */
	public static final void setSoftKeys(Command left, Command right) {
		if (softKeys != null) {
			for (int i = softKeys.length - 1; i >= 0; i--) {
				if (softKeys[i] != null) canvas.removeCommand(softKeys[i]);
			}
		}
		if (right == null) right = emptyCommand;
		if (left == null) left = emptyCommand;
		canvas.addCommand(right);
		canvas.addCommand(left);
		if (softKeys == null) softKeys = new Command[2];
		softKeys[0] = left;
		softKeys[1] = right;
	}

	/** Return image from cache. May load image if not in cache. */
	public static final Image getCachedImage(int id) {
		// Id 1 shares the image loaded for id 0.
		if (id == 1)
			id = 0;
		int slot = 0;
		if (imageCache == null) {
			imageCache = new Image[20];
			imageIds = new int[20];
			imageAges = new int[20];
		}
		// Scan for this image, or else the first empty slot. evict stays true only while neither
		// has been seen.
		boolean evict = true;
		for (int s = 0; s < imageCache.length; s++) {
			// Image found in cache, note its age
			if (imageIds[s] == id && imageCache[s] != null) {
				imageAges[s] = 0;
				evict = false;
				slot = s;
			}
			// Is there an empty cache slot?
			else if (evict && imageCache[s] == null) {
				evict = false;
				slot = s;
			}
			// Age the image
			if (imageAges[s] < 65000)
				imageAges[s]++;
		}
		// Return the image if in cache
		if (imageIds[slot] == id && imageCache[slot] != null)
			return imageCache[slot];
		// Garbage collect any unused images
		if (evict
				|| Runtime.getRuntime().freeMemory() < 20000) {
			System.gc();
			Thread.yield();
			// Loop until the slot is empty and enough memory is free
			while (evict && (imageCache[slot] != null
					|| Runtime.getRuntime().freeMemory() < 20000)) {
				// Find the eldest image
				evict = false;
				// Picks the loaded image with the greatest age; on ties the earlier slot wins.
				for (int s = 0; s < imageCache.length; s++) {
					if (imageCache[s] != null
							&& (!evict || imageAges[slot] < imageAges[s])) {
						evict = true;
						slot = s;
					}
				}
				// If found, delete to free memory, and try again
				if (evict) {
					// Eviction repeats until free memory reaches 20000 bytes or no loaded images
					// remain. A full cache evicts at least its eldest image.
					imageCache[slot] = null;
					System.gc();
					Thread.yield();
				}
			}
		}
		// Load the image into the cache
		try {
			// If loading fails, the slot stays null while its id is still recorded, so the next
			// request loads it again.
			imageCache[slot] = Application.loadImageById(id);
		} catch (Exception e) {
		}
		imageIds[slot] = id;
		imageAges[slot] = 0;
		return imageCache[slot];
	}
	
	/**
	 * Only valid after getCachedImage has created the arrays. Ids and ages are kept, and null
	 * slots count as empty.
	 */
	static final void clearImageCache() {
		// Clear cache
		for (int i = 0; i < imageCache.length; i++) imageCache[i] = null;
		System.gc();
	}

	public static final byte[] loadResourceSafe(String path) {
		try {
			return Application.readResource(path);
		} catch (Exception x) {
			return null;
		}
	}

	/** Read strings from binary file */
	public static final void loadStrings(String path) {
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					loadResourceSafe(path)));
			// Format is a big-endian short count followed by that many modified-UTF strings. On
			// any failure, including a missing resource, the previous labels stay.
			String[] strings = new String[dis.readShort()];
			System.out.println("Reading " + path);
			System.out.println(strings.length);
			for (int i = 0; i < strings.length; i++)
				strings[i] = dis.readUTF();
			labels = strings;
		} catch (Exception e) {
		}
	}

	/** Returns the specified label */
	public static final String getLabel(int index) {
		return index < 0 || labels == null || index >= labels.length ? null
				: labels[index];
	}

	// ///////////////////////////////////////////////////
	// // BASECLASS METHODS
	// ///////////////////////////////////////////////////

	/** Initialize scene */
	public void enter() {
	}

	/** Draw scene */
	public void paint(Graphics g) {
	}

	/** Update scene */
	public void update() {
	}

	/** Event */
	public void onKeyPressed(int key) {
	}

	/** Event */
	public void onKeyReleased() {
	}

	// ///////////////////////////////////////////////////
	// // STATIC METHODS
	// ///////////////////////////////////////////////////

	/** Initialize the scene transition draw/update cycle */
	public static final void startTransition() {
		// Tick grows the radius by 20 each frame from here.
		transitionRadius = 3;
	}

	/** Draw the scene transition before changing between scenes */
	public static final void drawTransition(Graphics g) {
		if (transitionRadius > 0) {
			g.setColor(0xffffff);
			g.fillArc(screenWidth / 2 - transitionRadius, screenHeight / 2
					- transitionRadius, transitionRadius * 2,
					transitionRadius * 2, 0, 360);
		}
	}

	/** Increase the radius of the transition circle */
	public static final boolean updateTransition() {
		// Finishes once the diameter reaches the screen diagonal. For 176x208, 74240 is first
		// reached at radius 143, after seven steps from 3. The value -1 marks the transition as
		// done.
		if (transitionRadius * transitionRadius * 4 >= screenHeight
				* screenHeight + screenWidth * screenWidth) {
			transitionRadius = -1;
			return true;
		}
		transitionRadius += 20;
		return false;
	}
	
	/** Draw anchored image */
	public static final void drawAnchoredImage(Graphics g, Image image, int x, int y, int anchor, int tx, int ty, int cWidth, int cHeight, int mirrored) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Anchor X position
		if ((anchor & Graphics.RIGHT) != 0) x -= cWidth-1;
		else if ((anchor & Graphics.HCENTER) != 0) x -= cWidth/2;
		// Anchor Y position
		if ((anchor & Graphics.BOTTOM) != 0) y -= cHeight-1;
		else if ((anchor & Graphics.VCENTER) != 0) y -= cHeight/2;
		// Mirrored mode: draw one column at a time, flipped horizontally
		if (mirrored != 0) {
			for (int strip = cWidth-1; strip >= 0; strip--) {
				g.setClip(x+strip, y, 1, cHeight);
				// Keep the column inside the caller's clip
				g.clipRect(clipX, clipY, clipWidth, clipHeight);
				// The destination column x+strip shows source column tx+cWidth-1-strip, which
				// mirrors the region horizontally.
				g.drawImage(image, (x-tx)-(cWidth-1)+2*strip, y-ty, Graphics.LEFT|Graphics.TOP);
			}
		} else {
			// clipRect intersects with the caller's clip, which is restored afterwards.
			g.clipRect(x, y, cWidth, cHeight);
			g.drawImage(image, x-tx, y-ty, Graphics.LEFT|Graphics.TOP);
		}
		// Reset clip
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/** Draws string with outline */
	public static final void drawOutlinedString(Graphics g, String s, int x,
			int y, int anchor, int outlineColor, int color) {
		g.setColor(outlineColor);
		// The outline is drawn only at the four orthogonal one-pixel offsets, not the diagonals.
		for (int dX = x - 1; dX <= x + 1; dX++)
			for (int dY = y - 1; dY <= y + 1; dY++)
				if (((dX == x && dY != y) || (dX != x && dY == y)))
					g.drawString(s, dX, dY, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Random number generator */
	public static final int randomInt(int range) {
		// Returns 0 for a range of zero or less.
		return range <= 0 ? 0 : Math.abs(random.nextInt()) % range;
	}

	/** Save data */
	public static final void saveRecord() {
		RecordStore rs = null;
		try {
			// Store "a" keeps one record. The newest id is overwritten in place.
			rs = RecordStore.openRecordStore("a", true);
			if (rs.getNumRecords() > 0)
				rs.setRecord(rs.getNextRecordID() - 1, saveData, 0, saveData.length);
			else
				rs.addRecord(saveData, 0, saveData.length);
			rs.closeRecordStore();
		} catch (Exception x) {
			// A failed write still closes the store; rs is null if it never opened
			try { rs.closeRecordStore(); } catch (Exception e) { }
		}
	}

	/** Load the save data */
	private static final void loadRecord() {
		try {
			byte[] b = null;
			RecordStore rs;
			rs = RecordStore.openRecordStore("a", false);
			// A missing store or record throws here, leaving saveData all zero.
			b = rs.getRecord(rs.getNextRecordID() - 1);
			rs.closeRecordStore();
			for (int i = Math.min(saveData.length, b.length) - 1; i >= 0; i--)
				saveData[i] = b[i];
		} catch (Exception e) {
		}
	}

	/** Load music */
	public static final void loadMusic() {
		for (int i = 0; i < players.length; i++) {
			// Load music
			if (i <= 1) {
				try {
					InputStream is = new ByteArrayInputStream(Application
							.readResource(i + ".mid"));
					players[i] = Manager.createPlayer(is, "audio/midi");
					players[i].realize();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Play music */
	public static final void playMusic(int id) {
		try {
			// Play music
			if (players[id] != null && saveData[6] == 0) {
				Player player = players[id];
				// A state above REALIZED means prefetched or started, so the old player's
				// resources are released first.
				if (currentPlayer != null && currentPlayer != player
						&& currentPlayer.getState() > Player.REALIZED)
					currentPlayer.deallocate();
				currentPlayer = player;
				// -1 loops the track indefinitely.
				player.setLoopCount(-1);
				player.start();
			}
		} catch (Exception x) {
		}
	}

	/** Close the first track and play the second one */
	public static final void stopMusic(int id) {
		// Only ids 1, 2, 3 and 6 act. Player 0 is closed permanently, so playMusic(0) does nothing
		// afterwards.
		if (id != 2 && id != 3 && id != 1 && id != 6)
			return;
		// Stop music
		if (players[0] != null) {
			try {
				players[0].close();
				players[0] = null;
			} catch (Exception x) {
			}
		}
		try {
			// Play music
			if (saveData[6] != 0 || players[1] == null)
				return;
			try {
				Player player = players[1];
				if (currentPlayer != null && currentPlayer != player
						&& currentPlayer.getState() > Player.REALIZED)
					currentPlayer.deallocate();
				// A track already playing is not restarted.
				if (currentPlayer == player && currentPlayer.getState() == Player.STARTED)
					return;
				currentPlayer = player;
				player.start();
			} catch (Exception x2) {
			}
		} catch (Exception x) {
		}
	}

	/** Stop music */
	public static final void stopAllMusic() {
		if (players == null)
			return;
		for (int i = 0; i < players.length; i++) {
			try {
				if (players[i] != null
						&& players[i].getState() > Player.REALIZED)
					players[i].deallocate();
			} catch (Exception x) {
			}
		}
	}

	/** Stop single player */
	public static final void stopPlayer(int index) {
		if (players == null)
			return;
		try {
			if (players[index] != null && players[index].getState() > Player.REALIZED)
				players[index].deallocate();
		} catch (Exception x) {
		}
	}

	/** Vibrate phone */
	public static final void vibrate() {
		try {
			// The flag is set even when vibration is disabled by saveData[7].
			GameScene.vibrating = true;
			// Vibrate phone
			if (saveData[7] == 0)
				Display.getDisplay(Application.instance).vibrate(1000);
		} catch (Exception x) {
		}
	}

	/** Stop vibrate phone */
	public static final void stopVibrate() {
		try {
			Display.getDisplay(Application.instance).vibrate(0);
		} catch (Exception x) {
		}
	}
}
