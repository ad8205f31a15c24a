/*
 * Reports a command-line problem as a numeric code plus the parameter, optional second parameter
 * and offending value involved. getMessage builds the text from the code on each call instead of
 * storing a message. parseCommandLine and ToolParameter.validate create these exceptions, and
 * ToolConfiguration prints getMessage followed by the help text. Only the four-argument
 * constructor passes a cause on.
 */
package com.velvefen.tf4t.toolkit.util.configuration;

import com.velvefen.tf4t.toolkit.util.ToolkitException;

/* ************************************************************************** */

/**
 * This excpetion is thrown during the parsing of the command line.
 */
public final class ToolConfigurationException extends ToolkitException {

    /* ********************************************************************** */

    private static final long serialVersionUID = -71948019662959362L;

    /**
     * One of the constants below; a value outside 0 to 7 gives "Unknown exception code".
     */
    private int code;

    /**
     * Must be non-null for every code whose message reads the parameter's name; the parser passes
     * null only with EXTRA_VALUES and UNKNOWN_PARAMETER, whose messages use the value instead.
     */
    private ToolParameter parameter;

    /**
     * Set only by the conflict constructor and read only for PARAMETER_CONFLICT.
     */
    private ToolParameter otherParameter;

    /**
     * The offending command-line text; for FORMAT_ERROR a null value selects the shorter message
     * without it.
     */
    private String value;

    /* ********************************************************************** */

    /**
     * Internal Error
     */
    public static final int INTERNAL_ERROR = 0;

    /**
     * Extra values in the command line
     */
    public static final int EXTRA_VALUES = 1;

    /**
     * Uknown parameter
     */
    public static final int UNKNOWN_PARAMETER = 2;

    /**
     * Multiple occurences of the same parameter
     */
    public static final int MULTIPLE_OCCURENCES = 3;

    /**
     * Missing value for a parameter
     */
    public static final int MISSING_VALUE = 4;

    /**
     * Missing parameter (but it' s mandatory)
     */
    public static final int MISSING_PARAMETER = 5;

    /**
     * Format error of the parameter value
     */
    public static final int FORMAT_ERROR = 6;

    /**
     * Conflict between two parameters
     */
    public static final int PARAMETER_CONFLICT = 7;

    /* ********************************************************************** */

    public ToolConfigurationException(int code, ToolParameter parameter) {
        this.parameter = parameter;
        this.code = code;
        this.value = null;
    }

    /* ********************************************************************** */

    public ToolConfigurationException(int code,
                                      ToolParameter parameter,
                                      String value) {
        this.parameter = parameter;
        this.code = code;
        this.value = value;
    }

    /* ********************************************************************** */

    public ToolConfigurationException(ToolParameter firstParameter,
                                      ToolParameter secondParameter) {
        this.parameter = firstParameter;
        this.otherParameter = secondParameter;
        // The code is fixed here, so conflicts need no code argument; both parameters must be
        // non-null for getMessage.
        this.code = PARAMETER_CONFLICT;
        this.value = null;
    }

    /* ********************************************************************** */

    public ToolConfigurationException(int code,
                                      ToolParameter parameter,
                                      String value,
                                      Throwable cause) {
        // Keeps the failing addValue exception, such as an unreadable '@' file, as the cause.
        super(cause);
        this.parameter = parameter;
        this.code = code;
        this.value = value;
    }

    /* ********************************************************************** */

    public String getMessage() {

        switch (this.code) {
            case INTERNAL_ERROR:
                return "Internal error in the command line parser";

            case EXTRA_VALUES:
                // EXTRA_VALUES and UNKNOWN_PARAMETER produce the same text, and only getCode tells
                // them apart; value "-x" gives: Cannot understand the parameter "-x" in the
                // command line.
                return "Cannot understand the parameter \"" + this.value
                       + "\" in the command line";

            case UNKNOWN_PARAMETER:
                return "Cannot understand the parameter \"" + this.value
                       + "\" in the command line";

            case MULTIPLE_OCCURENCES:
                // getName prefers the long name, then the short name, then the value description,
                // so for a parameter "-t|-trace" the text names "trace".
                return "Too many occurrences of the parameter \""
                       + this.parameter.getName() + "\" in the command line";

            case MISSING_VALUE:
                return "The parameter \"" + this.parameter.getName()
                       + "\" needs a value";

            case MISSING_PARAMETER:
                return "The parameter \"" + this.parameter.getName()
                       + "\" is missing in the command line";

            case FORMAT_ERROR:

                if (this.value == null) {
                    return "The value of the parameter \""
                           + this.parameter.getName() + "\" is not valid";
                } else {
                    return "The value \"" + this.value
                           + "\" of the parameter \"" + this.parameter.getName()
                           + "\" is not valid";
                }

            case PARAMETER_CONFLICT:
                return "The parameters \"" + this.parameter.getName()
                       + "\" and \"" + this.otherParameter.getName()
                       + "\" are conflicting";
            default:
                return "Unknown exception code";
        }
    }

    /* ********************************************************************** */

    public int getCode() {
        // Lets callers react to the kind of failure without parsing the message text.
        return this.code;
    }

    /* ********************************************************************** */

};

/* ************************************************************************** */
