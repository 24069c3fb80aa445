package unnamed;

/**
 * The level's clock: the time since the level started, and its text.
 */
public final class Clock {
    /** When the running level started (moved on by the time spent paused). */
    public static long startTime;

    /** Milliseconds since the level started. */
    public long elapsed() {
        return System.currentTimeMillis() - startTime;
    }

    /** The elapsed time as text of the given number of digits, e.g. 4 gives "01:23". */
    public String timeText(int digits) {
        return timeText(digits, elapsed());
    }

    /** A time in milliseconds as minutes and seconds, "mm:ss" for 4 digits. */
    public String timeText(int digits, long millis) {
        long seconds = millis / 1000;
        StringBuffer text = new StringBuffer();
        text.append(seconds / 60);
        while (text.length() < digits - 2) {
            text.insert(0, '0');
        }
        text.append(seconds % 60 < 10 ? ":0" : ":");
        text.append(seconds % 60);
        return text.toString();
    }
}
