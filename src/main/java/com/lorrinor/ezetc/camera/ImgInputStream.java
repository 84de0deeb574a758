/*
 * Extracts successive image frames from a multipart byte stream. It finds a length header in a
 * buffered look-ahead window, parses that header's decimal value, and then reads exactly that many
 * bytes starting at the image start marker. getRawImg relies on the mark/reset support of the
 * BufferedInputStream wrapper and uses byteIndexOf for every pattern search. Each call consumes
 * one frame plus two trailing bytes, so calls must be made in sequence on the same stream.
 */
package com.lorrinor.ezetc.camera;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ImgInputStream extends DataInputStream {
    private final byte[] contentLengthPattern =
            {0x43, 0x6f, 0x6e, 0x74, 0x65, 0x6e, 0x74, 0x2d, 0x4c, 0x65,
            0x6e, 0x67, 0x74, 0x68, 0x3a, 0x20};
    private final byte[] contentLengthPatternAlt =
            {0x43, 0x6f, 0x6e, 0x74, 0x65, 0x6e, 0x74, 0x2d, 0x6c, 0x65,
                    0x6e, 0x67, 0x74, 0x68, 0x3a, 0x20};
    private final byte[] jpegHeader =
            {(byte) 0xff, (byte) 0xd8};

    public ImgInputStream(InputStream in) {
        // The buffered wrapper supplies the mark/reset support that getRawImg needs to rewind
        // after its look-ahead.
        super(new BufferedInputStream(in, 20480));
    }

    public int byteIndexOf(byte[] src, byte[] pattern) {
        return byteIndexOf(src, pattern, 0);
    }

    // Reads the next JPEG frame, sized by the part's Content-Length header
    public byte[] getRawImg() {
        try {
            // The look-ahead reads only 512 bytes before reset, well within the 1024-byte limit,
            // so the mark stays valid.
            mark(1024);
            byte[] data = new byte[512];
            readFully(data);
            String text = new String(data, StandardCharsets.UTF_8);
            int index = byteIndexOf(data, contentLengthPattern);
            if (index < 0) {
                index = byteIndexOf(data, contentLengthPatternAlt);
                if (index < 0) {
                    return null;
                }
            }
            int indexEnd = byteIndexOf(data, new byte[]{0x0d, 0x0a}, index);
            // Both patterns are 16 bytes long, so this moves index to the first digit of the
            // value.
            index += 16;
            int len = 0;
            // Builds the number one digit at a time; for example, the bytes '4','2' give 0*10+4=4
            // and then 4*10+2=42.
            while (index < indexEnd) {
                len = len * 10 + (data[index] - '0');
                index++;
            }
            // The image start is searched only after the header line. The index is relative to the
            // mark, which is why reset comes before skipBytes.
            index = byteIndexOf(data, jpegHeader, indexEnd);
            data = new byte[len];
            reset();
            skipBytes(index);
            readFully(data);
            // Drops the two bytes that follow the frame data, so the next call starts at the next
            // part's header.
            skipBytes(2);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // KMP search for pattern in source, starting at fromIndex
    public int byteIndexOf(byte[] source, byte[] pattern, int fromIndex) {
        // Builds the failure table: next[i] is the last index of the longest proper prefix of
        // pattern[0..i] that is also its suffix, or -1. For the pattern "abab" this gives
        // {-1,-1,0,1}.
        int sLen = source.length;
        int pLen = pattern.length;
        int next[] = new int[pLen];
        next[0] = -1;
        for (int i = 1; i < pLen; i++) {
            int j = next[i - 1];
            while (j >= 0 && pattern[j + 1] != pattern[i])
                j = next[j];
            if (pattern[j + 1] == pattern[i])
                next[i] = j + 1;
            else
                next[i] = -1;
        }
        int j = 0;
        int i = fromIndex;
        // After a partial match fails, j falls back through the table instead of rescanning the
        // source, so i never moves backwards.
        for (; i < sLen && j < pLen; ) {
            if (source[i] == pattern[j]) {
                i++;
                j++;
            } else {
                if (j == 0)
                    i++;
                else
                    j = next[j - 1] + 1;
            }
        }
        // Returns the start index of the first match at or after fromIndex, or -1 if there is
        // none.
        if (j == pLen)
            return i - j;
        else
            return -1;
    }

}
