package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import support.Emulator;

public class StarsTextsTest {

    @Test
    public void textsGetTheirPlaceholdersFilledIn() {
        Emulator.start("unnamed.StarsMidlet");
        assertTrue(Emulator.waitFor(() -> GameCanvas.state == GameCanvas.STATE_SPLASH, 10000));
        // filled in when read, from the suite's descriptor
        assertFalse(ResourceCache.texts[34].contains("%%"));
        assertTrue(ResourceCache.texts[34].contains("1.0.0") && ResourceCache.texts[34].contains("LQNS62001"));
        // kept for the screens to fill in when drawn
        assertTrue(ResourceCache.texts[31].contains("%%NUMBER%%"));
        assertTrue(ResourceCache.texts[36].contains("%%STARS%%") && ResourceCache.texts[37].contains("%%STARS%%")
                && ResourceCache.texts[44].contains("%%STARS%%"));
        assertEquals("3 of 3 left", ResourceLoader.replace("%%N%% of %%N%% left", "%%N%%", "3"));
        assertEquals("Achievement 25", GameCanvas.titles[24]);
        assertEquals("Area 50", GameCanvas.levelNames[49]);
    }
}
