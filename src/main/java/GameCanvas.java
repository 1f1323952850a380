import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;

/**
 * Hosts one scene at a time and drives its update, paint and key events.
 */
public final class GameCanvas extends FullCn {

	/** Current game scene */
	private static Game	scene;

	/** Perform initial setup */
	public final void init() {
		// Initialize game
		Game.initialize(getWidth(), getHeight(), this);
		Game.loadMusic();

		// Start menu scene
		Game.pendingScene = 0;
		switchScene();
	}

	/** Swap scene variables */
	public final void switchScene() {
		// -1 means no switch is pending; tick only reacts to values of 0 or more.
		Game.previousScene = Game.pendingScene;
		Game.pendingScene = -1;
		switch (Game.previousScene) {

		// Exit requested: close the MIDlet, then fall through
		case 10:
			Application.instance.notifyDestroyed();
			Application.finished = true;
		// Any unknown scene id shows the menu.
		default:
			scene = new MenuScene();
			break;

		// Start the game scene
		case 20:
		case 21:
			scene = new GameScene();
			break;
		}

		// Initialize scene
		scene.enter();

		// Reset MIDP key status
		Game.currentKey = 0;
		Game.frameCount = 0;
	}

	/** Tick */
	public final void tick() {
		// Perform update
		Game.frameCount++;
		scene.update();

		// Handle pending scene
		if (Game.pendingScene >= 0) {
			// A negative radius only follows a finished transition. The initial 0 skips
			// startTransition and grows from 0.
			if (Game.transitionRadius < 0)
				Game.startTransition();
			else {
				if (Game.updateTransition())
					switchScene();
			}
		}

		// Nothing is drawn once the MIDlet is destroyed
		if (Application.finished)
			return;

		// Perform redraw
		repaint();
		// Blocks until paint completes, so the frame delay in run includes drawing time.
		serviceRepaints();
	}

	/** Draw event */
	public final void paint(Graphics g) {
		g.setFont(Game.font);
		g.setColor(0);
		scene.paint(g);
		
		// Draw transition
		if (Game.transitionRadius > 0) Game.drawTransition(g);

		// Unset color
		g.setColor(0xffff);
	}
	
	public final int getGameAction(int keyCode) {
		int action = 0;
		try {
			// Unmapped key codes may throw, in which case action stays 0.
			action = super.getGameAction(keyCode);
		} catch (Exception e) { }
		switch (keyCode) {
			case -22: // Right soft key
			case KEY_NUM5:
				action = FIRE;
				break;
			case KEY_POUND:
				// Pound and star have no game action, so they are returned as their key codes.
				action = KEY_POUND;
				break;
			case KEY_STAR:
				action = KEY_STAR;
				break;
			// Diagonal keys carry no game action
			case KEY_NUM1:
			case KEY_NUM3:
			case KEY_NUM7:
			case KEY_NUM9:
				action = 0;
				break;
			case KEY_NUM2:
				action = UP;
				break;
			case KEY_NUM4:
				action = LEFT;
				break;
			case KEY_NUM6:
				action = RIGHT;
				break;
			case KEY_NUM8:
				action = DOWN;
				break;
		}
		// Left soft key (-21) is always passed through as its key code
		if (action == 0 || keyCode == -21) action = keyCode;
		return action;
	}

	/** Input event */
	public final void keyPressed(int keyCode) {
		// ignore input during a screen transition
		if (Game.transitionRadius > 0)
			return;
		int action = getGameAction(keyCode);
		Game.currentKey = action;
		scene.onKeyPressed(action);
	}

	/** Input event */
	public final void keyReleased(int keyCode) {
		// Any release clears the current key, even if another key is still held.
		Game.currentKey = 0;
		scene.onKeyReleased();
	}

	/** Pause event */
	public final void hideNotify() {
		Application.paused = true;
	}

	/** Resume event */
	public final void showNotify() {
		Game.currentKey = 0;
		Controls.currentKey = 0;
		Application.paused = false;
	}
}
