package com.velvefen.tf4t.toolkit.util.file;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A class to filter CR LF characters during text document 
 * generation.
 * 
 * @see FilterWriter
 * @see PrintWriterExt
 */
class FilterCRLFWriter extends FilterWriter {
	/**
	 * Whether the LF character is converted to CR LF character or
	 * not; <code>true</code> if the LF character is converted to CR LF
	 * <code>false</code> otherwise
	 */
    private boolean useCRLF;

    protected FilterCRLFWriter(Writer out, boolean useCRLF) {
        super(out);
        this.useCRLF = useCRLF;
    }

    /**
     * Every overload ends up in write(int), so CR dropping and LF expansion apply the same way to
     * arrays, strings and single chars.
     */
    public void write(char cbuf[], int off, int len) throws IOException {
        int limit = off + len;

        while (off < limit) {
            write(cbuf[off++]);
        }
    }

    public void write(String str, int off, int len) throws IOException {
        // The whole string is copied and off/len are then applied to that copy, so they index the
        // string as in the Writer contract.
        char[] cbuf = str.toCharArray();

        write(cbuf, off, len);
    }

    public void write(char cbuf[]) throws IOException {
        write(cbuf, 0, cbuf.length);
    }

    public void write(String str) throws IOException {
        char[] cbuf = str.toCharArray();

        write(cbuf, 0, cbuf.length);
    }

    /**
     * Filter CR LF characters. CR characters are dropped, and whenever
     * an LF character is encountered, a CR LF sequence is written when
     * necessary.
     * @param c the character to print
     */
    public void write(int c) throws IOException {
        // CR is always dropped, whatever useCRLF is: "a\r\nb" is written as "a\nb" when useCRLF is
        // false and as "a\r\nb" when it is true.
        if(c == '\r') {
            ;
        } else if((c == '\n') && useCRLF) {
            super.write('\r');
            super.write('\n');
        } else {
            super.write(c);
        }
    }

}
