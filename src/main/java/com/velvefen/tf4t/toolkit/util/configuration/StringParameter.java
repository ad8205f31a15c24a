package com.velvefen.tf4t.toolkit.util.configuration;

/**
 * <p><b>Class overview</b></p>
 * <p>A ToolParameter with String values.</p>
 * @see ToolParameter
 */
public final class StringParameter extends ToolParameter {
  /**
   * array of the parameter values as a set of Strings.
   **/
  private String[] stringValues = null;

  /**
   * <p><b>Function overview</b></p>
   * <p>StringParameter constructor for a parameter without name. It raises an exception if the
   * value description is null.</p>
   * @param valueDescription the description of the parameter value (default "(0-9)")
   * @param parameterDescription the description of the parameter (e.g. a single numeric value of 1, 2 or 3)
   * @param isVisible true if visible in the help message (should be only false is used for tests purposes)
   * @param config its configuration
   * @exception IllegalArgumentException (invalid valueDescription)
   */
  public StringParameter(String valueDescription, String parameterDescription, boolean isVisible, ToolConfiguration config) throws IllegalArgumentException {
    // The unnamed form takes 0 to Integer.MAX_VALUE values and requires a value description.
    super(null, null, 0, Integer.MAX_VALUE, null, valueDescription, parameterDescription, isVisible, config);
    if (valueDescription == null)
      throw new IllegalArgumentException("StringParameter: Invalid value description");
  }

  /**
   * <p><b>Function overview</b></p>
   *
   * Default StringParameter constructor. It raises an exception it both the short name and the
   * long name are null as at least one of them must be defined.</p>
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
  public StringParameter(String shortName, String longName, int minOccurrence, int maxOccurrence, String defaultValue, String valueDescription, String parameterDescription, boolean isVisible, ToolConfiguration config) throws IllegalArgumentException {
    super(shortName, longName, minOccurrence, maxOccurrence, defaultValue, valueDescription, parameterDescription, isVisible, config);
    // At least one of the short and long names must be non-null.
    if (shortName == null && longName == null)
      throw new IllegalArgumentException("StringParameter: short and long name are null");
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns a string description of the String parameter. If there was no value,
   * the string "none" is returned.</p>
   * @return a string description of the String parameter array, never null
   */
  public String toString() {
    // stringValues stays null until validate(), so the text is "none" before validation.
    int valueNumber = 0;
    if (stringValues != null)
      valueNumber = stringValues.length;
    if (valueNumber == 0)
      return "none";
    else {
      StringBuffer buffer = new StringBuffer();
      // Values are quoted and separated by a comma and a space: "a" and "b" give "\"a\", \"b\"",
      // with no trailing separator.
      for (int index = 0; index < valueNumber; index++) {
        buffer.append('"');
        buffer.append(stringValues[index]);
        buffer.append('"');
        if (index != valueNumber - 1)
          buffer.append(", ");
      }
      return buffer.toString();
    }
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Validates the String parameter. It also removes the memory of theses values...</p>
   * @exception ToolConfigurationException
   */
  void validate() throws ToolConfigurationException {
    super.validate();
    int valueNumber = originalValues.size();
    // The array keeps the values in the order they were added.
    stringValues = new String[valueNumber];
    for (int index = 0; index < valueNumber; index++)
      stringValues[index] = (String)(originalValues.get(index));
    // Dropping the pending list leaves stringValues as the only copy of the values.
    originalValues = null;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns true if there is at least one String for the parameter.</p>
   * @return boolean true if there was at list one value for the parameter, false otherwise
   * @exception IllegalStateException
   */
  public boolean isPresent() {
    checkIsValidated();
    // checkIsValidated comes first because stringValues is null before validation.
    return stringValues.length != 0;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns the array of String for the parameter (its values).</p>
   * <p>The returned array of strings should not be modified...</p>
   * @return an array of String with all the value strings
   * @exception IllegalStateException
   */
  public String[] getValues() {
    checkIsValidated();
    // The internal array is returned, so changes made by a caller are visible through this
    // parameter.
    return stringValues;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns the only String of the parameter. In case there are 0 or more than 1 string,
   * an exception (IllegalArgumentException) occurs.</p>
   * @return the String value of the parameter, never null
   * @exception IllegalArgumentException (the parameter has 0 or at least 2 string)
   * @exception IllegalStateException
   */
  public String getSingleValue() {
    checkIsValidated();
    // Any count other than exactly one throws, zero included.
    if (stringValues.length != 1) {
      config.logger().error("getSingleValue: more than one string for : -"+getName());
      throw new IllegalArgumentException();
    }
    return stringValues[0];
  }
}
