/*
 * Computes a 64-bit CRC over a string's characters, using a 256-entry table built from a fixed
 * constant and a register that starts with all bits set. Null or empty input returns 0.
 */
package cn.zenvavan.checksum;

public final class Crc64 {
    private static long[] table = new long[256];
    private static boolean tableReady = false;

    public static final long crc64(String data) {
        long crc = 0;
        if (!(data == null || data.length() == 0)) {
            int i;
            // The table is filled on the first non-empty call and reused by every later call.
            if (!tableReady) {
                for (i = 0; i < 256; i++) {
                    crc = (long) i;
                    int j = 0;
                    while (j < 8) {
                        if (((int) crc & 1) != 0) {
                            crc = crc >> 1 ^ -7661587058870466123L;
                        } else {
                            crc >>= 1;
                        }
                        j++;
                    }
                    table[i] = crc;
                }
                tableReady = true;
            }
            int size = data.length();
            crc = -1;
            for (i = 0; i < size; i++) {
                // Each character is XORed into the low byte of the register, so only its low eight
                // bits choose the table entry.
                crc = table[((int) crc ^ data.charAt(i)) & 255] ^ (crc >> 8);
            }
        }
        return crc;
    }
}
