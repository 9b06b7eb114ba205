/*
 * Splits a raw byte stream into lines and keeps, from each line, the text from its last '#' when
 * that text looks like a frame. The text being built and the discard flag last from one accept()
 * call to the next, so a line split across two buffers is still joined. A line without a closing
 * newline stays buffered until a later call ends it.
 */
package app.home;

import java.util.ArrayList;

/**
 * Extracts {@code #index,…&} candidate frames from a byte stream.
 *
 * <p>Lines with non-ASCII bytes or longer than the limit are discarded up to the
 * next newline.</p>
 */
public final class HashLineParser {
    private static final int MAX_FRAME_LENGTH = 4096;
    public final StringBuilder current = new StringBuilder();
    public boolean discarding;

    public ArrayList<String> accept(byte[] data, int length) {
        ArrayList<String> frames = new ArrayList<>();
        for (int i = 0; i < length; ++i) {
            // Masking to 0..255 makes bytes at or above 0x80 compare as large values, so the ASCII
            // test below rejects them.
            int value = data[i] & 0xff;
            if (value == '\n') {
                if (!discarding && current.length() > 0) {
                    // trim() strips a trailing "\r" from CRLF endings before matching. For "abc
                    // #12,x&\r" the candidate is "#12,x&", which matches.
                    String line = current.toString().trim();
                    int marker = line.lastIndexOf('#');
                    if (marker >= 0) {
                        String candidate = line.substring(marker);
                        // The candidate must be '#', one or two digits, a comma, and end in '&';
                        // "#123,x&" and "#12,x" are both rejected.
                        if (candidate.matches("#[0-9]{1,2},.*&")
                                && candidate.indexOf('\r') < 0) {
                            frames.add(candidate);
                        }
                    }
                }
                // Every newline resets the buffer and ends discard mode, so one bad line never
                // affects the next.
                current.setLength(0);
                discarding = false;
            } else if (!discarding && value < 0x80 && current.length() < MAX_FRAME_LENGTH) {
                current.append((char) value);
            } else {
                current.setLength(0);
                discarding = true;
            }
        }
        return frames;
    }
}
