package com.velvefen.tf4t.toolkit.util.file;

import com.velvefen.tf4t.toolkit.util.ToolkitException;
import com.velvefen.tf4t.toolkit.util.logger.Logger;
import com.velvefen.tf4t.toolkit.util.logger.Notifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Properties;

/**
 * Class FileEx
 * <p>
 * Extension of File
 */
public class FileEx extends File {

	private static final long serialVersionUID = 2814063368176740936L;

	/** Internal - Root directory. */
    private File root;

    /** Internal - Logger. */
    private Logger logger;

    // ///////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     * 
     * @param root
     *                     root directory
     * @param path
     *                     relative path
     * @param logger
     *                     logger
     * @param notifier
     *                     notifier
     */
    public FileEx(File root, String path, Logger logger, Notifier notifier) {
        // The path is taken relative to root by File(File, String). root is also kept for getRoot.
        super(root, path);
        this.root = root;
        this.logger = logger;
    }

    /**
     * Get the root path.
     * 
     * @return root
     */
    public File getRoot() {
        return root;
    }

    // ///////////////////////////////////////////////////////////////////////

    /**
     * Get a writer on the file.
     * 
     * @param enc
     *                     encoder
     * @return writer
     * @throws ToolkitException
     *                     File cannot be opened for writing.
     */
    public Writer getWriter(CharsetEncoder enc) throws ToolkitException {
        Writer writer;
        try {
            if (enc == null) {
                // With no encoder the writer uses the platform default charset. The caller owns
                // the returned writer and must close it.
                writer = new FileWriter(this);
            } else {
                writer = new OutputStreamWriter(new FileOutputStream(this), enc);
            }
        } catch (IOException e) {
            ToolkitException exp = new ToolkitException(
                    "Cannot open in write mode the file : " + getPath(), e);
            logger.error(exp);
            throw exp;
        }
        return writer;
    }

    /**
     * Read the file content.
     * 
     * @return array of bytes containing the file content
     * @throws ToolkitException
     *                     File cannot be read
     */
    public byte[] getContent() throws ToolkitException {
	FileInputStream stream = null;

	// The buffer size comes from length() once, before opening. The loop reads until that many
	// bytes are filled; an end of file before that is a read error.
	int length = (int) length();
	byte[] buffer = new byte[length];

	ToolkitException exp = null;
	try {
		stream = new FileInputStream(this);
		int off = 0;
		while (length > 0) {
		    int read = stream.read(buffer, off, length);
		    if (read < 0)
		        throw new IOException("Unexpected end of file");
		    off += read;
		    length -= read;
		}
	} catch (IOException e) {
		exp = new ToolkitException(
		        "Cannot read the file : " + getPath(), e);
		logger.error(exp);
		throw exp;
	} finally {
		if (stream != null) {
			try {
				// A close failure is thrown from finally and replaces any read failure already
				// propagating.
				stream.close();
			} catch (IOException e1) {
				exp = new ToolkitException(
				        "Cannot close the file : " + getPath(), e1);
				logger.error(exp);
				throw exp;
			}
		}
	}
	return buffer;
    }

    /**
     * Get a reader on a resource.
     * 
     * @param cl
     *                     class loader
     * @param filename
     *                     filename
     * @param dec
     *                     decoder
     * @param log
     *                     logger
     * @param notif
     *                     notifier
     * @return reader
     * @throws ToolkitException
     *                     File cannot be read (or wrong character encoding)
     */
    public static SourceReader getResourceReader(ClassLoader cl,
            String filename, CharsetDecoder dec, Logger log, Notifier notif)
            throws ToolkitException {
        InputStream inputStream = null;

        // Names are looked up under "/resources/", so "a.txt" becomes "/resources/a.txt".
        filename = "/resources/" + filename;
        if (cl != null) {
        	// A class loader takes the name without the leading '/'.
        	inputStream = cl.getResourceAsStream(filename.substring(1));
        }
        if (inputStream == null) {
        	// With the leading '/', Class.getResourceAsStream treats the name as absolute on the
        	// class path of the toolkit.
        	inputStream = FileEx.class.getResourceAsStream(filename);
        }
        if (inputStream == null) {
            ToolkitException exp = new ToolkitException(
                    "Cannot find the resource : " + filename);
            log.error(exp);
            throw exp;
        }

        SourceReader sourceReader;
        try {
        	Reader reader;
	        if (dec == null) {
	            reader = new InputStreamReader(inputStream);
	        } else {
	            reader = new InputStreamReader(inputStream, dec);
	        }
	        sourceReader = new SourceReader(reader, "jar:/" + filename, 0, 0, log,
	                notif);
        } finally {
        	try {
        		// The stream is closed whether or not the reader was built.
        		inputStream.close();
        	} catch (IOException e) {
    			ToolkitException exp = new ToolkitException(
    			        "Cannot close the resource : " + filename, e);
    			log.error(exp);
    			throw exp;
        	}
        }
        return sourceReader;
    }

