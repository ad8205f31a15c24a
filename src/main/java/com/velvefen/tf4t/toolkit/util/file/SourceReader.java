package com.velvefen.tf4t.toolkit.util.file;

import com.velvefen.tf4t.toolkit.util.SourcePosition;
import com.velvefen.tf4t.toolkit.util.ToolkitException;
import com.velvefen.tf4t.toolkit.util.logger.Logger;
import com.velvefen.tf4t.toolkit.util.logger.Notifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.CharsetDecoder;

/**
 * A reader for source input with convenient functions to get the
 * character position and the line/col position.
 * The reader skips CR characters and replaces other control characters
 * by ' ', but keeps the end of line under the form of a single
 * LF character. Therefore, two different end of line sequence
 * end up with the same file contents.
 * 
 * @see java.io.Reader
 * @see SourcePosition
 */
public class SourceReader extends Reader {
    /**
     * Only the first sourceFileSize slots are valid data; set to null by close(), which every
     * guarded method checks.
     */
    private char[] sourceFileContent;
    private String sourceFileName;
    private int currentPosition;
    private int markPosition;
    private int currentLine;
    private int initialLine;
    private int markLine;
    private int currentColumn;
    private int initialColumn;
    private int markColumn;
    private int sourceFileSize;
    private static final int CHAR_CR = '\r';
    private static final int CHAR_LF = '\n';
    private static final int CHAR_SPACE = ' ';
    /**
     * Growth step for input of unknown length: reading 2500 chars goes through buffers of 1024,
     * 2048 and 3072 slots.
     */
    private final static int DELTA = 1024;

    /**
     * A negative sourceFileSize means the length is unknown and the reader is read until EOF;
     * otherwise exactly that many chars must be available.
     */
    private void build(Reader sourceFileReader,
                       String sourceFileName,
                       int initialLine,
                       int initialColumn,
                       int sourceFileSize,
                       Logger logger,
                       Notifier notifier) throws ToolkitException {

        this.sourceFileName = sourceFileName;

        char[] content = null;
        try {
            try {
                int size = sourceFileSize;

                if(size < 0) {
                    content = new char[DELTA];
                    size = DELTA;
                    int offset = 0;
                    while(size > 0) {
                        int charsRead = sourceFileReader.read(content, offset, size);
                        if(charsRead == -1) {
                            sourceFileSize = offset;
                            break;
                        }
                        offset += charsRead;
                        size -= charsRead;
                        if(size == 0) {
                            size = DELTA;
                            char[] oldBuffer = content;
                            content = new char[offset + DELTA];
                            System.arraycopy(oldBuffer, 0, content, 0, offset);
                        }
                    }
                } else {
                    // One spare slot is kept so a final LF can be appended below.
                    content = new char[size + 1];
                    int offset = 0;
                    // The size comes from File.length, a byte count, so this path expects one char
                    // per byte; a reader that yields fewer chars ends in the Unexpected EOF error,
                    // and extra chars are never read.
                    while(size > 0) {
                        int charsRead = sourceFileReader.read(content, offset, size);
                        if(charsRead == -1) {
                            ToolkitException exp =
                                new ToolkitException("Unexpected EOF in the file : "
                                                     + sourceFileName);
                            logger.error(exp);
                            throw exp;
                        }
                        offset += charsRead;
                        size -= charsRead;
                    }
                    // A non-empty file always ends with LF, so its last line is terminated; an
                    // empty file stays at size 0. A file ending in a bare CR becomes CR LF.
                    if((sourceFileSize > 0) && (content[sourceFileSize-1] != CHAR_LF)) 
                        content[sourceFileSize++] = CHAR_LF;                        
                }

            } finally {
                sourceFileReader.close();
            }
        } catch(IOException e) {
            ToolkitException exp = 
                new ToolkitException("Cannot read the file : " + sourceFileName,
                                     e);
            logger.error(exp);
            throw exp;
        }
        // The fields are only set once the whole content has been read; on any failure an
        // exception is thrown first.
        this.sourceFileSize = sourceFileSize;
        sourceFileContent = content;
        currentPosition = 0;
        markPosition = 0;
        currentLine = initialLine;
        this.initialLine = initialLine;
        markLine = initialLine;
        currentColumn = initialColumn;
        this.initialColumn = initialColumn;
        markColumn = initialColumn;
    }

    /**
     * Creates a new SourceReader.
     * @param sourceFile the file to read
     * @param logger the logger to be used to report the exception if any
     * @param notifier : not used
     */
    public SourceReader(File sourceFile,
                        Logger logger,
                        Notifier notifier) throws ToolkitException {
        try {
            build(new FileReader(sourceFile),
                  sourceFile.getPath(),
                  0,
                  0,
                  (int)sourceFile.length(),
                  logger, notifier);
        } catch(FileNotFoundException e) {
            ToolkitException exp =
                new ToolkitException("Cannot open the file : " + sourceFile.getPath(),
                                     e);
            logger.error(exp);
            throw exp;
        }
    }

