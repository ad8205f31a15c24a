/*
 * Writes the lines of a SourceReader into output as a header, wrapped in an XML or C comment block
 * for the two type constants, or, for any other type, with the type string printed before each
 * line; the reader is read to its end and closed.
 */
package com.velvefen.tf4t.toolkit.util.file;

import com.velvefen.tf4t.toolkit.util.ToolkitException;

import java.io.PrintWriter;

/**
 * Utility class for inserting a header text
 * in output document.
 */
public final class HeaderWriter {
    public final static String TYPE_XML = "XML";
    public final static String TYPE_C = "C";

    public static void insertHeader(SourceReader headerReader,
                                    String type,
                                    PrintWriter output) throws ToolkitException {
        if(type == TYPE_XML) {
            output.println("<!--");
        } else if(type == TYPE_C) {
            output.println("/*");
        }
        String nextLine = null;
        try {
            while((nextLine = headerReader.readLine()) != null) {
                if(type == TYPE_XML) {
                    if(nextLine.length() != 0) {
                        output.print("  ");
                    }
                } else if(type == TYPE_C) {
                    // For C, a line "abc" becomes " * abc" and an empty line becomes " *".
                    output.print(" *");
                } else {
                    output.print(type);
                }
				if(nextLine.length() != 0) {
					output.print(' ');
				}
                output.println(nextLine);
            }
        } catch(Throwable e) {
            throw new ToolkitException("Error while writing in the output file",
                                       e);
        } finally {
            // Closing here leaves headerReader unusable afterwards, even when a read or write
            // failed.
            headerReader.close();
        }
        if(type == TYPE_XML) {
            output.println("-->");
        } else if(type == TYPE_C) {
            output.println(" */");
        }
    }
}
