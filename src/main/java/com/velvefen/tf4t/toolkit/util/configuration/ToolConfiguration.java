/*
 * Drives a command-line tool from start to exit. executeWithCommandLine asks a ToolInterface for
 * its ToolConfiguration subclass and registers six standard options on it. It then parses and
 * validates the arguments, applies the trace, language and error-format settings, runs the tool
 * and exits with 0 or 1. Each ToolParameter registers itself through add in its constructor, so
 * parameterArray keeps parameters in creation order for lookForParameter, printHelp, toString,
 * parseCommandLine and validate. A parameter with neither short nor long name is the single
 * "extra" parameter that takes trailing bare arguments, and parsing must come before validate,
 * which checks the collected values.
 */
package com.velvefen.tf4t.toolkit.util.configuration;

import com.velvefen.tf4t.toolkit.util.SourcePosition;
import com.velvefen.tf4t.toolkit.util.logger.ConsoleNotifier;
import com.velvefen.tf4t.toolkit.util.logger.Logger;
import com.velvefen.tf4t.toolkit.util.logger.Notifier;
import com.velvefen.tf4t.toolkit.util.version.ModuleInfoUtil;

import java.util.ArrayList;
import java.util.Locale;

/* ************************************************************************** */

/**
 * The base class for all tool's configuration. This class latter needs to be
 * derived.
 */
public abstract class ToolConfiguration {

    /* ********************************************************************** */

    private ArrayList parameterArray;

    /**
     * Logger handed in by the tool; logger() returns this one, and parameters report their own
     * state errors through it.
     */
    private Logger toolLogger;
    /**
     * A logger of its own, separate from the tool's, used for registration, parsing and
     * trace-level messages of this class.
     */
    private Logger logger;

    /**
     * Notifier handed in by the tool; executeWithCommandLine switches its verbose mode through
     * notifier().
     */
    private Notifier toolNotifier;

    /* ********************************************************************** */

    /**
     * The main constructor.
     */
    protected ToolConfiguration(Logger toolLogger, Notifier toolNotifier) {
        this.parameterArray = new ArrayList();
        this.logger = new Logger("ToolConfiguration");
        this.toolLogger = toolLogger;
        this.toolNotifier = toolNotifier;
    }

    /* ********************************************************************** */

    public Logger logger() {
        return this.toolLogger;
    }

    public Notifier notifier() {
        return this.toolNotifier;
    }

    /* ********************************************************************** */

    /**
     * Generate the help string out of the parameter array.
     */
    protected String printHelp(String executableName) {

        // Examine all the parameter (but the one associated to no semantic)
        StringBuffer buffer = new StringBuffer();

        buffer.append("The comand line is :");
        buffer.append('\n');

        // The parameter with no short and no long name, if any, is shown as a trailing operand in
        // the usage line and left out of the option list below.
        ToolParameter extraParam = this.lookForParameter(null);

        if (extraParam == null) {
            buffer.append(executableName + " [options]\n Where ");
        } else {
            buffer.append(executableName + " [options] ");
            buffer.append(extraParam.getValueDescription());
            buffer.append("\n\n Where ");

            String description = extraParam.getParameterDescription();

            // Without a description the explanation is skipped and the text goes straight from "
            // Where " to the options line.
            if (description != null) {
                buffer.append(extraParam.getValueDescription());
                buffer.append(" is ");
                buffer.append(description);
                buffer.append("\n and ");
            }
        }

        buffer.append("\"options\" includes the following parameters:\n");

        for (int i = 0; i < parameterArray.size(); i++) {

            ToolParameter param = (ToolParameter) parameterArray.get(i);

            if (param != extraParam) {

                // Parameters built as not visible are listed only when the module variant is
                // "debug"; print puts optional ones in brackets and marks repeatable ones with
                // '*'.
                if (param.isVisible() || 

                    ModuleInfoUtil.getVariant().equals("debug")) {
                    param.print(buffer);
                }
            }
        }
        return buffer.toString();
    }

    /* ********************************************************************** */