    public SourceReader(File sourceFile,
                        CharsetDecoder dec,
                        Logger logger,
                        Notifier notifier) throws ToolkitException {
        try {
            build(new InputStreamReader(new FileInputStream(sourceFile), dec),
                  sourceFile.getPath(),
                  0,
                  0,
                  (int)sourceFile.length(),
                  logger, notifier);
        } catch(FileNotFoundException e) {
            ToolkitException exp =
                new ToolkitException("Cannot open the file : " + sourceFile.getPath(),
                                     e);
            logger.error(exp);
            throw exp;
        }
    }


    /**
     * Creates a new SourceReader.
     * @param sourceFileReader the reader containing the source file
     * @param sourceFilename the source filename
     * @param initialLine the starting reference for line numbering
     * @param initialColumn the starting reference for column numbering
     * @param logger the logger to be used to report the exception if any
     * @param notifier : not used
     */
    public SourceReader(Reader sourceFileReader,
                        String sourceFilename,
                        int initialLine, int initialColumn,
                        Logger logger,
                        Notifier notifier) throws ToolkitException
    {
        // -1 selects the unknown-length path in build.
        build(sourceFileReader, sourceFilename,initialLine,initialColumn,-1,logger, notifier);
    }

    /**
     * Gets the source position corresponding to some position
     * inside the source.
     * @param pos the position inside the source
     * @return a SourcePosition object pointing to the right source position
     */
    public SourcePosition getSourcePosition(int pos) {
        // pos counts chars as returned by read, so CR is skipped and not counted. For "ab\r\ncd"
        // from line 0, column 0, pos 4 gives line 1, column 1.
        char[] content = sourceFileContent;
        if(content == null) {
            throw new IllegalStateException("The SourcePosition reader is closed");
        }
        int l = initialLine;
        int c = initialColumn;
        int internalPos = 0;
        while (pos > 0) {
            char cur = content[internalPos++];
            if (cur == CHAR_LF) {
                // Let's count new lines
                l++;
                // The column restarts at 0, not at initialColumn, as in internalRead; only the
                // first line is offset.
                c = 0;
                pos--;
            } else if(cur != CHAR_CR) {
                pos--;
                c++;
            }
        }
        return new SourcePosition(sourceFileName,l,c);
    }

    /**
     * Gets the current position in the file.
     * @return a SourcePosition object pointing to the current position in the file
     */
    public SourcePosition getCurrentPosition() {
        return new SourcePosition(sourceFileName,currentLine,currentColumn);
    }

    /**
     * Close the reader.
     */
    public void close() {
        sourceFileContent = null;
    }

    /**
     * Returns the next char, skipping CR and updating line and column; at the end it returns -1
     * and leaves the position at sourceFileSize.
     */
    private int internalRead() {
        int internalPos = currentPosition;
        while (internalPos < sourceFileSize) {
            char curChar = sourceFileContent[internalPos++];
            if (curChar == CHAR_LF) {
                currentColumn = 0;
                currentLine++;
                currentPosition = internalPos;
                return CHAR_LF;
            }
            // A control char other than CR, such as a tab, is returned as a space and counts as
            // one column.
            if ((curChar < CHAR_SPACE) && (curChar != CHAR_CR)) {
                curChar = CHAR_SPACE;
            }
            if (curChar >= CHAR_SPACE) {
                currentColumn++;
                currentPosition = internalPos;
                return curChar;
            }
        }
        currentPosition = internalPos;
        return -1;
    }

    /**
     * Reads a single character.
     * @return the next character as an integer or -1 if EOF
     */
    public int read() {
        if(sourceFileContent == null) {
            throw new IllegalStateException("The SourcePosition reader is closed");
        }
        return internalRead();
    }

    /**
     * Reads characters into a portion of an array.
     * @param cbuf the buffer where characters are put
     * @param off the offset in the buffer where characters are put
     * @param len the number of characters to read
     * @return the number of characters actually read, or -1 if EOF
     */
    public int read(char[] cbuf, int off, int len) {
        if(sourceFileContent == null) {
            throw new IllegalStateException("The SourcePosition reader is closed");
        }
        // A zero-length read returns -1 only when the content is used up, and 0 otherwise.
        if(len == 0) {
            if(currentPosition >= sourceFileSize)
                return -1;
            else 
                return 0;
        }
        int num = 0;
        // Stops early at the end and returns the partial count; -1 is returned only when nothing
        // could be read.
        while(num < len) {
            int c;
            if((c = internalRead()) != -1) {
                cbuf[off++] = (char)c;
                num++;
            } else if(num == 0) {
                return -1;
            } else {
                break;
            }
        }
        return num;
    }

