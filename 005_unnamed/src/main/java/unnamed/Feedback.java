package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The device's feedback: vibration, or the backlight where the device can't vibrate.
 */
public final class Feedback {
    public static void trigger(int tenths) {
        Display display = Game.instance.display;
        if (!display.vibrate(tenths * 100)) {
            display.flashBacklight(tenths * 100);
        }
    }
}
