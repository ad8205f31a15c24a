package com.velvefen.tf4t.toolkit.util.configuration;

/**
 * <p><b>Class overview</b></p>
 * <p>A ToolParameter without parameter values.</p>
 * @see ToolParameter
 */
public final class DefineParameter extends ToolParameter {
  /**
   * This is the only record of presence once originalValues has been dropped by validate().
   */
  private boolean defineValue = false;

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns false because a DefineParameter does not accept parameter values.</p>
   * @return false
   */
  boolean withParameter() {
    return false;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Validates the DefineParameter. It supresses all values
   * at the end of the validation process as it does not provide access to the value.
   * For a DefineParameter, the test against its value to obtain its textual description
   * is based to the presence (defined) or absence (undefined) of the parameter.</p>
   * @exception ToolConfigurationException
   */
  void validate() throws ToolConfigurationException {
    super.validate();
    // Any number of added values counts as defined.
    if (originalValues.size() != 0)
      defineValue = true;
    // Setting the pending list to null switches isPresent from the pending values to defineValue.
    originalValues = null;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Default DefineParameter constructor. It raises an exception it both the short name and the
   * long name are null as at least one of them must be defined.</p>
   * @param shortName the short name (e.g. "q" for the quiet mode)
   * @param longName the long name (e.g. "quiet" for the quiet mode)
   * @param parameterDescription the description of the valueless parameter
   * @param isVisible true if visible in the help message (should be only false is used for tests purposes)
   * @param config its defining ToolConfiguration
   * @exception IllegalArgumentException
   */
  public DefineParameter(String shortName, String longName, String parameterDescription, boolean isVisible, ToolConfiguration config) throws IllegalArgumentException {
    // A DefineParameter takes 0 or 1 occurrence and has no default and no value description.
    super(shortName, longName, 0, 1, null, null, parameterDescription, isVisible, config);
    if (shortName == null && longName == null)
      throw new IllegalArgumentException("DefineParameter: short and long name are null");
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns a string description of the DefineParameter parameter : "yes" if it is defined, "no" otherwise.</p>
   * @return a string description of the DefineParameter parameter, never null
   */
  public String toString() {
    if (isPresent())
      return "yes";
    else
      return "no";
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Returns true if the DefineParameter has been defined.</p>
   * @return boolean true if defined, false otherwise
   * @exception IllegalStateException
   */
  public boolean isPresent() {
    // Before validation the pending values give the answer directly, so this method, unlike the
    // other parameter kinds, works before validate().
    if (originalValues != null)
      return originalValues.size() != 0;
    checkIsValidated();
    return defineValue;
  }
}
