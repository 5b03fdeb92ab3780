/*
 * Converts between bytes and standard Base64 text using two lookup tables filled once in the
 * static block. encode turns each 3-byte group into 4 chars. decode strips whitespace in place,
 * requires a length that is a multiple of four, and turns each 4-char block back into bytes. The
 * last block is handled apart because only it may carry '=' padding, which decides whether it
 * yields 1, 2 or 3 bytes.
 */
package ctrip.android.destination.story.write.crypto;

/**
 * Base64 encoder and decoder.
 */
public final class Base64Codec {
    /**
     * Maps a char code below 128 to its 6-bit value; every entry starts as (byte) 0xff, which is
     * -1, and isBase64Char treats -1 as not in the alphabet.
     */
    private static final byte[] DECODE_TABLE = new byte[128];
    /**
     * Index is the 6-bit value: 0-25 upper-case letters, 26-51 lower-case, 52-61 digits, then '+'
     * and '/'.
     */
    private static final char[] ENCODE_TABLE = new char[64];

    static {
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = (byte) 0xff;
        }
        for (int i = 90; i >= 65; i--) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }
        for (int i = 122; i >= 97; i--) {
            DECODE_TABLE[i] = (byte) (i - 97 + 26);
        }
        for (int i = 57; i >= 48; i--) {
            DECODE_TABLE[i] = (byte) (i - 48 + 52);
        }
        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isWhitespace(char octect) {
        return octect == 0x20 || octect == 0xd || octect == 0xa || octect == 0x9;
    }

    private static boolean isPadding(char octect) {
        return octect == '=';
    }

    private static boolean isBase64Char(char aChar) {
        return ((aChar < 128) && DECODE_TABLE[aChar] != -1);
    }

    /**
     * Encodes octet bytes. Returns a String of ASCII chars that represent Base64 encoded data.
     *
     * @param octetString bytes to encode.
     * @return Base64 encoded chars or null if input bytes are null.
     */
    public static String encode(byte[] octetString) {
        if (octetString == null) {
            return null;
        }
        // Sizing example: 5 bytes give 40 bits, one full triplet and 16 remaining bits, so out
        // holds 8 chars ending in one '='; 4 bytes leave 8 bits and end in two '='.
        int bitCount = octetString.length * 8;
        if (bitCount == 0) {
            return "";
        }
        int remainingBits = bitCount % 24;
        int tripletCount = bitCount / 24;
        char[] out = new char[(remainingBits != 0 ? tripletCount + 1 : tripletCount) * 4];
        int index = 0;
        int k = 0;
        for (int i = 0; i < tripletCount; i++) { // 3 * 8 = 24
            byte b1 = octetString[index++];
            byte b2 = octetString[index++];
            byte b3 = octetString[index++];
            byte low2 = (byte) (b2 & 0xf);
            byte low1 = (byte) (b1 & 3);
            // shift without sign extension
            byte val1 = (b1 & ~0x7f) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xc0);
            byte val2 = (b2 & ~0x7f) == 0 ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xf0);
            byte val3 = (b3 & ~0x7f) == 0 ? (byte) (b3 >> 6) : (byte) (b3 >> 6 ^ 0xfc);
            out[k++] = ENCODE_TABLE[val1];
            // The second char joins b1's low 2 bits, as bits 4-5, with b2's top 4 bits; the third
            // joins b2's low 4 bits with b3's top 2.
            out[k++] = ENCODE_TABLE[val2 | low1 << 4];
            out[k++] = ENCODE_TABLE[val3 | low2 << 2];
            out[k++] = ENCODE_TABLE[b3 & 0x3f];
        }

        // A 1-byte tail gives two chars, with the unused low bits left zero, then two '='; a
        // 2-byte tail gives three chars and one '='.
        if (remainingBits == 8) {
            byte b1 = octetString[index];
            byte low1 = (byte) (b1 & 3);
            byte val1 = (b1 & ~0x7f) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xc0);
            out[k++] = ENCODE_TABLE[val1];
            out[k++] = ENCODE_TABLE[low1 << 4];
            out[k++] = '=';
            out[k] = '=';
        } else if (remainingBits == 16) {
            byte b1 = octetString[index];
            byte b2 = octetString[index + 1];
            byte low2 = (byte) (b2 & 0xf);
            byte low1 = (byte) (b1 & 3);
            byte val1 = (b1 & ~0x7f) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xc0);
            byte val2 = (b2 & ~0x7f) == 0 ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xf0);
            out[k++] = ENCODE_TABLE[val1];
            out[k++] = ENCODE_TABLE[val2 | low1 << 4];
            out[k++] = ENCODE_TABLE[low2 << 2];
            out[k] = '=';
        }
        return new String(out);
    }

    /**
     * Decodes a Base64 string, ignoring spaces, tabs, CR and LF.
     * <code>null</code> is returned if the input is null or an illegal
     * character appears in the Base64 stream.
     *
     * @param base64Data String containing Base64 data
     * @return Array containing decoded bytes.
     */
    public static byte[] decode(String base64Data) {
        if (base64Data != null) {
            char[] base64 = base64Data.toCharArray();
            // Only the first length chars are read below; the leftover tail of the compacted array
            // is ignored.
            int length = stripWhitespace(base64);
            int index = 0;
            int k = 0;

            if (length % 4 == 0) {
                int bits24;
                int i;
                int count = length / 4;

                // Empty or whitespace-only input yields an empty array, not null.
                if (count == 0) {
                    return new byte[0];
                }
                // Sized as if the last block were full. For example, 8 chars give count 2 and 6
                // bytes here, and a last block ending in "==" makes the result 4 bytes.
                byte[] out = new byte[3 * count];
                // After this loop i is count - 1 and k is 3 * i, the bytes already written, which
                // the padded branches copy.
                for (i = 0; i < count - 1; i++) {
                // for each four character block (except the last)
                    if (!isBase64Char(base64[index])
                        || !isBase64Char(base64[index + 1])
                        || !isBase64Char(base64[index + 2])
                        || !isBase64Char(base64[index + 3])) {
                        return null; // if any of the characters is not part of the character set
                    }
                    int i0 = DECODE_TABLE[base64[index++]];
                    int i1 = DECODE_TABLE[base64[index++]];
                    int i2 = DECODE_TABLE[base64[index++]];
                    int i3 = DECODE_TABLE[base64[index++]];

                    // Packs four 6-bit values into 24 bits, split below into three bytes, high
                    // byte first.
                    bits24 = i0 << 18 | i1 << 12 | i2 << 6 | i3;

                    out[k++] = (byte) (bits24 >> 16 & 0xFF);
                    out[k++] = (byte) (bits24 >> 8 & 0xFF);
                    out[k++] = (byte) (bits24 & 0xFF);
                }

                if (!isBase64Char(base64[index])
                    || !isBase64Char(base64[index + 1])) {
                    return null;
                }

                int i0 = DECODE_TABLE[base64[index++]];
                int i1 = DECODE_TABLE[base64[index++]];
                char ch2 = base64[index++];
                char ch3 = base64[index++];
                bits24 = i0 << 18 | i1 << 12;

                if (isBase64Char(ch2) && isBase64Char(ch3)) {
                    int i2 = DECODE_TABLE[ch2];
                    int i3 = DECODE_TABLE[ch3];
                    bits24 = bits24 | (i2 << 6) | i3;

                    out[k++] = (byte) (bits24 >> 16 & 0xFF);
                    out[k++] = (byte) (bits24 >> 8 & 0xFF);
                    out[k++] = (byte) (bits24 & 0xFF);
                    return out;
                } else if (isPadding(ch2) && isPadding(ch3)) {
                    // With two '=' only 8 bits carry data, so the second char's low 4 bits must be
                    // zero.
                    if ((i1 & 0xF) != 0) {
                        return null;
                    }
                    byte[] outTmp = new byte[3 * i + 1];
                    System.arraycopy(out, 0, outTmp, 0, 3 * i);
                    outTmp[k] = (byte) (bits24 >> 16 & 0xFF);
                    return outTmp;
                }
                if (isBase64Char(ch2) && isPadding(ch3)) {
                    int i2 = DECODE_TABLE[ch2];
                    // With one '=' the third char's low 2 bits must be zero.
                    if ((i2 & 0x3) != 0) {
                        return null;
                    }
                    byte[] outTmp = new byte[3 * i + 2];

                    System.arraycopy(out, 0, outTmp, 0, 3 * i);
                    bits24 = bits24 | (i2 << 6);

                    outTmp[k++] = (byte) (bits24 >> 16 & 0xFF);
                    outTmp[k] = (byte) (bits24 >> 8 & 0xFF);
                    return outTmp;
                }
                return null;
            }
        }
        return null; // in case of illegal param.
    }

    /**
     * Moves each non-whitespace char to the front of the same array and returns how many were
     * kept; null yields 0.
     */
    private static int stripWhitespace(char[] data) {
        if (data != null) {
            int index = 0;
            for (char aData : data) {
                if (!isWhitespace(aData)) {
                    data[index++] = aData;
                }
            }
            return index;
        }
        return 0;
    }
}