    /**
     * Reads a line of text. A line is considered to be terminated by a
     * line feed ('\n' -- LF).
     * Carriage return characters are never returned
     * (they are automatically skipped), CR LF series are therefore handled
     * as a single LF character. Trailing spaces are removed.
     * @return a String containing the contents of the line, not including 
     * any line-termination characters, or null if the end of the stream has
     * been reached
     */
    public String readLine() {
        char[] content = sourceFileContent;
        if(content == null) {
            throw new IllegalStateException("The SourcePosition reader is closed");
        }
        int fileSize = sourceFileSize;
        int pos = currentPosition;
        if(pos >= fileSize)
            return null;
        // First pass counts the non-CR chars up to LF without moving the position, so the read
        // below takes exactly the line: "ab\r\n" gives length 2.
        int length = 0;
        while(pos < fileSize) {
            char carac = content[pos++];
            if(carac == CHAR_LF) {
                break;
            }
            if(carac != CHAR_CR)
                length++;
        }
        char[] result = new char[length];
        read(result, 0,length);
        // Consumes the LF, skipping any CR before it, so the next call starts on the next line; at
        // the end of the content this just returns -1.
        internalRead();
        
        // Trailing spaces are trimmed, and trailing tabs too, since read has already turned them
        // into spaces: "a\t " becomes "a".
        pos = length-1;
        while((pos >= 0) && (result[pos] == CHAR_SPACE)) 
            pos--;
        if(pos != length - 1) {
            length = pos + 1;
            char[] newResult = new char[length];
            System.arraycopy(result, 0, newResult, 0, length);
            result = newResult;
        }
        return String.copyValueOf(result);
    }

    /**
     * Gets the contents of the file as a string.
     * @return the string containing all the characters
     */
    public String getContentAsString() {
        return String.copyValueOf(getContentAsCharArray());
    }

    /**
     * Gets the contents of the file as a char array.
     * @return the array containing all the characters
     */
    public char[] getContentAsCharArray() {
        char[] content = sourceFileContent;
        if(content == null) {
            throw new IllegalStateException("The SourcePosition reader is closed");
        }
        // The size counts every non-CR char in the whole content, so the read below starts again
        // at the beginning and moves the position to the end.
        int pos = sourceFileSize;
        int size = 0;
        while(pos > 0) {
            pos--;
            if(content[pos] != CHAR_CR) {
                size++;
            }
        }
        char[] result = new char[size];
        currentPosition = 0;
        currentLine = initialLine;
        currentColumn = initialColumn;
        read(result,0,size);
        return result;
    }

    /**
     * Skips characters. CR characters are skipped without being counted,
     * so more than N raw characters may be consumed when the skipped
     * part contains CR characters.
     * @param n number of characters to skip
     * @return the number of characters actually skipped
     */
    public long skip(long n) {
        if(sourceFileContent == null) {
            throw new IllegalStateException("The SourcePosition reader is closed");
        }
        long result = 0;
        // An LF counts as one skipped char and advances the line.
        while((n > 0) && (internalRead() != -1)) {
            result++;
            n--;
        }
        return result;
    }

    /**
     * Tells whether this stream is ready to be read.
     * @return true if the next read() is guaranteed not to block for input,
     * false otherwise
     */
    public boolean ready() {
        if(sourceFileContent == null) {
            throw new IllegalStateException("The SourcePosition reader is closed");
        }
        // The whole content is in memory, so a read never blocks.
        return true;
    }

    /**
     * Tells whether this stream supports the mark() operation.
     * @return true if and only if this stream supports the mark operation
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * Marks the present position in the stream. Subsequent calls to reset() will 
     * attempt to reposition the stream to this point.
     * @param readAheadLimit : not used
     */
    public void mark(int readAheadLimit) {
        if(sourceFileContent == null) {
            throw new IllegalStateException("The SourcePosition reader is closed");
        }
        // readAheadLimit is ignored because the content is kept in full; reset may be called any
        // number of times, and before any mark it returns to the start with the initial line and
        // column.
        markPosition = currentPosition;
        markLine = currentLine;
        markColumn = currentColumn;
    }

    /**
     * Resets the stream to the most recent mark.
     */
    public void reset() {
        if(sourceFileContent == null) {
            throw new IllegalStateException("The SourcePosition reader is closed");
        }
        currentPosition = markPosition;
        currentLine = markLine;
        currentColumn = markColumn;
    }
}