    public static void executeWithCommandLine(ToolInterface tool, String[] commandLine ) {

        // Never returns normally: the run ends through System.exit, with 1 when an
        // IllegalArgumentException reaches the outer catch and 0 otherwise.
        String executableName = ModuleInfoUtil.getFileName();

        // Stays 0 unless an exception reaches the outer catch; errors the tool only logs show in
        // the final counts but do not change the exit code.
        int returnCode = 0;

        // Set the local so as to work with english anyway
        Locale.setDefault(Locale.US);

        // Create the Logger 
        Logger toolLogger = new Logger(executableName);
        
        // Created before the license check and before the configuration exists, so both can report
        // through it.
        Notifier toolNotifier = new ConsoleNotifier(toolLogger);

        // Check the license
        ModuleInfoUtil.checkLicense( toolNotifier );

        // Every failure inside is turned into an IllegalArgumentException so that the single catch
        // at the end logs it and sets the exit code to 1.
        try {

            // Create the tool and generate the configuration
            ToolConfiguration config;
            try {
                // Must return a non-null configuration, since the standard options are attached to
                // it right after.
                config = tool.getConfiguration(toolLogger, toolNotifier);
            } catch (Throwable t) {

                // The global trace level is switched to TRACE_TYPE_TRACE before the error is
                // wrapped and later logged by the outer catch.
                Logger.setTraceLevel(Logger.TRACE_TYPE_TRACE);

                throw new IllegalArgumentException(
                      "executeWithCommandLine: Error in getConfiguration()",
                      t);
            }

            // Define the standard parameters
            DefineParameter paramHelp =
                new DefineParameter("h",
                                    "help",
                                    "Displays this help message",
                                    true, config);

            // These standard options are registered after the tool's own, so a tool parameter
            // already named h, help, v, version, verbose, t, trace, language or error-format makes
            // add throw its duplicate error, ending the run with code 1.
            DefineParameter paramVersion =
                new DefineParameter("v",
                                    "version",
                                    "Displays the tool version",
                                    true, config);

            DefineParameter paramVerbose =
                new DefineParameter(null,
                                    "verbose",
                                    "Toggles the verbose mode on",
                                    true, config);

            StringParameter paramTrace =
                new StringParameter("t",
                                    "trace",
                                    0,
                                    1,
                                    null,
                                    "<level>",
                                    "Sets the level of the traces (all, warning, error, none)",
                                    false, config);
            
            StringParameter paramLanguage =
                new StringParameter(null,
                                    "language",
                                    0,
                                    1,
                                    null,
                                    "<lowercase two-letter ISO-639 code>",
                                    "Sets the language for the tool",
                                    false, config);

            // The listed choices come from SourcePosition.getFormats(), so the help text follows
            // whatever formats that class offers.
            StringParameter errorFormat =
                new StringParameter(null,
                                    "error-format",
                                    0,
                                    1,
                                    null,
                                    "<error format>",
                                    "Sets the output error format ("
                                    + SourcePosition.getFormats() + ")",
                                    false, config);

            // Parse the command line
            try {
                // Only collects values; counts and defaults are not checked until validate below,
                // so a lone help or version request is answered even when mandatory parameters are
                // missing.
                config.parseCommandLine(commandLine);
                
                // A lone -h or -v prints and exits with 0 before validation and before the final
                // error/warning summary; with other arguments the text is printed further down and
                // the tool still runs.
                if (paramHelp.isPresent() && commandLine.length == 1) {
                    
                    Logger.setTraceLevel(Logger.TRACE_TYPE_MESSAGE_INFO);
                    toolNotifier.printInfoMessage(config.printHelp(executableName));
                    System.exit(0);
                }
                
                if (paramVersion.isPresent() && commandLine.length == 1) {
                    
                    Logger.setTraceLevel(Logger.TRACE_TYPE_MESSAGE_INFO);
                    ModuleInfoUtil.printLicense( toolNotifier );
                    System.exit(0);
                }

                // Check if the verbose mode before checking the options
                if (paramVerbose.isPresent()) {
                    // Turned on before validate so that the notifier is already verbose while the
                    // parameters are validated.
                    config.notifier().setVerboseMode(true);
                }

                // Validate the parsing
                config.validate();
                

                // Set properly language
                if (paramLanguage.isPresent()) {
                    String value = paramLanguage.getSingleValue();
                    
                    // Any text is accepted as the language code; the new default replaces the US
                    // locale set at the start of this method.
                    Locale newLocale = new Locale(value);
                    Locale.setDefault(newLocale);
                    toolNotifier.changeLocal();
                }

                // Set properly the trace
                if (paramTrace.isPresent()) {
                    String value = paramTrace.getSingleValue();
                    
                    // Matching ignores case, so "ALL" and "all" both give TRACE_TYPE_TRACE; "none"
                    // maps to TRACE_TYPE_MESSAGE_INFO, the same level used for help and version
                    // output.
                    if (value.equalsIgnoreCase("none")) {
                        
                        Logger.setTraceLevel(Logger.TRACE_TYPE_MESSAGE_INFO);
                    } else if (value.equalsIgnoreCase("warning")) {
                        
                        // Logged before the level changes, so whether this line appears depends on
                        // the level in force until now.
                        config.logger.trace("executeWithCommandLine: Set the trace level to WARNING");
                        Logger.setTraceLevel(Logger.TRACE_TYPE_WARNING);
                    } else if (value.equalsIgnoreCase("error")) {
                        
                        config.logger.trace("executeWithCommandLine: Set the trace level to ERROR");
                        Logger.setTraceLevel(Logger.TRACE_TYPE_ERROR);
                    } else if (value.equalsIgnoreCase("all")) {
                        
                        config.logger.trace("executeWithCommandLine: Set the trace level to ALL");
                        Logger.setTraceLevel(Logger.TRACE_TYPE_TRACE);
                    } else {
                        toolNotifier.printErrorMessage("Invalid trace level : \"" + value + '\"');
                        // This IllegalArgumentException passes the catch below unchanged, so an
                        // invalid level ends the run with code 1 without printing the help text.
                        throw new IllegalArgumentException("Invalid trace level : \"" + value + '\"');
                    }
                }
                
                // Check if the help/version mode
                if (paramHelp.isPresent()) {
                    
                    // Reached only when -h came with other arguments; the help is printed and
                    // execution goes on to the tool.
                    toolNotifier.printInfoMessage(config.printHelp(executableName));
                }
                
                if (paramVersion.isPresent()) {
                    
                    ModuleInfoUtil.printLicense( toolNotifier );
                }

                // Set up the output error format.
                if (errorFormat.isPresent()) {
                    
                    // Applied only after validation has succeeded.
                    SourcePosition.setFormat(errorFormat.getSingleValue());
                }

            } catch (ToolConfigurationException e) {
                // A parse or validation error prints the exception's message followed by the full
                // help before being wrapped.
                toolNotifier.printErrorMessage(e.getMessage());
                toolNotifier.printInfoMessage(config.printHelp(executableName));
                
                throw new IllegalArgumentException(
                      "executeWithCommandLine: Error in the parsing of the command", e);
            } catch (IllegalArgumentException e) {
                // Rethrown as is so that the Throwable branch does not relabel it as an internal
                // error; it still reaches the outer catch.
                throw e;
            } catch (Throwable t) {
                // Any other failure during parsing or setup, such as a runtime exception from a
                // parameter, is reported only as "Internal Error", with the cause kept in the
                // wrapper.
                toolNotifier.printErrorMessage("Internal Error");
                throw new IllegalArgumentException(
                      "executeWithCommandLine: Error in the parsing of the command", t);
            }

            // Run the tool
            try {
                // Runs only when parsing, validation and every setting succeeded; a throw from the
                // tool is wrapped like the others.
                tool.execute(config);
            } catch (Throwable t) {
                throw new IllegalArgumentException(
                      "executeWithCommandLine: Error in execute()", t);
            }
        } catch (IllegalArgumentException e) {
            
            // The one place where each wrapped failure is logged and the exit code is set to 1.
            toolLogger.error("executeWithCommandLine: ", e);
            returnCode = 1;
        }

        // Print the result of the run
        int errorCount = toolLogger.getErrorCount();
        // Counts come from toolLogger, so they include errors and warnings the tool logged while
        // running.
        int warningCount = toolLogger.getWarningCount();

        // A clean run reports through the verbose channel; any error or warning gives an info line
        // such as "2 error(s), 0 warning(s)".
        if ((errorCount == 0) && (warningCount == 0)) {
            toolNotifier.printVerboseMessage("0 error, 0 warning");
        } else {
            toolNotifier.printInfoMessage( "" + errorCount + " error(s), " + warningCount + " warning(s)");
        }

        // Exits even after success, so callers never get control back.
        System.exit(returnCode);
    }

