package com.velvefen.tf4t.toolkit.util;

/**
 * <p><b>Class overview</b></p>
 * <p>This class represents a position from a source file. A position is defined as a
 * file name, a line and a column.
 * Classes derived from this one may indifferently apply to an unresolved file name, as it may appear in an
 * include file, or a resolved directory/file name, or an unresolved resource name, where the
 * file name should be derived through a directory "mapping" mechanism.</p>
 */
public class SourcePosition
{
  /**
   * The format used to print error messages which contain line numbers.
   */
  public static final String VCPP = "VCPP";
  /**
   * Both format constants currently produce the same descriptor text.
   */
  public static final String ECLIPSE = "ECLIPSE";

  /**
   * Static, so setFormat changes the descriptor of every position at once.
   */
  private static String format = VCPP;

  /**
   * <p><b>Class method</b></p>
   * Sets the format used to print error messages which contain line numbers.
   * @param lineFormat use VCPP for the Visual C++ format, and ECLIPSE
   * for the format normally used by the Eclipse IDE
   * @exception IllegalArgumentException
   */
  public static final void setFormat(String lineFormat)
  {
    // Only the exact strings VCPP and ECLIPSE are accepted, and null throws NullPointerException.
    // The constant itself is stored, not the argument, so getDescriptor can compare references.
    if (lineFormat.equals(VCPP))
      SourcePosition.format = VCPP;
    else if (lineFormat.equals(ECLIPSE))
      SourcePosition.format = ECLIPSE;
    else
      throw new IllegalArgumentException("Wrong error line format");
  }

  /**
   * <p><b>Class method</b></p>
   * Returns the list of supported formats.
   * @return the list of supported formats
   */
  public static final String getFormats()
  {
    // Returns "VCPP, ECLIPSE".
    return VCPP + ", " + ECLIPSE;
  }

  /**
   * SourcePosition name (it can be any kind of name, e.g. a file name)
   **/
  private String sourceName;

  /**
   * line in the source file
   **/
  protected int line;

  /**
   * column in the source file
   **/
  protected int column;


  /**
   * <p><b>Function overview</b></p>
   * <p>Creates a new SourcePosition from the given attributes values.</p>
   * <p>Indicate:
   * <ul>
   *  <li> a negative value for line to ignore line (and column),
   *  <li> a non-negative value for line, and a negative value for column to ignore column.
   * </ul></p>
   * @param sourceName the source name (file name, or structured name)
   * @param line the line position
   * @param column the column position
   */
  public SourcePosition(String sourceName, int line, int column) {
    // Negative line or column values are stored as given and mean "not applicable".
    this.sourceName = sourceName;
    this.line = line;
    this.column = column;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Creates a new SourcePosition from a given SourcePosition.</p>
   * @param position the initial position
   */
  public SourcePosition(SourcePosition position) {
    this.sourceName = position.sourceName;
    this.line = position.line;
    this.column = position.column;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Gets the source name.</p>
   * @return a string of the source name
   */
  public String getSourceName() {
    return this.sourceName;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Gets the line position. Return a negative value to indictate that the line
   * value does not apply (e.g. no position in the source).</p>
   * @return the line position
   */
  public int getLine() {
    return this.line;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Gets the column position. Return a negative value to indictate that the column
   * value does not apply (e.g. position given a line value in a source).</p>
   * @return the column position
   */
  public int getColumn() {
    return this.column;
  }

  /**
   * <p><b>Function overview</b></p>
   * <p>Gets the position descriptor.</p>
   * <p>In case a negative integer value appears for at least one of the line/column values,
   * it would be dropped from the descriptor.</p>
   * @return the position descriptor
   */
  public String getDescriptor() {
    // Comparing references is enough because setFormat only ever stores one of the two constants.
    if (format != VCPP && format != ECLIPSE)
      return null;

    // ("a.c", 12, 5) gives "a.c(12,5) : ", ("a.c", 12, -1) gives "a.c(12) : ", and a negative
    // line gives "a.c : " whatever the column.
    if (this.column >= 0 && this.line >= 0)
      return this.sourceName+'('+this.line+','+this.column+") : ";
    if (this.line >= 0)
        return this.sourceName+'('+this.line+") : ";
    return this.sourceName+" : ";
  }
}
