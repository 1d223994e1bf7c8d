/**
 * Builds the standard reflected CRC-32 lookup table once and shares it across instances, then
 * appendCrc32 copies 22 input bytes into a new 26-byte array and writes their checksum into the
 * last four.
 */
final class Crc32Appender {
    /**
     * Table entry 128 traces to 0xEDB88320: seven even shifts reduce 128 to 1, and the eighth step
     * XORs the polynomial.
     */
    private static long[] crcTable = null;
    private byte[] crcBytes = new byte[4];

    Crc32Appender() {
        if (crcTable == null) {
            buildCrcTable();
        }

    }

    // Copies the first 22 bytes of the input and appends their CRC-32, high byte first.
    public final byte[] appendCrc32(byte[] input, int reserved) {
        // Twenty-two data bytes plus four checksum bytes; input shorter than 22 bytes makes the
        // copy throw.
        byte[] output = new byte[26];
        System.arraycopy(input, 0, output, 0, 22);
        int length = 22;
        input = output;
        // The register starts at all ones and is inverted again after the loop.
        long crc = 4294967295L;

        for(int i = 0; i < length; ++i) {
            // The mask keeps a negative byte from sign-extending into the index, and crc stays
            // within 32 bits, so the right shift adds no ones.
            crc = crcTable[(int)(crc ^ input[i] & 255L) & 255] ^ crc >> 8;
        }

        crc ^= 0xffffffffL;
        // Written high byte first, unlike the low-first register order.
        this.crcBytes[0] = (byte)(crc >>> 24 & 255L);
        this.crcBytes[1] = (byte)(crc >>> 16 & 255L);
        this.crcBytes[2] = (byte)(crc >>> 8 & 255L);
        this.crcBytes[3] = (byte)(crc & 255L);
        System.arraycopy(this.crcBytes, 0, output, 22, this.crcBytes.length);
        return output;
    }

    private static void buildCrcTable() {
        crcTable = new long[256];

        for(int i = 0; i < 256; ++i) {
            long value = i;

            for(int bit = 0; bit < 8; ++bit) {
                if ((value & 1L) != 0L) {
                    value = 0xedb88320L ^ value >> 1;
                } else {
                    value >>= 1;
                }
            }

            crcTable[i] = value;
        }

    }
}
