/*
 * Escapes a chosen set of characters as %XX hex sequences and turns spaces into '+'. encode walks
 * the string one char at a time, copying chars outside needEncoding and writing each flagged char
 * through an OutputStreamWriter into a byte buffer. Each resulting byte is then emitted in
 * uppercase hex, so "a<b c" becomes "a%3Cb+c".
 */
package nordaZa.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.BitSet;

/**
 * Escapes HTML/script-sensitive characters of a string as %XX sequences
 * and turns spaces into '+'.
 */
public class CustomURLEncoder {

    /**
     * Flags only the listed characters; '+' is among them, so a literal plus becomes %2B and stays
     * distinct from an encoded space.
     */
    static BitSet needEncoding;

    static {
        needEncoding = new BitSet(256);
        needEncoding.set('<');
        needEncoding.set('>');
        needEncoding.set('"');
        needEncoding.set('\'');
        needEncoding.set('\r');
		needEncoding.set('\t');
        needEncoding.set('\n');
        needEncoding.set('\\');
        needEncoding.set('+');
    }

    final static int caseDiff = ('a' - 'A');

    private CustomURLEncoder() {}

    public static String encode(String s) {
        int bufferSize = 10;
        StringBuffer out = new StringBuffer(s.length());
        ByteArrayOutputStream buf = new ByteArrayOutputStream(bufferSize);
        OutputStreamWriter writer = new OutputStreamWriter(buf);

        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            // BitSet.get returns false past its size, so chars above 255 are copied unchanged.
            if (!needEncoding.get(c)) {
				if (c == ' ') c = '+';
                out.append((char) c);
            } else {
		// convert to external encoding before hex conversion
		try {
                    writer.write(c);
                    writer.flush();
		} catch(IOException e) {
                    // If writing fails, the char is dropped from the output.
                    buf.reset();
                    continue;
		}
		byte[] ba = buf.toByteArray();
		for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    // The mask keeps only the high nibble, so a negative byte still yields one hex
                    // digit.
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
						ch -= caseDiff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
						ch -= caseDiff;
                    }
                    out.append(ch);
		}
		// Clearing the buffer makes sure the next flagged char's bytes do not include this one's.
		buf.reset();
            }
        }

        return out.toString();
    } 
}