    /* ********************************************************************** */

    /**
     * Add a parameter to the current configuration. The descriptor cannot
     * contain null for both parameters.
     * 
     * @param parameter a tool parameter
     */
    void add(ToolParameter parameter) throws IllegalArgumentException {

        // The catch below logs each rejection on this class's own logger before rethrowing it to
        // the parameter's constructor.
        try {

            String shortName = parameter.getShortName();

            if (shortName != null) {
                // lookForParameter compares against both short and long names, so a short name
                // equal to an existing long name is also a duplicate; with -v|-version registered,
                // a new long name "v" is rejected.
                if (lookForParameter(shortName) != null) {
                    throw new IllegalArgumentException(
                          "add: Duplicate parameter : " + shortName);
                }
            }

            String longName = parameter.getLongName();

            if (longName != null) {
                if (lookForParameter(longName) != null) {
                    throw new IllegalArgumentException(
                          "defineParameter: Duplicate parameter : " + longName);
                }
            }

            // A parameter with no names at all is the extra parameter for trailing values; only
            // one may exist because lookForParameter(null) returns just the first.
            if (longName == null && shortName == null) {

                for (int i = 0; i < parameterArray.size(); i++) {

                    ToolParameter otherParam = (ToolParameter) parameterArray.get(i);

                    if (otherParam.getLongName() == null && otherParam.getShortName() == null) {
                        throw new IllegalArgumentException(
                              "defineParameter: Duplicate extra parameter : "
                                 + parameter.getName());
                    }
                }
            }
            // Registration order is kept and is the order of the help listing, the dump and
            // validation.
            parameterArray.add(parameter);
            
        } catch (IllegalArgumentException e) {
            
            this.logger.error(e.getMessage());
            throw e;
        }
    }

