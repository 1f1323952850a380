import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Catch game: the player moves along the bottom of the play field and catches the falling items.
 */
public class GameScene extends Game {

	/** Set while the phone vibrates after a miss */
	public static boolean	vibrating;

	/** Score and lives left */
	private int				score, lives;

	/** Player centre x and facing (0 right, 1 left) */
	private int				playerX, facing;

	/** Item centre x and top y */
	private int				itemX, itemY;

	/** Frame at which the last vibration began */
	private int				vibrateFrame;

	/** Best score, a big-endian int in saveData[0..3] */
	public static final int getBestScore() {
		return (saveData[0] & 0xff) << 24 | (saveData[1] & 0xff) << 16 | (saveData[2] & 0xff) << 8
				| saveData[3] & 0xff;
	}

	/** Initialize scene */
	public final void enter() {
		loadStrings("high_scores.txt");
		setSoftKeys(firstCommand, null);
		stopMusic(1);
		score = 0;
		lives = 3;
		playerX = screenWidth / 2;
		newItem();
	}

	/** Put a new item at the top at a random x */
	private final void newItem() {
		itemX = 4 + randomInt(screenWidth - 8);
		itemY = 0;
	}

	/** Update scene */
	public final void update() {
		if (vibrating && frameCount - vibrateFrame >= 10) {
			stopVibrate();
			vibrating = false;
		}
		if (lives == 0)
			return;
		// A held key moves every frame, a tap shorter than a frame still moves once
		int key = currentKey != 0 ? currentKey : Controls.currentKey;
		Controls.currentKey = 0;
		if (key == Canvas.LEFT) {
			playerX = Math.max(8, playerX - 8);
			facing = 1;
		} else if (key == Canvas.RIGHT) {
			playerX = Math.min(screenWidth - 8, playerX + 8);
			facing = 0;
		}
		itemY += 6;
		// The 8x8 item meets the 16x16 player
		if (itemY + 8 >= viewportHeight - 16 && Math.abs(itemX - playerX) < 12) {
			score++;
			newItem();
		} else if (itemY >= viewportHeight) {
			lives--;
			vibrateFrame = frameCount;
			vibrate();
			newItem();
			if (lives == 0) {
				if (score > getBestScore()) {
					for (int i = 0; i < 4; i++)
						saveData[i] = (byte) (score >> (24 - 8 * i));
					saveRecord();
				}
				setSoftKeys(firstCommand, fourthCommand);
			}
		}
	}

	/** Draw scene */
	public final void paint(Graphics g) {
		g.setColor(vibrating ? 0x600000 : 0x000040);
		g.fillRect(0, 0, screenWidth, viewportHeight);
		g.setColor(0);
		g.fillRect(0, viewportHeight, screenWidth, screenHeight - viewportHeight);
		Image image = getCachedImage(2);
		if (image != null)
			drawAnchoredImage(g, image, itemX, itemY, Graphics.TOP | Graphics.HCENTER, 0, 0,
					image.getWidth(), image.getHeight(), 0);
		image = getCachedImage(facing);
		if (image != null)
			drawAnchoredImage(g, image, playerX, viewportHeight - 1, Graphics.BOTTOM | Graphics.HCENTER,
					0, 0, image.getWidth(), image.getHeight(), facing);
		drawOutlinedString(g, getLabel(1) + " " + score, 2, viewportHeight + 2,
				Graphics.TOP | Graphics.LEFT, 0, 0xffffff);
		drawOutlinedString(g, getLabel(2) + " " + lives, screenWidth - 2, viewportHeight + 2,
				Graphics.TOP | Graphics.RIGHT, 0, 0xffffff);
		if (lives == 0)
			drawOutlinedString(g, getLabel(3), screenWidth / 2, viewportHeight / 2,
					Graphics.TOP | Graphics.HCENTER, 0, 0xffff00);
	}

	/** Event */
	public final void onKeyPressed(int key) {
		if (key == -21)
			pendingScene = 0;
		else if (lives == 0) {
			if (key == Canvas.FIRE)
				pendingScene = 21;
		} else
			Controls.currentKey = key;
	}
}
