package com.lorretra.applib.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Bit and byte helpers for the watch's frames: header bits, big-endian unsigned numbers, dates
 * and BCD digits.
 */
public class BitUtil {

    /**
     * The 8 bits of a byte as 0/1 entries, index 0 the most significant bit (bit 7).
     */
    public static byte[] getBitArray(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            // The & 1 keeps only the wanted bit, so a negative byte's sign extension doesn't
            // matter: 0xA5 gives 1,0,1,0,0,1,0,1.
            bits[i] = (byte) ((b >> (7 - i)) & 1);
        }
        return bits;
    }

    /**
     * The message type of a header: the value of bits[1..7], i.e. header & 0x7F.
     */
    public static int getInfoType(byte[] bits) {
        int type = 0;
        for (int i = 1; i < 8; i++) {
            // bits[0] is skipped: header 0x85 gives 0,0,0,0,1,0,1, so type 5.
            type = (type << 1) | (bits[i] & 1);
        }
        return type;
    }

    /**
     * A date from binary bytes YY MM DD hh mm ss (year 2000 + YY), set on a lenient Calendar so
     * that an all-zero date rolls back to "1999-11-30", the empty-record day the callers drop.
     * Type 0 reads 6 bytes ("yyyy-MM-dd HH:mm:ss"), type 1 reads 5 ("yyyy-MM-dd HH:mm"), any
     * other type (4) reads the first 3 ("yyyy-MM-dd").
     */
    public static String bytesToDate(byte[] date, int type) {
        int[] v = new int[6];
        // Fields not read stay 0: type 1 has seconds 0, and the 3-byte form has midnight.
        int n = type == 0 ? 6 : type == 1 ? 5 : 3;
        for (int i = 0; i < n; i++) {
            // & 0xff reads bytes above 0x7F as 128..255, not as negatives.
            v[i] = date[i] & 0xff;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(true);
        // Clears the current time's fields, milliseconds included, so only the read values count.
        calendar.clear();
        // The month byte is 1-based and Calendar months are 0-based: 0x12 0x03 0x05 gives
        // 2018-03-05.
        calendar.set(2000 + v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
        // %<t reuses the previous argument; Locale.US keeps the digits ASCII.
        String day = String.format(Locale.US, "%tY-%<tm-%<td", calendar);
        if (type == 0) return day + String.format(Locale.US, " %tH:%<tM:%<tS", calendar);
        if (type == 1) return day + String.format(Locale.US, " %tH:%<tM", calendar);
        return day;
    }

    /**
     * The big-endian unsigned value of the whole array (2 or 3 bytes at the call sites).
     */
    public static int byte3ToInt(byte[] b) {
        // Up to 3 bytes fits in an int: {0x01,0x02,0x03} gives 66051. Four bytes above 0x7FFFFFFF
        // come out negative.
        return (int) bytesToLong(b);
    }

    /**
     * The big-endian unsigned value of 4 bytes.
     */
    public static long bytesToLong(byte[] b) {
        // Any length works, with the first byte the most significant: {0x00,0x00,0x01,0x00} gives
        // 256.
        long value = 0;
        for (byte x : b) {
            value = (value << 8) | (x & 0xff);
        }
        return value;
    }

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    /**
     * The 8 bits of a byte as "0"/"1" characters, most significant first.
     */
    public static String bitToString(byte b) {
        StringBuilder sb = new StringBuilder();
        for (byte bit : getBitArray(b)) {
            sb.append(bit);
        }
        return sb.toString();
    }

    /**
     * The BCD digits of the bytes as text, two per byte: {0x80, 0x11} gives "8011".
     */
    public static String bcd2Str(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(byteBcd2Str(x));
        }
        return sb.toString();
    }

    /**
     * The two BCD digits of one byte: 0x08 gives "08".
     */
    public static String byteBcd2Str(byte b) {
        // A nibble above 9 comes out as a hex letter 'a'..'f' rather than failing.
        return "" + Character.forDigit((b >> 4) & 0x0f, 16) + Character.forDigit(b & 0x0f, 16);
    }

    /**
     * An upper-case hex dump for the logs.
     */
    public static String parseByte2HexStr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // {0x0A, (byte) 0xFF} gives "0AFF".
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
