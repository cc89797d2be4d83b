/*
 * Converts between strings and Base64 text, treating each char as one byte. encode(String) splits
 * every three chars into four 6-bit values and maps each through encode(int). decode(String) maps
 * each symbol back through decode(int), rejoins groups of four into 24 bits and emits up to three
 * chars per group. The methods are static and share no state.
 */
package com.calvevo.utils;

public class Base64 {

    private Base64() {
    }
    private static final char PAD = '=';

    public static String decode(String value) {
        if (value == null || !(value.length() > 0)) {
            return "";
        }
        int len = value.length();
        int padding = 0;
        int i = len - 1;
        // Counts the trailing '=' signs so that the output capacity below drops the bytes they
        // stand for.
        while (value.charAt(i) == PAD) {
            padding++;
            i--;
        }
        StringBuffer buff = new StringBuffer(
                (((len * 6) >> 3) - padding));
        int index = 0;
        int chunk, j;
        for (i = 0; i < len; i += 4) {
            chunk = (decode(value.charAt(i)) << 18);
            chunk += (decode(value.charAt(i + 1)) << 12);
            chunk += (decode(value.charAt(i + 2)) << 6);
            chunk += decode(value.charAt(i + 3));
            for (j = 0; j < 3 && index + j < buff.capacity(); j++) {
                buff.append((char) ((chunk >> ((2 - j) * 8)) & 0xFF));
            }
            index += 3;
        }
        return buff.toString();
    }

    public static int decode(int i) {
        // A-Z map to 0-25, a-z to 26-51 and digits to 52-61. '+' maps to 62, and any other char,
        // '/' and '=' included, maps to 63.
        return (i >= 'A' && i <= 'Z' ? i - (int) ('A') :
                (i >= 'a' && i <= 'z' ? i + 26 - (int) ('a') :
                        (i >= '0' && i <= '9' ? i + 52 - (int) ('0') :
                                (i == '+' ? 62 : 63))));
    }

    public static int encode(int i) {
        // Keeps only the low 6 bits, so callers can pass shifted values without masking them
        // first.
        i &= 0x3F;
        return (i < 26 ? i + (int) 'A' :
                (i < 52 ? i + (int) 'a' - 26 :
                        (i < 62 ? i + (int) '0' - 52 :
                                (i == 62 ? (int) '+' : (int) '/'))));
    }

    public static String encode(String value) {
        if (value == null || !(value.length() > 0)) {
            return "";
        }
        int len = value.length();
        StringBuffer buff = new StringBuffer((len / 3 + 1) << 2);
        int chunk, i = 0;
        while (i < len) {
            // For "Ma": 'M'>>2 = 19 gives 'T'; (('M'<<4)|('a'>>4)) & 0x3F = 22 gives 'W'; ('a'<<2)
            // & 0x3F = 4 gives 'E'. The string then ends, so one '=' follows, giving "TWE=".
            chunk = (value.charAt(i) >> 2);
            buff.append((char) encode(chunk));

            chunk = (value.charAt(i) << 4);
            i++;
            if (i < len) {
                chunk |= (value.charAt(i) >> 4);
            }

            buff.append((char) encode(chunk));

            if (i < len) {
                chunk = (value.charAt(i) << 2);
                i++;
                if (i < len) {
                    chunk |= (value.charAt(i) >> 6);
                }

                buff.append((char) encode(chunk));
            } else {
                // When the group held only one char, i moves past len, so the fourth symbol is
                // also padding.
                i++;
                buff.append(PAD);
            }

            if (i < len) {
                buff.append((char) encode(value.charAt(i)));
            } else {
                buff.append(PAD);
            }

            i++;
        }
        return buff.toString();
    }
}
