package com.velvefen.tf4t.toolkit.bin2src;

import com.velvefen.tf4t.toolkit.util.configuration.DefineParameter;
import com.velvefen.tf4t.toolkit.util.configuration.FileParameter;
import com.velvefen.tf4t.toolkit.util.configuration.ToolConfiguration;
import com.velvefen.tf4t.toolkit.util.configuration.ToolConfigurationException;
import com.velvefen.tf4t.toolkit.util.file.FileSet;
import com.velvefen.tf4t.toolkit.util.logger.Logger;
import com.velvefen.tf4t.toolkit.util.logger.Notifier;

import java.io.File;

/**
 *  <p><b>Class overview</b></p>
 *  <p>Configuration and parameters of the Bin2Src class. </p>
 */
public class Bin2SrcConfiguration extends ToolConfiguration {


  /**
   * The file accessors below go through getValues or getSingleValue, which check that validate()
   * has already run on the parameter.
   */
  private FileParameter paramInputFile;
  private FileParameter paramOutputFile;
  private FileParameter paramHeaderFile;
  private DefineParameter paramWithDate;
  private DefineParameter paramC99;

  /**
   *	<p><b>Function overview</b></p>
   *  <p>Get the input files.</p>
   *	@return a FileSet with all the input files.
   */
  FileSet getInputFiles()
  {
    return paramInputFile.getValues();
  }

  /**
   *	<p><b>Function overview</b></p>
   *	<p>Get the output file</p>
   *  @return the output file.
   */
  File getOutputFile()
  {
    // The output option is declared with exactly one occurrence (minimum and maximum 1), so a
    // single file is expected here; getSingleValue throws if there are none or several.
    return paramOutputFile.getSingleValue();
  }

  /**
   *	<p><b>Function overview</b></p>
   *  <p>Get the header file</p>
   *  @return The path to the considered copyright header file or null if no header file is specified.
   */
  File getHeaderFile()
  {
    // The header option allows 0 or 1 occurrence, so presence is tested first; getSingleValue
    // would throw on an empty set.
    if (paramHeaderFile.isPresent())
      return paramHeaderFile.getSingleValue();
    else
      return null;
  }

  /**
   *  <p><b>Function overview</b></p>
   *  <p>Returns true if the current date has to be written into the output file, false otherwise</p>
   *  @return boolean true if date needed, false otherwise
   */
  boolean withDate()
  {
    // A DefineParameter has no value, so only its presence matters.
    return paramWithDate.isPresent();
  }

  /**
   *  <p><b>Function overview</b></p>
   *  <p>Returns true if the output file has to be generated respecting the C99 standard.</p>
   *  @return boolean true if C99 file needed, false otherwise
   */
  boolean isC99()
  {
    return paramC99.isPresent();
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Default Bin2SrcConfiguration constructor.</p>
   * @param toolLogger the logger to log error messages
   * @param toolNotifier the notifier to warn user with messages
   */
  public Bin2SrcConfiguration(Logger toolLogger, Notifier toolNotifier)
  {
    super(toolLogger, toolNotifier);
    // The unnamed parameter takes the positional arguments, any number of them; each parameter is
    // given this configuration as its owner.
    paramInputFile = new FileParameter(FileSet.TYPE_FILE, FileSet.EXISTING_WITH_WILDCARDS, "<binary_files>", "the list of binary files to include", true, this);
    // The output file has short name "o" and long name "output" with exactly one occurrence; the
    // header has only a long name and at most one occurrence.
    paramOutputFile = new FileParameter(FileSet.TYPE_FILE, FileSet.NOT_EXISTING, "o", "output", 1,1, null , "<output_file>", "Specifies the name of the output file", true, this);
    paramHeaderFile = new FileParameter(FileSet.TYPE_FILE, FileSet.EXISTING_WITH_WILDCARDS, null, "header", 0, 1, null, "<copyright_file>", "Forces the tool to include a copyright notice in the output file", true, this);
    paramWithDate = new DefineParameter(null, "withdate", "Forces the tool to includes the date in the output file", true, this);
    paramC99 = new DefineParameter(null, "c99", "Forces the tool to generate C99 output file", true, this);
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Validates the Bin2Src configuration.</p>
   * @param inputFiles the set of binary files to include
   * @param outputFile  the output file
   * @param headerFile If not null, the file to insert at the head of the generated files.
   * @param withDate if true, includes the date in the output file
   * @param C99 if true, generate C99 compliant output file
   * @exception ToolConfigurationException
   */
  public void validate(FileSet inputFiles, File outputFile, File headerFile, boolean withDate, boolean C99)
  throws ToolConfigurationException
  {
    // All values must be added before validate(), because addValue refuses a parameter that is
    // already validated. Resolving the input set can fail here with ToolConfigurationException.
    paramInputFile.addValue(inputFiles);
    paramOutputFile.addValue(outputFile);
    // Optional values are added only when requested, so an absent header or flag leaves its
    // parameter empty and isPresent false.
    if (headerFile!=null)
      paramHeaderFile.addValue(headerFile);
    if (withDate)
      paramWithDate.addValue();
    if (C99)
      paramC99.addValue();
    validate();
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Validates the Bin2Src configuration. It prints the current configuration to the notifier (verbose debug mode)</p>
   * @exception ToolConfigurationException
   */
  public void validate()
  throws ToolConfigurationException
  {
    // The configuration is printed only after super.validate() succeeds, since the file parameters
    // fill their file sets during validation.
    super.validate();
    notifier().printVerboseMessage(toString());
  }

}
