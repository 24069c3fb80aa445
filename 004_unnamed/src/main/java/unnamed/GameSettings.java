package unnamed;

/**
 * The player's settings.
 */
public final class GameSettings {
    /** 0: sound on, 1: sound off; switched from the menu, shown in the HUD. */
    public static int soundMode = 0;

    private GameSettings() {
    }
}
