import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Main menu: play, music and vibration settings, exit, and the best score.
 */
public class MenuScene extends Game {

	/** Name shown beside the best score */
	public static String	highScoreName;

	/** Menu items: play, music, vibration, exit */
	private Command[]		items;

	/** Index of the highlighted item */
	private int				selected;

	/** Initialize scene */
	public final void enter() {
		loadStrings("high_scores.txt");
		setSoftKeys(secondCommand, thirdCommand);
		items = new Command[] { fourthCommand, fifthCommand, sixthCommand, secondCommand };
		playMusic(0);
	}

	/** Draw scene */
	public final void paint(Graphics g) {
		g.setColor(0x000040);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int y = (screenHeight - (items.length + 2) * fontHeight) / 2;
		for (int i = 0; i < items.length; i++) {
			// Music (saveData[6]) and vibration (saveData[7]) are dimmed while off
			int color = i == selected ? 0xffff00
					: (i == 1 || i == 2) && saveData[5 + i] != 0 ? 0x808080 : 0xffffff;
			drawOutlinedString(g, items[i].getLabel(), screenWidth / 2, y + i * fontHeight,
					Graphics.TOP | Graphics.HCENTER, 0, color);
		}
		drawOutlinedString(g, getLabel(0) + ": " + highScoreName + " " + GameScene.getBestScore(),
				screenWidth / 2, y + (items.length + 1) * fontHeight, Graphics.TOP | Graphics.HCENTER,
				0, 0x00ffff);
	}

	/** Event */
	public final void onKeyPressed(int key) {
		if (key == Canvas.UP)
			selected = (selected + items.length - 1) % items.length;
		else if (key == Canvas.DOWN)
			selected = (selected + 1) % items.length;
		else if (key == -21)
			pendingScene = 10;
		else if (key == Canvas.FIRE) {
			if (selected == 0)
				pendingScene = 20;
			else if (selected == 3)
				pendingScene = 10;
			else {
				// Flip music (saveData[6]) or vibration (saveData[7]); 0 means on
				saveData[5 + selected] = (byte) (saveData[5 + selected] == 0 ? 1 : 0);
				saveRecord();
				if (selected == 1) {
					if (saveData[6] != 0)
						stopAllMusic();
					else
						playMusic(0);
				}
			}
		}
	}
}
