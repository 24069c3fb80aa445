package unnamed;

/**
 * Turns action codes into the game's actions; holds the button images.
 */
public abstract class ActionHandler {
    public ImageAsset[] buttons;

    public abstract void keyPressed(int keyCode);
}
