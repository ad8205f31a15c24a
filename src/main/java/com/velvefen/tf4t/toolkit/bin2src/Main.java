package com.velvefen.tf4t.toolkit.bin2src;

import com.velvefen.tf4t.toolkit.util.ToolkitException;
import com.velvefen.tf4t.toolkit.util.configuration.ToolConfiguration;
import com.velvefen.tf4t.toolkit.util.configuration.ToolInterface;
import com.velvefen.tf4t.toolkit.util.file.FileSet;
import com.velvefen.tf4t.toolkit.util.file.HeaderWriter;
import com.velvefen.tf4t.toolkit.util.file.PrintWriterExt;
import com.velvefen.tf4t.toolkit.util.file.SourceReader;
import com.velvefen.tf4t.toolkit.util.logger.Logger;
import com.velvefen.tf4t.toolkit.util.logger.Notifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Command-line entry goes through ToolConfiguration.executeWithCommandLine; the static main
 * overload builds the same configuration from Java arguments. execute writes one C source holding
 * a constant byte array for each input file.
 */
public class Main implements ToolInterface {
  /**
   * Returns a new configuration for this tool.
   * @param toolLogger the logger to log error messages
   * @param toolNotifier the notifier to warn user with messages
   */
  public ToolConfiguration getConfiguration(Logger toolLogger,
                                            Notifier toolNotifier) {
    return new Bin2SrcConfiguration(toolLogger,
                                    toolNotifier);
  }

