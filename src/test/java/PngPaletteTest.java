/*
 * Reads the raw PNG bytes held by PngPalette to check palette edits. plte walks the chunks to
 * PLTE, rgb reads a palette entry, and assertCrc recomputes the chunk's CRC32. The test shifts
 * hue, replaces colours, then decodes the bytes to check a pixel.
 */
import static org.junit.Assert.*;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** PngPalette recolours a shipped indexed PNG and keeps it a valid PNG. */
public class PngPaletteTest extends GameTest {
    static int readInt(byte[] d, int o) {
        return (d[o] & 0xff) << 24 | (d[o + 1] & 0xff) << 16 | (d[o + 2] & 0xff) << 8 | (d[o + 3] & 0xff);
    }

    static int rgb(byte[] d, int o) {
        // Reads 4 bytes starting one before the entry and masks off that leading byte, leaving the
        // entry's 3-byte RGB.
        return readInt(d, o - 1) & 0xffffff;
    }

    /** Offset of the PLTE chunk's type field. */
    static int plte(byte[] d) {
        int o = 8;
        while (!new String(d, o + 4, 4).equals("PLTE")) {
            // Starts after the 8-byte signature; each chunk spans 12 + length bytes (length, type
            // and CRC fields plus the data).
            o += 12 + readInt(d, o);
        }
        return o + 4;
    }

    static void assertCrc(byte[] d) {
        int t = plte(d), n = readInt(d, t - 4);
        CRC32 crc = new CRC32();
        // The CRC covers the 4-byte type and the n data bytes.
        crc.update(d, t, n + 4);
        // getValue holds the CRC in a long's low 32 bits; the int cast matches the signed int
        // readInt returns.
        assertEquals((int) crc.getValue(), readInt(d, t + 4 + n));
    }

    static void near(int expected, int actual) {
        for (int s = 0; s <= 16; s += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> s & 0xff) - (actual >> s & 0xff)) <= 8); // HSV is kept in whole degrees and percent
        }
    }

    @Test
    public void shiftHueAndReplaceColorEditThePaletteKeepItsCrcAndShowInTheImage() {
        PngPalette png = new PngPalette();
        png.loadFromResource("/alice.png"); // 24x40, palette e02828, 000000
        byte[] d = png.data;
        int p = plte(d) + 4;
        // 6 bytes of palette data means two 3-byte entries.
        assertEquals(6, readInt(d, p - 8));
        assertEquals(0xe02828, rgb(d, p));

        png.shiftHue(120); // red -> green, black stays black
        int green = rgb(d, p);
        near(0x28e028, green);
        assertEquals(0, rgb(d, p + 3));
        assertCrc(d);

        // Green at 120 degrees minus 240 wraps round to 240, blue.
        png.shiftHue(-240); // and on round to blue
        near(0x2828e0, rgb(d, p));
        assertCrc(d);

        png.replaceColor(0x000000, 0xffffff); // only the matching entry
        assertEquals(0xffffff, rgb(d, p + 3));
        near(0x2828e0, rgb(d, p));
        // Uses the read value because the shifted blue is only near 0x2828e0.
        png.replaceColor(rgb(d, p), 0x123456);
        assertEquals(0x123456, rgb(d, p));
        assertEquals(0xffffff, rgb(d, p + 3));
        assertCrc(d);

        Image img = png.toImage();
        assertEquals(24, img.getWidth());
        assertEquals(40, img.getHeight());
        int[] px = new int[1];
        img.getRGB(px, 0, 1, 5, 5, 1, 1);
        assertEquals(0x123456, px[0] & 0xffffff);
    }
}
