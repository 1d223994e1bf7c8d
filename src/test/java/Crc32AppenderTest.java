/*
 * Checks appendCrc32 against java.util.zip.CRC32. Given 22 as the length, the result is a 26-byte
 * array whose bytes 22 to 25 hold the CRC-32 of the first 22 input bytes, high byte first. An
 * input shorter than 22 bytes throws.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;

import org.junit.Test;

public class Crc32AppenderTest {
    @Test
    public void appendsTheBigEndianCrcOfTheFirst22Bytes() {
        byte[] chunk = "PLTE0123456789abcdefghXYZ".getBytes();
        byte[] out = new Crc32Appender().appendCrc32(chunk, 22);
        // 22 bytes plus 4 CRC bytes make 26, so the last three bytes of the 25-byte input are not
        // carried over.
        assertEquals(26, out.length);
        byte[] head = new byte[22];
        System.arraycopy(chunk, 0, head, 0, 22);
        CRC32 crc = new CRC32();
        crc.update(head);
        long v = crc.getValue();
        // Shifting by 24, 16, 8 and 0 splits the 32-bit value, high byte first.
        byte[] want = {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
        byte[] got = new byte[4];
        System.arraycopy(out, 22, got, 0, 4);
        assertArrayEquals(want, got);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void inputShorterThan22BytesThrows() {
        new Crc32Appender().appendCrc32(new byte[21], 22);
    }
}
