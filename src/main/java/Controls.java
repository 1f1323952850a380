/**
 * Game key that outlasts its release until the game scene reads it.
 */
public class Controls {

	/** Game key pressed since the game scene's last update */
	public static int	currentKey;
}
