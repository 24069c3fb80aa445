package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads the part's resources from the jar, splits the text file into its strings and fills in
 * their placeholders.
 */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    /** Returns the bytes of a resource of the jar, or null when there is none by that name. */
    public static byte[] readResource(String name) {
        InputStream in = ResourceLoader.class.getResourceAsStream(name);
        if (in == null) {
            System.out.println("*** resource " + name + " not found");
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Splits UTF-8 text into count strings, one a line (a "\r" before the line break is dropped).
     * Lines past count are ignored; missing lines give empty strings.
     */
    public static String[] split(byte[] data, int count) {
        String[] all;
        try {
            all = Gfx.lines(data);
        } catch (UnsupportedEncodingException e) {
            all = new String[0];
        }
        String[] lines = new String[count];
        for (int i = 0; i < count; i++) {
            lines[i] = i < all.length ? all[i] : "";
        }
        return lines;
    }

    /** Replaces every occurrence of key in text by value. */
    public static String replace(String text, String key, String value) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int at;
        while ((at = text.indexOf(key, start)) >= 0) {
            result.append(text.substring(start, at));
            result.append(value);
            start = at + key.length();
        }
        result.append(text.substring(start));
        return result.toString();
    }
}
