/*
 * Checks that MusicItem.normalize turns seconds into milliseconds, joins relative source and image
 * paths to the item's site address, and sets the id from the final source.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MusicItemTest {

    static MusicItem item(String duration, String source, String image) {
        return new MusicItem("", "t", "a", "s", "g", source, image, "1", "1", duration, "http://site", 7, 0, "", "", "", "7", "");
    }

    @Test
    public void normalizeMakesMillisecondsAndAbsolutePaths() {
        MusicItem item = item("215", "/music/1.mp3", "http://img/1.png");
        item.normalize();
        assertEquals("215000", item.getDuration());
        assertEquals("http://site/music/1.mp3", item.getSource());
        assertEquals("http://img/1.png", item.getImage());
        // The id is the decimal text of the absolute source's hashCode.
        assertEquals("" + "http://site/music/1.mp3".hashCode(), item.getItemid());
    }

    @Test
    public void normalizeReadsABadDurationAsZero() {
        MusicItem item = item("3:35", "http://x/1.mp3", "/1.png");
        item.normalize();
        // "3:35" is not a whole number, so the duration becomes 0.
        assertEquals("0", item.getDuration());
        assertEquals("http://site/1.png", item.getImage());
    }
}
