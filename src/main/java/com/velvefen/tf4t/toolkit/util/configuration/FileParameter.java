package com.velvefen.tf4t.toolkit.util.configuration;

import com.velvefen.tf4t.toolkit.util.ToolkitException;
import com.velvefen.tf4t.toolkit.util.file.FileEx;
import com.velvefen.tf4t.toolkit.util.file.FileSet;

import java.io.File;
import java.util.Iterator;

/**
 * <p><b>Class overview</b></p>
 * <p>A ToolParameter with file values.</p>
 * @see ToolParameter
 */
public final class FileParameter extends ToolParameter {
  /**
   * array of the parameter values as a set of Files.
   **/
  private FileSet fileValues;

  /**
   * <p><b>Function overview</b></p>
   * <p>FileParameter constructor for a parameter without name. It raises an exception if the
   * value description is null.</p>
   * @param fileType the expected file type (file and/or directory)
   * @param checkFlag the type of verification to perform
   * @param valueDescription the description of the parameter value (default "(0-9)")
   * @param parameterDescription the description of the parameter (e.g. a single numeric value of 1, 2 or 3)
   * @param isVisible true if visible in the help message (should be only false is used for tests purposes)
   * @param config its defining ToolConfiguration
   * @exception IllegalArgumentException (invalid valueDescription)
   */
  public FileParameter(int fileType, int checkFlag, String valueDescription, String parameterDescription, boolean isVisible, ToolConfiguration config) throws IllegalArgumentException {
    // The unnamed form takes 0 to Integer.MAX_VALUE values and requires a value description.
    super(null, null, 0, Integer.MAX_VALUE, null, valueDescription, parameterDescription, isVisible, config);
    if (valueDescription == null)
      throw new IllegalArgumentException("FileParameter: Invalid value description");
    // fileType and checkFlag are passed to the FileSet unchanged.
    fileValues = new FileSet(fileType, checkFlag, config.logger(), config.notifier());
  }

