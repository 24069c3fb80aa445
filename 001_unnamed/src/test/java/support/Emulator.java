package support;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: starts one of the suite's MIDlets in MicroEmulator's headless host, in the test's
 * JVM, presses its keys and reads its screen.
 */
public final class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private Emulator() {
    }

    /** Starts the MIDlet as the host does, with the suite's JAD, and waits for its first screen. */
    public static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--propertiesjad", "suite.jad", "--appclassloader", "system", midletClass});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() != null, 10000);
        return MIDletBridge.getCurrentMIDlet();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key (a game key code above, or a character such as '5'), then lets frames run. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        sleep(120);
        display().keyReleased(keyCode);
        sleep(120);
    }

    public static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /**
     * The phone's screen as the device shows it. The host paints into the image that is read, so
     * copies are taken until two agree and a frame isn't read half drawn.
     */
    public static BufferedImage screen() {
        display().repaint();
        display().serviceRepaints();
        BufferedImage last = copy();
        for (int i = 0; i < 5; i++) {
            sleep(20);
            BufferedImage next = copy();
            if (java.util.Arrays.equals(pixels(last), pixels(next))) {
                return next;
            }
            last = next;
        }
        return last;
    }

    private static int[] pixels(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    private static BufferedImage copy() {
        java.awt.Image img = ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        BufferedImage copy = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(img, 0, 0, null);
        return copy;
    }

    /** Number of distinct colours in a rectangle of the screen: 1 means nothing is drawn there. */
    public static int colours(int x, int y, int w, int h) {
        BufferedImage img = screen();
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int j = y; j < y + h && j < img.getHeight(); j++) {
            for (int i = x; i < x + w && i < img.getWidth(); i++) {
                seen.add(img.getRGB(i, j));
            }
        }
        return seen.size();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the host's event thread has handed on every key given to it so far. */
    public static void settle() {
        boolean[] done = new boolean[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> done[0] = true);
        waitFor(() -> done[0], 10000);
    }

    /** Waits until the condition holds; false if it doesn't within the time. */
    public static boolean waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return true;
                }
            } catch (Exception e) {
                // not yet
            }
            sleep(50);
        }
        return false;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts a MIDlet with the host arguments given (for example a file record store, or a fresh
     * class loader for a second start in the same JVM) and waits for its first screen.
     */
    public static MIDlet startWith(String... hostArgs) {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(hostArgs);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != before && display().getCurrent() != null, 10000);
        return MIDletBridge.getCurrentMIDlet();
    }
}