  /**
   *  <p><b>Function overview</b></p>
   *  <p>Default Bin2Src constructor. It does nothing.</p>
   */
  public Main() {
    super();
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Bin2src main function.</p>
   * Executes the Bin2Src tool with a Bin2Src configuration
   * built from the arguments described in the command line options table.
   * @param args the arguments.
   */
  public static void main(String[] args) {
    ToolConfiguration.executeWithCommandLine(new Main(), args);
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Bin2src main function.</p>
   * <p>Constructs a Bin2Src configuration with all the parameters of the
   * main function (inputFiles, outputFile, headerFile and withDate). It also builds a Bin2Src
   * object and launches the Bin2Src execution with a try - catch block to monitor exceptions</p>
   * @param toolLogger the logger to log internal messages.
   * @param toolNotifier the notifier to print messages onto the standard output.
   * @param inputFiles  the list of binary files to include.
   * @param outputFile  the output file
   * @param headerFile the file to copy at the head of the table definition file, if exists.
   * @param withDate if true, includes the date in the output file
   * @param C99 if true, generate C99 compliant output file
  */
  public static void main(Logger toolLogger,
                          Notifier toolNotifier,
                          FileSet inputFiles,
                          File outputFile,
                          File headerFile,
                          boolean withDate,
                          boolean C99) {
    // Nothing thrown inside this try leaves the method: ToolkitException goes to the notifier and
    // any other Throwable to the logger.
    try {
      Bin2SrcConfiguration config = new Bin2SrcConfiguration(toolLogger, toolNotifier);
      config.validate(inputFiles, outputFile, headerFile, withDate, C99);

      Main tool = new Main();
      tool.execute(config);
    }
    catch (ToolkitException exp) {
      // A global error occurs
      toolNotifier.printErrorMessage("Global error", exp);
    }
    catch (Throwable exp) {
      toolLogger.error("main: ", exp);
    }
  }

  /**
   *	<p><b>Function overview</b></p>
   *	<p>Build a binary image of each given binary file. The variable will be named the same
   *	way as the binary file without the extension and with _ instead of -.
   *	The generated code is included in MACROS.</p>
   *  @param configuration  the configuration of the tool.
   */
   public void execute(ToolConfiguration configuration) {
    PrintWriter out;
    Bin2SrcConfiguration config = (Bin2SrcConfiguration) configuration;

    // Try to open the output file
    try {
      // Missing parent directories are created before the output file is opened.
      config.getOutputFile().getParentFile().mkdirs();
      // Only FileNotFoundException is handled here; it is reported and nothing is written.
      out = new PrintWriterExt(new FileOutputStream(config.getOutputFile()), true);
    } catch (FileNotFoundException exp) {
      config.notifier().printErrorMessage("Cannot open the output file : " + config.getOutputFile().toString());
      return;
    }

    try {
      // Write header file
      File headerFile = config.getHeaderFile();
      if (headerFile != null) {
        SourceReader reader = new SourceReader(headerFile, config.logger(), config.notifier());
        HeaderWriter.insertHeader(reader, HeaderWriter.TYPE_C, out);
      }

    	// Writing Header
    	out.println("/*");
    	out.println(" * File generated by bin2src tool, do not modify");
    	// Without the date, the same inputs always give the same output text.
    	if (config.withDate()) {
      		out.println(" * ");
      		out.println(" * Date     : " + (new Date()).toString());
    	}
    	out.println(" */");

    	// Ordering binary filename
    	TreeMap binaryList = new TreeMap();
      for (Iterator inputFiles = config.getInputFiles().getIterator(); inputFiles.hasNext(); ) {
        File binaryFile = (File) inputFiles.next();
        String varName = binaryFile.getName();
        // The cut is at the first dot, so "fw-img.v2.bin" becomes "fw_img".
        int extIndex = varName.indexOf('.');
        if (extIndex >= 0) varName = varName.substring(0, extIndex);
        varName = varName.replace('-', '_');

      	// Two files giving the same name cannot both be output: the later one is kept, with a warning.
      	File previousFile = (File) binaryList.put(varName, binaryFile);
      	if (previousFile != null)
      	  config.notifier().printWarningMessage("Same variable name " + varName + " for "
      	    + previousFile.getPath() + ", only " + binaryFile.getPath() + " is included");
      }

      for (Iterator inputFiles = binaryList.keySet().iterator(); inputFiles.hasNext(); ) {
        String varName = (String) inputFiles.next();
        File binaryFile = (File) binaryList.get(varName);

        config.notifier().printVerboseMessage("Processing : "  + binaryFile.getPath());
        insertFile(varName, binaryFile, out, config.isC99());
      }

      // PrintWriter does not throw on write errors; checkError is the only way to detect a failed
      // write, and it is checked once after all files.
      if (out.checkError())
        throw new ToolkitException("Cannot write in the output file : " + config.getOutputFile().toString());
    }
	  catch (ToolkitException exp) {
      config.notifier().printErrorMessage("Abrupt termination", exp);
      return;
    }
    catch (Throwable exp) {
      config.logger().error("Abrupt termination", exp);
      config.notifier().printErrorMessage("Abrupt termination");
      return;
    }
    finally {
      // The writer is closed on every path, so a partly written file can remain after an error.
      out.close();
    }
	}

  private void insertFile(String varName, File binaryFile, PrintWriter out, boolean is_C99) throws ToolkitException {
    FileInputStream in = null;

    try {
      // Open input file
      in = new FileInputStream(binaryFile);

      int c;
      String inputFileName = binaryFile.getName();
      // The declared array size comes from length(), taken before reading; the initializer holds
      // as many bytes as are actually read.
      long size = binaryFile.length();
      int i = 0;

      out.println("/*");
      out.println(" * Image of : " + inputFileName);
      out.println(" */");

      // The non-C99 form needs TU1 and TU4 defined where the output is compiled; the C99 form
      // needs uint8_t and uint32_t in scope.
      if (is_C99) {
        // The union forces a 32-bit alignment of the image
        out.println("static const union { uint8_t content["+size+"]; uint32_t force_alignment; } " + varName + "_union = { {");
      } else {
        out.println("static const union { TU1 content["+size+"]; TU4 force_alignment; } " + varName + "_union = { {");
      }

      while ((c = in.read()) >= 0) {
        // read() returns 0 to 255 here, and hex digits are not padded: byte 10 prints as "0xa, ".
        // A trailing comma after the last element is valid in a C initializer.
        out.print("0x" + Integer.toHexString(c & 0x000000FF) + ", ");

        // i counts bytes written, so a line break follows every 16th byte.
        if ((++i % 16) == 0) { out.println(); }
      }

      out.println("} };");
      // For varName "logo" this gives "#define logo logo_union.content" and "#define logo_size
      // <length>".
      out.println("#define " + varName + " " + varName + "_union.content");
      out.println("#define " + varName + "_size " + size);
    }
    catch (IOException exp) {
      throw new ToolkitException("Error while reading the file : " + binaryFile.getPath(), exp);
    }
    finally {
      // An exception thrown while closing replaces any exception already thrown by the try block.
      try {
        if (in != null) { in.close(); }
      }
      catch (IOException exp) {
        throw new ToolkitException("Error while closing the file : " + binaryFile.getPath(), exp);
      }
    }
  }
}