  /**
   * <p><b>Function overview</b></p>
   *
   * Default FileParameter constructor. It raises an exception it both the short name and the
   * long name are null as at least one of them must be defined.</p>
   * @param fileType the expected file type (file and/or directory)
   * @param checkFlag the type of verification to perform
   * @param shortName the short name (e.g. "q" for the quiet mode)
   * @param longName the long name (e.g. "quiet" for the quiet mode)
   * @param minOccurrence the minimum occurrence number ("0" if optional, "1" if mandatory)
   * @param maxOccurrence the maximum occurrence number ("Integer.MAX_VALUE" if optional, "1" if single)
   * @param defaultValue the default parameter value if any
   * @param valueDescription the description of the parameter value (default "(0-9)")
   * @param parameterDescription the description of the parameter (e.g. a single numeric value of 1, 2 or 3)
   * @param isVisible true if visible in the help message (should be only false is used for tests purposes)
   * @param config its configuration
   * @exception IllegalArgumentException (invalid minOccurrence, maxOccurrence or defaultValue)
   */
  public FileParameter(int fileType, int checkFlag, String shortName, String longName, int minOccurrence, int maxOccurrence, String defaultValue, String valueDescription, String parameterDescription, boolean isVisible, ToolConfiguration config) throws IllegalArgumentException {
    super(shortName, longName, minOccurrence, maxOccurrence, defaultValue, valueDescription, parameterDescription, isVisible, config);
    if (shortName == null && longName == null)
      throw new IllegalArgumentException("FileParameter: short and long name are null");
    fileValues = new FileSet(fileType, checkFlag, config.logger(), config.notifier());
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Adds a set of new files to the parameter before its validation. The set will be resolved.</p>
   * @param fileSet the set of files to be added
   * @exception ToolConfigurationException
   * @exception IllegalStateException
   */
  public void addValue(FileSet fileSet) throws ToolConfigurationException {
    checkIsNotValidated();
    try {
      // The incoming set is resolved before its files are copied; a failure is wrapped with code 6
      // and no value and is logged before being rethrown.
      fileSet.resolve();
    }
    catch (ToolkitException exp) {
      ToolConfigurationException exp2 = new ToolConfigurationException(
        ToolConfigurationException.FORMAT_ERROR, this, null, exp);
      config.logger().error("addValue: Error building the file set for : -"+getName(), exp2);
      throw exp2;
    }
    // Only path strings are kept; validate() adds them again to fileValues.
    for (Iterator it = fileSet.getIterator(); it.hasNext(); )
      originalValues.add(((File)it.next()).getPath());
  }

  /**
   * <p><b>Function overview</b></p>
   *
   * Adds a new file name to the parameter before its validation.
   * @param newValue the new value
   * @exception IllegalStateException
   */
  public void addValue(File newValue) {
    checkIsNotValidated();
    // The file is not resolved or checked here; that happens in validate().
    originalValues.add(newValue.getPath());
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns a string description of the files passed as parameter values.
   * If the was no value, the string "none" is returned.</p>
   * @return a string description of the parameter array as a set of files, never null
   */
  public String toString() {
    // fileValues is filled only by validate(), so the text is "none" before validation.
    if (fileValues.isEmpty())
      return "none";
    else {
      StringBuffer buffer = new StringBuffer();
      // The set is not empty, so the first next() is safe. Breaking before the comma leaves no
      // trailing separator: two files give "\n   \"a\",\n   \"b\"".
      for (Iterator it = fileValues.getIterator();;) {
        buffer.append("\n   \"");
        buffer.append(((File)it.next()).getPath());
        buffer.append('"');
        if (!it.hasNext())
          break;
        buffer.append(',');
      }
      return buffer.toString();
    }
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Validates the Files parameter providing all the given values are correct.
   * It also removes the memory of theses values...</p>
   * @exception ToolConfigurationException
   */
  void validate() throws ToolConfigurationException {
    super.validate();
    int valueNumber = originalValues.size();
    // Files are added one at a time, so a failure reports the value that caused it.
    for (int index = 0; index < valueNumber; index++) {
      String value = (String)(originalValues.get(index));
      try {
        fileValues.add(value);
      }
      catch (ToolkitException exp) {
        ToolConfigurationException exp2 = new ToolConfigurationException(
          ToolConfigurationException.FORMAT_ERROR, this, value, exp);
        config.logger().error("validate: Error in value of : "+value, exp2);
        throw exp2;
      }
    }
    try {
      // The set is resolved once, after all values have been added.
      fileValues.resolve();
    }
    catch (ToolkitException exp) {
      ToolConfigurationException exp2 = new ToolConfigurationException(
        ToolConfigurationException.FORMAT_ERROR, this, null, exp);
      config.logger().error("validate: Error bulding the file set for : -"+getName(), exp2);
      throw exp2;
    }
    // From here on only fileValues holds the values.
    originalValues = null;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns true if there is at least one File for the parameter.</p>
   * @return boolean true if there was at list one value for the parameter, false otherwise
   * @exception IllegalStateException
   */
  public boolean isPresent() {
    checkIsValidated();
    // An empty file set counts as absent.
    return !fileValues.isEmpty();
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns the set of files for the parameter (its values).</p>
   * <p>The returned set of files should not be modified...</p>
   * @return a FileSet with all the files
   * @exception IllegalStateException
   */
  public FileSet getValues() {
    checkIsValidated();
    // The internal set itself is returned, so changes to it are visible through this parameter.
    return fileValues;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns the only File of the parameter. In case there are 0 or more than 1 file names,
   * an exception (IllegalArgumentException) occurs.</p>
   * @return the single file of the parameter, never null
   * @exception IllegalArgumentException (the parameter has 0 or at least 2 file)
   * @exception IllegalStateException
   */
  public FileEx getSingleValue() {
    checkIsValidated();
    Iterator it = fileValues.getIterator();
    // Throws both when there is no file and when there are several; callers test isPresent first
    // for optional parameters.
    if (it.hasNext()) {
      FileEx file = (FileEx)it.next();
      if (!it.hasNext())
        return file;
    }
    config.logger().error("getSingleValue: more than one file for : "+getName());
    throw new IllegalArgumentException();
  }
}
