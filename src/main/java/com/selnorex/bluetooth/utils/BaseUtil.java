/*
 * Converts ints and longs to and from little-endian byte arrays for the protocol, and formats
 * bytes as hex or binary text. The command classes use intToByteArray to write fields and
 * bytesToLong to read them back.
 */
package com.selnorex.bluetooth.utils;

/**
 * Byte helpers of the band protocol; multi-byte numbers are little-endian.
 */
public class BaseUtil {

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // & 0xff stops negative bytes sign-extending, so -1 prints as ff rather than
                // ffffffff.
                text.append(String.format("%02x", b & 0xff));
            }
        }
        return text.toString();
    }

    public static String byteArray2StringWithSpaces(byte[] bytes) {
        // Adds a space after each pair except the last, so "0a1b2c" becomes "0a 1b 2c".
        return bytesToHexString(bytes).replaceAll("(..)(?!$)", "$1 ");
    }

    /**
     * A time stamp or count as the band's 4 bytes.
     */
    public static byte[] longToByte(long value) {
        // The cast keeps only the low 32 bits of value.
        return intToByteArray((int) value, 4);
    }

    public static byte[] intToByteArray(int value, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // Byte i holds bits 8i to 8i+7, so 258 with len 2 gives 02 01. Bits above len bytes
            // are dropped.
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static long bytesToLong(byte[] bytes, int from, int to) {
        long value = 0;
        // Reads from the highest index down so that bytes[from] ends up lowest: 02 01 gives 0x0102
        // = 258. Bytes count as unsigned, and at most 8 fit in the long.
        for (int i = to; i >= from; i--) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    /**
     * Four bytes from offset, little-endian unless bigEndian.
     */
    public static int byteArrayToInt(byte[] bytes, int offset, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // With bigEndian the source index is mirrored, so 00 00 01 02 gives 258.
            value |= (bytes[offset + (bigEndian ? 3 - i : i)] & 0xff) << (8 * i);
        }
        return value;
    }

    public static int byteArrayToInt(byte[] bytes) {
        // Arrays longer than 4 bytes lose their high bytes in the int cast.
        return (int) bytesToLong(bytes, 0, bytes.length - 1);
    }

    /**
     * Eight '0'/'1' characters per byte, highest bit first.
     */
    public static String bytes2BinaryStr(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%8s", Integer.toBinaryString(b & 0xff)).replace(' ', '0'));
        }
        return text.toString();
    }
}