    /* ********************************************************************** */

    /**
     * Search a parameter by its name.
     * 
     * @param name either the short name either the long name, or null for the
     *   command parameter.
     */
    private ToolParameter lookForParameter(String name) {

        // Linear scan that returns the first match.
        for (int i = 0; i < parameterArray.size(); i++) {

            ToolParameter param = (ToolParameter) parameterArray.get(i);

            if (name != null) {
                // With && binding tighter than ||, this reads as "short name matches or long name
                // matches", each side skipping a null name.
                if ((param.getShortName() != null) && param.getShortName().equals(name)
                       || (param.getLongName() != null) && param.getLongName().equals(
                          name)) {
                    return param;
                }

            } else {
                // For a null name the first parameter with neither name is returned, which add
                // keeps unique.
                if ((param.getShortName() == null) && (param.getLongName() == null)) {
                    return param;
                }
            }
        }
        return null;
    }

    /* ********************************************************************** */

    /**
     * The dump function for the class. The dump contains all the parameters set
     * by the command line.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("Configuration\n");

        for (int i = 0; i < parameterArray.size(); i++) {
            ToolParameter parameter = (ToolParameter) parameterArray.get(i);

            // Invisible parameters are left out; a visible "trace" parameter adds its description,
            // then "   -trace = " and the parameter's own toString.
            if (parameter.isVisible()) {

                buffer.append('\n');
                buffer.append(parameter.getParameterDescription());
                buffer.append("\n   -");
                buffer.append(parameter.getName());
                buffer.append(" = ");
                buffer.append(parameter.toString());
                buffer.append('\n');
            }
        }
        return buffer.toString();
    }

    /* ********************************************************************** */