    /**
     * Get a property from a resource.
     * 
     * @param filename
     *                     filename
     * @return property
     * @throws ToolkitException
     *                     Property cannot be read
     */
    public static Properties getResourceProperty(String filename)
            throws ToolkitException {
    	Properties props = null;

        filename = "/resources/" + filename;

        // Same lookup as getResourceReader but without a class loader. Errors here are not logged.
        InputStream inputStream = FileEx.class.getResourceAsStream(filename);
        if (inputStream == null) {
            throw new ToolkitException("Cannot find the resource : " + filename);
        }
        try {
	        props = new Properties();
	        try {
	            props.load(inputStream);
	        } catch (IOException e) {
	            throw new ToolkitException("Cannot read the resource : " + filename, e);
	        }
        } finally {
        	try {
        		inputStream.close();
        	} catch (IOException e) {
	            throw new ToolkitException("Cannot close the resource : " + filename, e);
        	}
        }
        return props;
    }

    // ///////////////////////////////////////////////////////////////////////

    /**
     * Compare to strings with wildcards. Note, the wildcards are '*' and '?'.
     * 
     * @param compare
     *                          string to check
     * @param pattern
     *                          string pattern with wildcards
     */
    public static boolean checkWildcards(String compare, String pattern) {
        // Matching is case-sensitive. "Main.java" matches "*.java" and "M?in.*", but "a.jav" does
        // not match "?.java".
        return FileEx.checkWildcards(compare.toCharArray(), 0, pattern
                .toCharArray(), 0);
    }

    /**
     * Compare to strings with wildcards. Note, the wildcards are '*' and '?'.
     * 
     * @param compare
     *                          string to check
     * @param comparePos
     *                          current position in 'compare'
     * @param pattern
     *                          string pattern with wildcards
     * @param patternPos
     *                          current position in 'pattern'
     */
    private static boolean checkWildcards(char[] compare, int comparePos,
            char[] pattern, int patternPos) {
        final int patternLength = pattern.length;
        final int comparedLength = compare.length;

        // An empty pattern matches only an empty string.
        if (patternLength == 0) {
            return (comparedLength == 0);
        }

        while (patternPos < patternLength) {
            final char patternChar = pattern[patternPos++];
            if (patternChar == WILDCARD_ANY_CHARS) {
                // A trailing '*' matches the rest of the input, including nothing.
                if (patternPos == patternLength) {
                    return true;
                }
                // Backtracks by retrying the rest of the pattern from each later position, the
                // end included, so several '*' cost more than linear time.
                for (; comparePos <= comparedLength; comparePos++) {
                    if (checkWildcards(compare, comparePos, pattern, patternPos)) {
                        return true;
                    }
                }
                return false;
            }

            if (comparePos >= comparedLength) {
                return false;
            }

            // '?' consumes exactly one character. If none is left, the check above has already
            // failed.
            if (patternChar == WILDCARD_ANY_CHAR) {
                comparePos++;
                continue;
            }

            if (patternChar != compare[comparePos++]) {
                return false;
            }
        }
        // The whole input must be consumed, so "ab" against pattern "a" fails here.
        if (comparePos == comparedLength) {
            return true;
        }

        return false;
    }

    /** Any characters wildcard. */
    static final char WILDCARD_ANY_CHARS = '*';

    /** Any character wildcard. */
    static final char WILDCARD_ANY_CHAR = '?';
}
