/*
 * Checks SourceReader and the helpers that write through PrintWriterExt. From a file the reader
 * turns CRLF into LF, turns a tab into one space and ends the last line with LF. readLine() trims
 * trailing spaces, and positions count lines and columns from 0, shifted by the start offsets
 * given to the constructor. HeaderWriter wraps lines in C, XML or custom-prefix comments, and
 * PrintWriterExt rewrites line endings as it writes.
 */
package com.velvefen.tf4t.toolkit.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.velvefen.tf4t.toolkit.util.SourcePosition;
import com.velvefen.tf4t.toolkit.util.logger.ConsoleNotifier;
import com.velvefen.tf4t.toolkit.util.logger.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SourceReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Logger logger = new Logger("test");
    private ConsoleNotifier notifier = new ConsoleNotifier(logger);

    private SourceReader fromString(String text) throws Exception {
        return new SourceReader(new StringReader(text), "s", 3, 5, logger, notifier);
    }

    @Test
    public void fileLinesAndPositions() throws Exception {
        File file = tmp.newFile("h.txt");
        FileWriter writer = new FileWriter(file);
        writer.write("ab\r\n\tcd  \nef");
        writer.close();
        SourceReader reader = new SourceReader(file, logger, notifier);
        // The file's content is normalised: CRLF becomes LF, the tab becomes a space, trailing
        // spaces are kept, and a final LF is added.
        assertEquals("ab\n cd  \nef\n", reader.getContentAsString());
        // reset() with no mark set goes back to the start.
        reader.reset();
        assertEquals('a', reader.read());
        // The mark is taken at index 1, after 'a', so each reset() below returns there.
        reader.mark(0);
        assertEquals("b", reader.readLine());
        // readLine() drops the trailing spaces of " cd  ".
        assertEquals(" cd", reader.readLine());
        assertEquals(2, reader.getCurrentPosition().getLine());
        reader.reset();
        assertEquals(3, reader.skip(3));
        SourcePosition position = reader.getCurrentPosition();
        assertEquals(1, position.getLine());
        assertEquals(1, position.getColumn());
        position = reader.getSourcePosition(5);
        assertEquals(1, position.getLine());
        assertEquals(2, position.getColumn());
        assertEquals("cd", reader.readLine());
        assertEquals("ef", reader.readLine());
        assertNull(reader.readLine());
        assertEquals(-1, reader.read(new char[2], 0, 2));
        reader.close();
        try {
            // Reading after close() throws IllegalStateException.
            reader.read();
            fail();
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void readerHoldsOnlyWhatItRead() throws Exception {
        SourceReader reader = fromString("ab\ncd\n");
        assertEquals("ab", reader.readLine());
        assertEquals("cd", reader.readLine());
        assertNull(reader.readLine());
        assertEquals("ab\ncd\n", reader.getContentAsString());
        reader = fromString("ab\r\ncd");
        assertEquals(new SourcePosition("s", 3, 6).getDescriptor(), reader.getSourcePosition(1).getDescriptor());
        // Text from a reader gets no final LF added, unlike the file above.
        assertEquals("ab\ncd", reader.getContentAsString());
        StringBuffer longText = new StringBuffer();
        for (int i = 0; i < 2500; i++)
            longText.append((char) ('a' + i % 26));
        assertEquals(longText.toString(), fromString(longText.toString()).getContentAsString());
    }

    private String header(String type) throws Exception {
        StringWriter out = new StringWriter();
        PrintWriterExt writer = new PrintWriterExt(out, false);
        HeaderWriter.insertHeader(fromString("l1\n\nl3\n"), type, writer);
        writer.flush();
        return out.toString();
    }

    @Test
    public void headerForms() throws Exception {
        // In the C form a blank line gets " *" with no trailing space; in the XML form it stays
        // empty.
        assertEquals("/*\n * l1\n *\n * l3\n */\n", header(HeaderWriter.TYPE_C));
        assertEquals("<!--\n   l1\n\n   l3\n-->\n", header(HeaderWriter.TYPE_XML));
        // Any other type string is used as a line prefix, and is matched by content as the fresh
        // String shows.
        assertEquals("# l1\n#\n# l3\n", header(new String("#")));
    }

    @Test
    public void crLfFilter() {
        StringWriter out = new StringWriter();
        PrintWriterExt writer = new PrintWriterExt(out, true);
        writer.print("a\r\nb\rc\n");
        writer.println("d");
        writer.flush();
        // The CRLF is kept, the lone CR is dropped, and each LF, including the one from println(),
        // is written as CRLF.
        assertEquals("a\r\nbc\r\nd\r\n", out.toString());
        out = new StringWriter();
        writer = new PrintWriterExt(out, true, false);
        // Offset 1 and length 4 take "a\r\nb", and in this writer CRLF is written as LF.
        writer.write("xa\r\nb", 1, 4);
        writer.println();
        assertEquals("a\nb\n", out.toString());
    }
}
