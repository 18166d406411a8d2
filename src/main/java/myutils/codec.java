/*
 * Parses text into numbers and booleans, falling back to a given default, and computes a CRC-16
 * over a byte buffer.
 */
package myutils;

public class codec {

    // CRC-16/MODBUS over the first len bytes: start 0xFFFF, reflected polynomial 0xA001.
    public static int crc16(byte[] data, int len) {
        int crc = 0xffff;
        // len must not exceed data.length, and bytes past len are ignored. The result stays within
        // 0 to 0xFFFF, and the bytes of "123456789" give 0x4B37.
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xa001 : crc >>> 1;
            }
        }
        return crc;
    }

    public static int toInt(String text, int def) {
        try {
            // Surrounding spaces are allowed, so " 12 " gives 12. "1.5", "" or null give def, as
            // any exception is caught.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double toDouble(String text, double def) {
        // Accepts decimals and exponents; null or unparsable text gives def.
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean toBool(String text) {
        // True only for exactly lowercase "true" after trimming, so "TRUE" gives false. text must
        // not be null.
        return "true".equals(text.trim());
    }
}
