package com.velvefen.tf4t.toolkit.util.configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

/* ************************************************************************** */

/**
 * Description of a basic parameter of a tool.
 */
abstract class ToolParameter {

    /* ********************************************************************** */

    /**
     * The name of the parameter that is preceded with only one dash. Can be set
     * of null.
     */
    private String shortName;

    /**
     * The long name of the parameter, also preceded with one dash. Can be set
     * of null.
     */
    private String longName;

    /**
     * The text description allow the user to know the way the value of the
     * parameter can be set up. This is only for information purposes.
     * <code>null</code> denotes a parameter that does not need a value.
     */
    private String valueDescription;

    /**
     * The parameter description (why the parameter is there and what it means)
     * is mainly for information purpose.
     */
    private String parameterDescription;

    /**
     * A parameter is visible if it support standard use.
     */
    private boolean isVisible;

    /**
     * The minimum number of occurence of that parameter in the command.
     */
    private int minOccurrence;

    /**
     * The maximum number of occurence of that parameter in the command. <code>
     * 0</code> given to the constructor denotes no limitation.
     */
    private int maxOccurrence;

    /**
     * If the parameter is not in the command line, this value is added to the
     * values of the parameter when validating.
     */
    private String defaultValue;

    /**
     * The owning configuration. The constructor registers this parameter into it.
     */
    protected ToolConfiguration config;

    /* ********************************************************************** */

    protected ArrayList originalValues;

    /* ********************************************************************** */

    /**
     * denotes if the presence of that parameter has to be followed by a value.
     */
    boolean withParameter() {
        // When true, parseCommandLine consumes the next element as the value. An override
        // returning false makes it call addValue() instead.
        return true;
    }

    /* ********************************************************************** */

    /**
     * The name of the parameter that is preceded with only one dash.
     */
    String getShortName() {
        return this.shortName;
    }

    /* ********************************************************************** */

    /**
     * The long name of the parameter.
     */
    String getLongName() {
        return this.longName;
    }

    /* ********************************************************************** */

    /**
     * The value description.
     */
    String getValueDescription() {
        return this.valueDescription;
    }

    /* ********************************************************************** */

    /**
     * The parameter description.
     */
    String getParameterDescription() {
        return this.parameterDescription;
    }

    /* ********************************************************************** */

    /**
     * Whether the parameter is shown in the help and the configuration dump.
     */
    boolean isVisible() {
        return this.isVisible;
    }

    /* ********************************************************************** */

    /**
     * Print the parameter in the string buffer
     */
    void print(StringBuffer buffer) {
        // Optional parameters are bracketed. For example, short "t", long "trace", min 0, max 1
        // and value "<level>" print " [-t|-trace <level>]", with the description on the next line,
        // indented seven spaces.
        if (this.minOccurrence == 0) {
            buffer.append(" [-");
        } else {
            buffer.append(" -");
        }

        if (this.shortName != null) {
            buffer.append(this.shortName);

            if (this.longName != null) {
                buffer.append("|-");
                buffer.append(this.longName);
            }
        } else {
            buffer.append(this.longName);
        }

        if (this.valueDescription != null) {
            buffer.append(' ');
            buffer.append(this.valueDescription);
        }

        if (this.minOccurrence == 0) {
            buffer.append(']');
        }

        // A star marks more than one allowed occurrence, including the unlimited case stored as
        // Integer.MAX_VALUE.
        if (this.maxOccurrence > 1) {
            buffer.append('*');
        }
        
        buffer.append('\n');

        if (this.parameterDescription != null) {
            buffer.append("       ");
            buffer.append(this.parameterDescription);
        }
        
        buffer.append('\n');
    }

    /* ********************************************************************** */

    /**
     * The name of the parameter. The long name is privilegied agains the short
     * name.
     */
    String getName() {
        // Falls back to the value description so the nameless parameter still has a name in
        // messages. With all three null it throws IllegalStateException.
        String name = this.longName;

        if (name == null) {
            name = this.shortName;

            if (name == null) {
                name = this.valueDescription;

                if (name == null) {
                    throw new IllegalStateException();
                }
            }
        }
        return name;
    }

    /* ********************************************************************** */

    /**
     * Add a value to be part of the parameter.
     */
    public void addValue() {
        checkIsNotValidated();
        // The marker string counts one occurrence for a parameter given without a value.
        this.originalValues.add("define");
    }

    /* ********************************************************************** */

    /**
     * Add a value to be part of the parameter.
     */
    public void addValue(String value) {
        checkIsNotValidated();

        // "@path" is replaced by the trimmed, non-blank lines of that file, one value each. The
        // lines themselves are not expanded again.
        if (value != null && value.startsWith("@")) {

            /* Suppose that value is a file containing the arguments */
            File file = new File(value.substring(1));

            FileReader fileReader = null;

            try {
                fileReader = new FileReader(file);

            } catch (FileNotFoundException e) {

                // parseCommandLine turns this into a FORMAT_ERROR.
                throw new IllegalArgumentException(
                      "addValue: \"" + value + "\" is not a file",
                      e);
            }

            LineNumberReader lineReader = new LineNumberReader(fileReader);

            String nextParam;

            try {

                while ((nextParam = lineReader.readLine()) != null) {

                    nextParam = nextParam.trim();

                    if (nextParam.length() == 0) {
                        continue;
                    }

                    this.originalValues.add(nextParam);
                }
            } catch (IOException e) {

                throw new IllegalArgumentException(
                      "addValue: Cannot read in \"" + value + "\"",
                      e);
            } finally {
                try {
                    lineReader.close();
                } catch (IOException e) {
                    /* the lines are already read: nothing is lost */
                }
            }

            /* Over with the parameter */
            return;
        }
        // Any other value, null included, is stored unchanged.
        this.originalValues.add(value);
    }

