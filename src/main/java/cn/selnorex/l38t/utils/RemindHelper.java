package cn.selnorex.l38t.utils;

/**
 * Bytes of a reminder as RemindSetting sends them.
 */
public class RemindHelper {

    /** The int as 4 bytes, most significant first. */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** A string of '0'/'1' as bytes, most significant first (a week string of 7 gives one byte). */
    public static byte[] binaryStr2Bytes(String bits) {
        byte[] bytes = new byte[(bits.length() + 7) / 8];
        long value = Long.parseLong(bits, 2);
        for (int i = bytes.length - 1; i >= 0; i--, value >>= 8) {
            bytes[i] = (byte) value;
        }
        return bytes;
    }
}