    private void parseCommandLine(String[] commandLine)
          throws ToolConfigurationException {

        // Looked up once; when it is null, any bare argument is an error.
        ToolParameter extraParameter = lookForParameter(null);

        // Nothing to parse without a command line
        if (commandLine != null) {

            int paramNumber = commandLine.length;

            for (int pos = 0; pos < paramNumber; pos++) {
                // Elements are trimmed and empty ones skipped, so "" or "  " between options is
                // ignored.
                String element = commandLine[pos].trim();

                if (element.length() == 0) {
                    continue;
                }

                // The first element not starting with '-' ends option parsing.
                if (element.charAt(0) != '-') {

                    // The parameter does not exist, so this is an error in the
                    // command line
                    if (extraParameter == null) {
                        this.logger.error("parseCommandLine: Extra elments in the command line");
                        throw new ToolConfigurationException( 
                              ToolConfigurationException.EXTRA_VALUES,
                              null,
                              element);
                    }

                    // All the remaining elements belong to the extra parameter
                    do {
                        // Values here are taken untrimmed and may start with '-', so in "-v a.txt
                        // -x" the "-x" becomes a value of the extra parameter rather than an
                        // option.
                        String value = commandLine[pos++];

                        try {
                            // A value starting with '@' is read by addValue as a file of further
                            // values, one per non-empty line.
                            extraParameter.addValue(value);
                        } catch (IllegalArgumentException e) {

                            this.logger.error("parseCommandLine: Error in the format of the parameter");
                            throw new ToolConfigurationException(
                                ToolConfigurationException.FORMAT_ERROR,
                                extraParameter,
                                value,
                                e);
                        }
                    } while (pos < paramNumber);
                    // The do-while has used up every remaining element, so nothing is left to
                    // parse.
                    return;
                } else {
                    // A lone "-" has no name to look up.
                    if (element.length() == 1) {
                        this.logger.error("parseCommandLine: Unknown parameter : "
                                               + element);
                        throw new ToolConfigurationException(
                                      ToolConfigurationException.UNKNOWN_PARAMETER,
                                      null,
                                      element);
                    }

                    // Only the single leading dash is stripped, so "--help" looks up "-help" and
                    // fails; short and long names both take one dash.
                    ToolParameter param = lookForParameter(element.substring(1,
                                                                             element.length()));

                    // The parameter does not exist, so this is an error in the
                    // command line
                    if (param == null) {
                        this.logger.error("parseCommandLine: Uknown parameter : "
                                               + element);
                        throw new ToolConfigurationException(
                                      ToolConfigurationException.UNKNOWN_PARAMETER,
                                      null,
                                      element);
                    }

                    // Check if there is a value for this parameter
                    // The real work is then done by the paramater itself
                    if (!param.withParameter()) {
                        // Flag parameters get the no-argument addValue, which stores the marker
                        // "define" once per occurrence.
                        param.addValue();
                    } else {

                        // Check if there is still some room for a value
                        if (pos == paramNumber - 1) {
                            // An option that needs a value but comes last, such as "-t" alone, is
                            // a MISSING_VALUE error.
                            this.logger.error("parseCommandLine: Missing value for the parameter : "
                                                   + element);
                            throw new ToolConfigurationException(
                                  ToolConfigurationException.MISSING_VALUE,
                                  param,
                                  null);
                        }

                        // Get the value
                        String value = commandLine[++pos].trim();

                        // A following element that starts with '-' is taken as the next option,
                        // not a value, so negative numbers cannot be given this way; an empty
                        // element is accepted as an empty value.
                        if ((value.length() != 0) && (value.charAt(0) == '-')) {
                            this.logger.error("parseCommandLine: Missing value for the parameter : "
                                                   + element);
                            throw new ToolConfigurationException(
                                  ToolConfigurationException.MISSING_VALUE,
                                  param,
                                  null);
                        }

                        try {
                            param.addValue(value);
                        } catch (IllegalArgumentException e) {

                            // Format errors from addValue, including an unreadable '@' file, keep
                            // the original exception as the cause.
                            this.logger.error("parseCommandLine: Error in the format of the parameter");
                            throw new ToolConfigurationException(
                                  ToolConfigurationException.FORMAT_ERROR,
                                  param,
                                  value,
                                  e);
                        }
                    }
                }
            }
        }
    }

    /* ************************************************************************ */

    /**
     * Validate the parsing.
     */
    protected void validate() throws ToolConfigurationException {
        // Parameters are validated in registration order and the first ToolConfigurationException
        // stops the loop, so later parameters stay unchecked and only one error is reported.
        for (int i = 0; i < parameterArray.size(); i++) {
            ((ToolParameter) parameterArray.get(i)).validate();
        }
    }
};