    /* ********************************************************************** */

    /**
     * Add a value to be part of the parameter.
     */
    public void addValue(String[] values) {

        checkIsNotValidated();

        for (int i = 0; i < values.length; i++) {
            // Goes through addValue(String), so "@" files are expanded. The int overloads never
            // expand.
            addValue(values[i]);
        }
    }

    /* ********************************************************************** */

    /**
     * Add a value to be part of the parameter.
     */
    public void addValue(int value) {
        checkIsNotValidated();
        this.originalValues.add(Integer.toString(value));
    }

    /* ********************************************************************** */

    /**
     * Add a value to be part of the paramater.
     */
    public void addValue(int[] values) {
        checkIsNotValidated();

        for (int i = 0; i < values.length; i++) {
            this.originalValues.add(Integer.toString(values[i]));
        }
    }

    /* ********************************************************************** */

    public abstract boolean isPresent();

    /* ********************************************************************** */

    /**
     * The main constructor for this class.
     */
    protected ToolParameter(String shortName,
                            String longName,
                            int minOccurrence,
                            int maxOccurrence,
                            String defaultValue,
                            String valueDescription,
                            String parameterDescription,
                            boolean isVisible,
                            ToolConfiguration config) {

        // Set first, because add() and the error paths reach the configuration.
        this.config = config;
        this.isVisible = isVisible;
        
        // Clean up parameters
        if (shortName != null) {
            // Blank names and descriptions are stored as null, so " " behaves like no name at all.
            shortName = shortName.trim();

            if (shortName.length() == 0) {
                shortName = null;
            }
        }

        if (longName != null) {
            longName = longName.trim();

            if (longName.length() == 0) {
                longName = null;
            }
        }

        if (defaultValue != null) {
            defaultValue = defaultValue.trim();

            if (defaultValue.length() == 0) {
                defaultValue = null;
            }
        }

        if (valueDescription != null) {

            valueDescription = valueDescription.trim();

            if (valueDescription.length() == 0) {
                valueDescription = null;
            }
        }

        if (parameterDescription != null) {

            parameterDescription = parameterDescription.trim();

            if (parameterDescription.length() == 0) {
                parameterDescription = null;
            }
        }
        // Max occurrence
        if (maxOccurrence == 0) {
            // 0 means unlimited.
            maxOccurrence = Integer.MAX_VALUE;
        }

        // Check the validity of the occurrence data
        if (maxOccurrence < minOccurrence) {

            // For example, min 2 with max 1 fails, and so does max -1 with min 0.
            throw new IllegalArgumentException(
                  "init: Invalid occurrence in descriptor");
        }

        this.shortName = shortName;
        this.longName = longName;
        this.minOccurrence = minOccurrence;
        this.maxOccurrence = maxOccurrence;
        this.defaultValue = defaultValue;
        this.valueDescription = valueDescription;
        this.parameterDescription = parameterDescription;

        // A non-null list marks a parameter not yet validated. A null list means validated.
        this.originalValues = new ArrayList();

        // Registration comes last, since add() reads the names set above; a rejected parameter
        // throws from here. Subclass fields are not yet set at this point.
        this.config.add(this);
    }

    /* ********************************************************************** */

    protected void checkIsNotValidated() {
        // Each addValue overload checks this first.
        if (this.originalValues == null) {
            config.logger().error("checkIsValidated: "
                                  + "The following parameter is validated : "
                                  + getName());
            throw new IllegalStateException();
        }
    }

    /* ********************************************************************** */

    protected void checkIsValidated() {
        if (this.originalValues != null) {
            config.logger().error("checkIsValidated: "
                                  + "The following parameter is not validated : "
                                  + getName());
            throw new IllegalStateException();
        }
    }

    /* ********************************************************************** */

    /**
     * Validate the value associated to the parameter.
     */
    void validate() throws ToolConfigurationException {

        // Just for additionnal check
        if (this.originalValues == null) {
            config.logger().error("validate: This parameter is already validated : -"
                                  + getName());
            throw new IllegalStateException();
        }

        // Counted before the default is added, so the default never counts toward the limits. With
        // a minimum above 0, a default alone does not satisfy it.
        int valueNumber = this.originalValues.size();

        if (this.defaultValue != null && valueNumber == 0) {
            addValue(this.defaultValue);
        }

        // Counts values, not appearances: an "@" file of three lines exceeds a maximum of one.
        if (valueNumber > this.maxOccurrence) {

            config.logger().error("validate: Too many occurences of : -"
                                  + getName());
            throw new ToolConfigurationException(
                  ToolConfigurationException.MULTIPLE_OCCURENCES,
                  this, null);
        }

        if (this.minOccurrence > valueNumber) {

            config.logger().error("validate: Mandatory parameter is missing : -"
                                  + getName());
            throw new ToolConfigurationException(
                  ToolConfigurationException.MISSING_PARAMETER,
                  this, null);
        }
    }

    /* ********************************************************************** */
};

/* ************************************************************************** */
