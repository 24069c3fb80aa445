package unnamed;

/**
 * The centre of the view in level coordinates, as the bowling scene (ResultScreen) moves it along
 * the lane and draws the ball and pins relative to it.
 */
public final class Camera {

	public static int cameraX;

	public static int cameraY;
}
