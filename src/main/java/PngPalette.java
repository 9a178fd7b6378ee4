/*
 * Recolors a PNG by editing the RGB triples of its PLTE chunk in place, then rewriting that
 * chunk's CRC so the file stays consistent. A load method copies the whole file into data and
 * finds the palette, recording its entry count, data offset and CRC offset. shiftHue and
 * replaceColor rewrite entries at those offsets and then call refreshCrc. toImage decodes the
 * edited bytes and drops the buffer, so a new load is needed before further edits or decoding. The
 * CRC table is built once in the constructor.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PngPalette {
    /**
     * Holds the whole PNG file, signature included; set by the load methods and cleared by
     * toImage.
     */
    public byte[] data;

    private int[] crcTable;
    /**
     * One precomputed CRC entry per possible byte value.
     */
    private final int tableSize = 256;

    /**
     * Number of RGB entries, the PLTE length divided by 3.
     */
    private int paletteSize;
    /**
     * Index of the first palette byte, just past the chunk's length and type fields.
     */
    private int paletteOffset;
    /**
     * Index of the four-byte CRC that follows the palette data.
     */
    private int crcOffset;

    public PngPalette(){
        initCrcTable();
    }

    private void writeCrc() {
        // A PNG chunk CRC covers the type field and the data but not the length, hence the start
        // four bytes before the palette and the extra four in the count.
        int crc = crc32(data, paletteOffset - 4, paletteSize * 3 + 4);

        // Stored big-endian, most significant byte first, as PNG requires.
        data[crcOffset] = (byte)((crc >> 24) & 0xff);
        data[crcOffset + 1] = (byte)((crc >> 16) & 0xff);
        data[crcOffset + 2] = (byte)((crc >> 8) & 0xff);
        data[crcOffset + 3] = (byte)(crc & 0xff);
    }

    public void shiftHue(int shift) {
        // The palette offsets are only valid after a load method has run.
        if (data == null) return;
        if (shift == 0) return;

        int index = 0, i, hsv, offset = paletteOffset;
        // Each entry makes an RGB to HSV to RGB round trip with the hue rotated in degrees; adding
        // 360 before the modulo keeps shifts down to -360 from giving a negative hue. The trip is
        // lossy: pure red 255,0,0 comes back as 252,0,0.
        for (index = 0; index < paletteSize; index++) {

            // we read rgb values from png

            hsv = rgbToHsv((0xff & data[offset    ]),  // R
                           (0xff & data[offset + 1]),  // G
                           (0xff & data[offset + 2])); // B

            // hsv contains large values like (2, 24, 20) == 137236
            // we have to shift color at Hue, then convert hsv to rgb number

            i = (((hsv >>> 16) & 0xffff) + shift + 360) % 360;

            i = hsvToRgb(i, ((hsv >>> 8) & 0xff), (hsv & 0xff));

            // i contains color value like 0x00ff00,
            // where the order of colors is R,G,B,
            // so we set color at appropriate place in png
            data[offset    ] = (byte)((i >> 16) & 0xff);
            data[offset + 1] = (byte)((i >> 8) & 0xff);
            data[offset + 2] = (byte)(i & 0xff);

            offset += 3;
        }

        // Any palette change makes the stored CRC stale, so it is recomputed over the edited
        // bytes.
        refreshCrc();
    }

    public void replaceColor(int o, int n)
    {
        // o - old color
        // n - new color
        // both of them contains value like 0x00ff00

        byte colorR = ((byte)((o >> 16) & 0xff));
        byte colorG = ((byte)((o >> 8) & 0xff));
        byte colorB = ((byte)(o & 0xff));

        int index = 0, offset = paletteOffset;

        for (index = 0; index < paletteSize; index++) {
            // Both sides are signed bytes cut the same way, so this matches exact RGB values. Only
            // the first matching entry is replaced, since the loop stops there.
            if (colorR == data[offset    ] &&
                colorG == data[offset + 1] &&
                colorB == data[offset + 2]) {
                    data[offset    ] = ((byte)((n >> 16) & 0xff));
                    data[offset + 1] = ((byte)((n >> 8) & 0xff));
                    data[offset + 2] = ((byte)(n & 0xff));
                    break;
            }

            offset += 3;
        }

        // The CRC is rewritten even when no entry matched.
        refreshCrc();
    }

    /**
     * Works in fixed point with 8 fraction bits through ratio. For 255,0,0: v=255, s=256,
     * dg=db=256, so h=0, and the packed result is hue 0, saturation 100, value 99.
     */
    private int rgbToHsv(long r, long g, long b) {
        long h = 0, s = 0, v = 0;
        long min = Math.min(r, Math.min(g, b));
        long max = Math.max(r, Math.max(g, b));

        v = max;
        // Saturation is (max-min)/max scaled to 0..256; black and grays get 0 and skip the hue
        // step, keeping hue 0.
        if (v > 0) s = ratio(max - min, max);

        if (s > 0) {
            long dr = ratio(max - r, max - min);
            long dg = ratio(max - g, max - min);
            long db = ratio(max - b, max - min);
            // Sector bases 0, 512 and 1024 are 0, 2 and 4 sixths of the circle at 256 units each;
            // after multiplying by 60, hue is degrees times 256, and negatives wrap by adding a
            // full 360*256.
            if(r == max)
                h = db - dg;
            else if(g == max)
                h = 512 + dr - db;
            else if(b == max)
                h = 1024 + dg - dr;
            h *= 60;
            if(h < 0) h += 60 * 256 * 6;
        }

        // hue in degrees, saturation and value in percent
        return (int)((((ratio(h, 360 * 256) * 360) >> 8) << 16) +
                     (((s * 100) >> 8) << 8) +
                     ((v * 100) >> 8)
                    );
    }

    private int hsvToRgb(long h, long s, long v) {
        long r = 0, g = 0, b = 0;
        long hi, a, b2, c, f;

        h %= 360;
        // Rescales so that 256 means a full circle or 100 percent; hue 359 becomes 255.
        h = ratio(h, 360);
        s = ratio(s, 100);
        v = ratio(v, 100);

        if (s <= 0) {
            r = v;
            g = v;
            b = v;
        } else {
            if (h >= 256) h = 0;
            // The integer part of h*6 over 256 picks one of six sectors; f is the 0..255 position
            // within it.
            h *= 6;

            hi = (int) (h / 256);
            hi <<= 8;

            f = h - hi;

            // a, b2 and c are v times (1-s), (1-s*f) and (1-s*(1-f)) in the same fixed point; the
            // switch assigns them by sector.
            a = (v * (256 - s)) >> 8;
            b2 = (v * (256 - ((s * f) >> 8))) >> 8;
            c = (v * (256 - ((s * (256 - f)) >> 8))) >> 8;

            switch ((int)(hi >> 8)) {
                case 0:
                    r = v;
                    g = c;
                    b = a;
                    break;
                case 1:
                    r = b2;
                    g = v;
                    b = a;
                    break;
                case 2:
                    r = a;
                    g = v;
                    b = c;
                    break;
                case 3:
                    r = a;
                    g = b2;
                    b = v;
                    break;
                case 4:
                    r = c;
                    g = a;
                    b = v;
                    break;
                case 5:
                    r = v;
                    g = a;
                    b = b2;
                    break;
            }
        }

        // Scales 0..256 back to 0..255 and clamps, so v=256 gives 255.
        r = (r * 255) >> 8;
        g = (g * 255) >> 8;
        b = (b * 255) >> 8;

        r = Math.min(r, 255) << 16;
        g = Math.min(g, 255) << 8;
        b = Math.min(b, 255);

        return (int)(r+g+b);
    }

    /**
     * a/b with 8 fraction bits, truncated: ratio(1,2)=128. Callers avoid b=0, since saturation
     * needs max>0 and hue needs max>min.
     */
    private long ratio(long a, long b) {
        return (a << 8) / b;
    }

    /**
     * Reflected CRC-32 table with polynomial 0xedb88320, the one PNG uses.
     */
    private void initCrcTable() {
        int n, k, c;
        crcTable = new int[tableSize];

        for (n = 0; n < tableSize; n++) {
            c = n;
            for (k = 0; k < 8; k++)
                c = (1 == (c & 1)) ? (0xedb88320 ^ (c >>> 1)) : c >>> 1;
            crcTable[n] = c;
        }
    }

    /**
     * Starts from all ones and returns the raw register; crc32 inverts it for the final value. The
     * table is rebuilt here if missing.
     */
    private int updateCrc(byte[] b, int offset, int len) {
        int a, i, lastCrc = -1;

        if (crcTable == null) {
            initCrcTable();
        }

        for (i = offset; i < len + offset; i++) {
            // The sign-extended byte does not matter, since only the low 8 bits pick the index.
            a = crcTable[(lastCrc ^ b[i]) & 0xff];
            lastCrc = a ^ (lastCrc >>> 8);
        }

        return lastCrc;
    }

    private int crc32(byte[] b, int offset, int len) {
        return ~(updateCrc(b, offset, len));
    }

    /**
     * Reads a big-endian 32-bit value, as PNG stores lengths.
     */
    private int readInt(int offset) {
        return ((data[offset] & 0xff) << 24) |
               ((data[offset + 1] & 0xff) << 16) |
               ((data[offset + 2] & 0xff) << 8) |
               (data[offset + 3] & 0xff);
    }

    /**
     * Starts after the 8-byte signature and walks chunks of length, type, data and CRC; it assumes
     * a PLTE chunk exists.
     */
    private void parsePalette(){
        int offset = 8, chunkSize;

        // skip chunks until the PLTE chunk is found
        do {
            offset = offset + 4;
            if (data[offset] == 'P' &&
                data[offset + 1] == 'L' &&
                data[offset + 2] == 'T' &&
                data[offset + 3] == 'E') {
                    break;
            }
            offset = offset - 4;
            chunkSize = readInt(offset);
            // Skips the length, type, data and CRC; an IHDR of length 13 moves offset from 8 to
            // 33.
            offset  += 8 + chunkSize + 4;

        } while (true);

        // The loop stops on the type field; the chunk starts with its length 4 bytes before.
        offset = offset - 4;
        chunkSize = readInt(offset);
        paletteSize = chunkSize / 3;
        paletteOffset = offset + 8;
        crcOffset = offset + 8 + chunkSize;
    }

    public void loadFromResource(String path) {
        InputStream res = null;
        ByteArrayOutputStream bytestream = null;

        // An IOException while reading is swallowed, leaving data and the palette offsets as they
        // were.
        try{
            // The path resolves through Class.getResourceAsStream, so a relative name is taken
            // against the default package.
            res = PngPalette.class.getResourceAsStream(path);

            if(res == null) {
                // Not caught here; the finally block has no stream to close.
                throw new IllegalArgumentException();
            }

            bytestream = new ByteArrayOutputStream();

            int data;
            while ((data = res.read()) != -1) {
                bytestream.write(data);
            }

            this.data = bytestream.toByteArray();

            parsePalette();
        }
        catch(IOException ex){}
        finally {
            if (res != null) {
                try { res.close(); } catch (IOException ex) {}
            }
        }
    }

    public void loadFromBytes(byte[] bytes)
    {
        // Copied so later edits never touch the caller's array.
        data = new byte[bytes.length];
        System.arraycopy(bytes, 0, data, 0, bytes.length);

        parsePalette();
    }

    public Image toImage()
    {
        // Decodes the edited bytes with the rewritten CRC; afterwards shiftHue does nothing, and
        // other calls need a reload.
        Image i = Image.createImage(data, 0, data.length);
        data = null; // free memory
        return i;
    }

    /**
     * Delegates to writeCrc, which uses the offsets set by the last parse.
     */
    private void refreshCrc() {
        writeCrc();
    }
}
