package com.velvefen.tf4t.toolkit.util.file;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.CharsetEncoder;

/**
 * A convenience class to filter CR LF characters during text document 
 * generation. Characters written to an output stream are converted via
 * {@link OutputStreamWriter} (default or given encoding), 
 * and in addition, the newline character LF are converted to CR LF
 * if and only if user wants this behavior and this property is applied.
 * @see PrintWriter
 * @see OutputStreamWriter
 */
public class PrintWriterExt extends PrintWriter {

    /**
     * OutputStreamWriter without a charset uses the platform default encoding.
     */
    public PrintWriterExt(OutputStream out, boolean useCRLF) {
        this(new OutputStreamWriter(out), useCRLF);
    }

    public PrintWriterExt(OutputStream out, boolean autoFlush, boolean useCRLF) {
        this(new OutputStreamWriter(out), autoFlush, useCRLF);
    }

	/**
	 * Creates a new PrintWriterExt, with a specific Encoder, 
	 * and without automatic line flushing; 
	 * @param out the destination output stream
	 * @param enc the specific encoder for the conversion in the
	 * destination stream
	 */
    public PrintWriterExt(OutputStream out, CharsetEncoder enc, boolean useCRLF) {
        this(new OutputStreamWriter(out, enc), useCRLF);
    }

	/**
	 * Creates a new PrintWriterExt, with a specific Encoder;
	 * when auto-flush is on, the println, printf or format methods
	 * flush the output buffer.
	 * @param out the destination output stream
	 * @param autoFlush whether we are going to automatically flush the output
	 * buffer or not
	 * @param enc the specific encoder for the conversion in the
	 * destination stream
	 */
    public PrintWriterExt(OutputStream out, boolean autoFlush,
                       CharsetEncoder enc, boolean useCRLF) {
        this(new OutputStreamWriter(out, enc), autoFlush, useCRLF);
    }

    /**
     * Creates a new PrintWriterExt, without automatic line flushing; 
     * @param out destination Writer
     */
    public PrintWriterExt(Writer out, boolean useCRLF) {
        // The filter sits below PrintWriter, so the line separator from println also passes
        // through it: a CR in it is dropped, and with useCRLF false the output gets a bare LF on
        // every platform.
        super(new FilterCRLFWriter(out,useCRLF));
    }
    
    /**
     * Creates a new PrintWriterExt; an autoflush argument specifies whether or 
     * not it is on or off. When auto-flush is on, the println, printf or
     * format methods flush the output buffer.
     * @param autoFlush whether we are going to automatically flush the output
     * buffer or not
     * @param out destination Writer
     */
    public PrintWriterExt(Writer out, boolean autoFlush, boolean useCRLF) {
        // Same filtering as the constructor above; autoFlush only affects when PrintWriter
        // flushes, not the CR/LF conversion.
        super(new FilterCRLFWriter(out,useCRLF), autoFlush);
    }
  
}
