package com.velvefen.tf4t.toolkit.util.logger;

import com.velvefen.tf4t.toolkit.util.ToolkitException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Class for common usage logging in the Toolkit
 *
 */

public class Logger
{

    /**
     * Values are ordered, and StandardLogger compares levels with < and <=, so renumbering changes
     * what prints. Example: at level 1, traces (0) are dropped while warnings, errors and all
     * message types print.
     */
    public final static int TRACE_TYPE_TRACE = 0;
    public final static int TRACE_TYPE_WARNING = 1;
    public final static int TRACE_TYPE_ERROR = 2;
    public final static int TRACE_TYPE_MESSAGE_INFO = 3;
    public final static int TRACE_TYPE_MESSAGE_WARNING = 4;
    public final static int TRACE_TYPE_MESSAGE_ERROR = 5;

    protected String mModuleName;

    /**
     * One backend shared by every Logger and chosen once by buildLogger; it stays null until the
     * first Logger is constructed.
     */
    protected static LoggerInterface specificLogger = null;

    /**
     * Counters belong to each Logger instance and grow on every warning or error call, whether or
     * not the trace level lets the line print.
     */
    private int errorCount;

    private int warningCount;

    public int getErrorCount() { return errorCount; }

    public int getWarningCount() { return warningCount; }

    //For lazy instanciation
    protected static synchronized void buildLogger() {
        // Synchronized and static so that concurrent first constructions pick a single backend;
        // later calls return at once. The native library is tried first, and the standard console
        // backend is used when it cannot be linked.
        if (specificLogger == null) {
            try {
                //Look for the native toolkit_trace library
                System.loadLibrary("toolkit_trace");
                // NativeLogger is created only after the library has loaded, since its methods are
                // native.
                specificLogger = new NativeLogger();
            } catch (UnsatisfiedLinkError e) {
                //Native library unavailable: fall back to the standard logger
            }
            if (specificLogger == null) {
                specificLogger = new StandardLogger();
            }
        }
    }

    /**
     * Builds a logger for a specified module
     * @param module the module's name to build the logger for 
     */
    public Logger(String module) {
        // Must run before anything logs, because every logging method goes through the shared
        // backend.
        buildLogger();
        mModuleName = module;
        errorCount = 0;
        warningCount = 0;
    }

    //////////////////////////////////////////////////////
    //section : set/get debug levels and print filters

    /**
     * Set the trace level.
     * @param tracelevel the trace level for tracing
     * @see Logger#TRACE_TYPE_ERROR
     * @throws IllegalArgumentException if tracelevel is not one of the defined values
     */
    public static void setTraceLevel(int tracelevel)
    {
        // Only 0 to 3 are accepted; the message warning and message error types cannot be used as
        // levels.
        if ( (tracelevel!= TRACE_TYPE_TRACE)
             && ( tracelevel != TRACE_TYPE_ERROR)
             && ( tracelevel != TRACE_TYPE_WARNING)
             && ( tracelevel != TRACE_TYPE_MESSAGE_INFO) )
        {
            throw new IllegalArgumentException();
        }

        // Uses the shared backend, so at least one Logger must have been constructed first; the
        // new level applies to every Logger.
        specificLogger.setTraceLevel(tracelevel);

        // The sample lines show which types the new level lets through. With StandardLogger at
        // level 3 none of them appear, since all their types are below 3.
        specificLogger.internalPrintLine("LOGGER",
                                         "setTraceLevel: trace level is set to "
                                         +tracelevel,
                                         TRACE_TYPE_TRACE);
        specificLogger.internalPrintLine("LOGGER",
                                         "setTraceLevel: (sample) test error",
                                         TRACE_TYPE_ERROR);
        specificLogger.internalPrintLine("LOGGER",
                                         "setTraceLevel: (sample) test warning",
                                         TRACE_TYPE_WARNING);
        specificLogger.internalPrintLine("LOGGER",
                                         "setTraceLevel: (sample) test trace",
                                         TRACE_TYPE_TRACE);
    }

    ///////////////////////////////////////////////////////////
    //Logging functions

    /**
     * Print a message into the trace.
     * @param message the message to write
     */
    public void trace(String message)
    {
        specificLogger.internalPrintLine(mModuleName,
                                         message,
                                         TRACE_TYPE_TRACE);
    }

    /**
     * Print a message and trace the stack of a Throwable into the trace.
     * @param throwable the Throwable to trace the stack
     */
    public void trace(Throwable throwable)
    {
        traceWithThrowable(null, throwable, TRACE_TYPE_TRACE);
    }

    /**
     * Print a String and a Throwable into the trace.
     * @param message   the String to display
     * @param throwable the Throwable to trace the stack
     */
    public void trace(String message,
                      Throwable throwable)
    {
        traceWithThrowable(message, throwable, TRACE_TYPE_TRACE);
    }

    /**
     * Print a warning into the trace.
     * @param message the warning message to write
     */
    public void warning(String message)
    {
        specificLogger.internalPrintLine(mModuleName,
                                         message,
                                         TRACE_TYPE_WARNING);
        // counter
        warningCount++;
    }

    /**
     * Print a warning and trace the stack of a Throwable into the trace.
     * @param throwable the Throwable to trace the stack
     */
    public void warning(Throwable throwable) 
    {
        traceWithThrowable(null, throwable, TRACE_TYPE_WARNING);
        // counter
        warningCount++;
    }

    /**
     * Print a warning and a Throwable into the trace.
     * @param message   the String to display
     * @param throwable the Throwable to trace the stack
     */
    public void warning(String message,
                        Throwable throwable)
    {
        traceWithThrowable(message, throwable, TRACE_TYPE_WARNING);
        // counter
        warningCount++;
    }

    /**
     * Print an error into the trace.
     * @param message the error message to display
     */
    public void error(String message)
    {
        specificLogger.internalPrintLine(mModuleName,
                                         message,
                                         TRACE_TYPE_ERROR);
        // counter
        errorCount++;
    }

    /**
     * Print an error and trace the stack of a Throwable into the trace.
     * @param throwable the Throwable to trace the stack
     */
    public void error(Throwable throwable) 
    {
        traceWithThrowable(null, throwable, TRACE_TYPE_ERROR);
        // counter
        errorCount++;
    }

    /**
     * Print an error and a Throwable into the trace.
     * @param message   the String to display
     * @param throwable the Throwable to trace the stack
     */
    public void error(String message,
                      Throwable throwable)
    {
        traceWithThrowable(message, throwable, TRACE_TYPE_ERROR);
        // counter
        errorCount++;
    }

    /**
     * Print a message.
     * @param message the message to display
     */
    void messageInfo(String message)
    {
        specificLogger.internalPrintLine(mModuleName,
                                         message,
                                         TRACE_TYPE_MESSAGE_INFO);
    }

    void messageInfo(String message, ToolkitException exception)
    {
        messageWithException(message, exception, TRACE_TYPE_MESSAGE_INFO);
    }

    /**
     * Print a warning message.
     * @param message the warning message to display
     */
    void messageWarning(String message) 
    {
        specificLogger.internalPrintLine(mModuleName,
                                         message,
                                         TRACE_TYPE_MESSAGE_WARNING);
        // counter
        warningCount++;
    }

    void messageWarning(String message, ToolkitException exception)
    {
        messageWithException(message, exception, TRACE_TYPE_MESSAGE_WARNING);
        // counter
        warningCount++;
    }

    /**
     * Print an error message.
     * @param message the error message to display
     */
    void messageError(String message) 
    {
        specificLogger.internalPrintLine(mModuleName,
                                         message,
                                         TRACE_TYPE_MESSAGE_ERROR);
        // counter
        errorCount++;
    }

    void messageError(String message, ToolkitException exception)
    {
        messageWithException(message, exception, TRACE_TYPE_MESSAGE_ERROR);
        // counter
        errorCount++;
    }

    private void messageWithException(String message,
                                      ToolkitException exception,
                                      int traceType)
    {
        // Logs one entry holding the messages of not-yet-printed ToolkitExceptions in the chain,
        // deepest cause first, then the caller's message last. Example: A caused by B caused by C,
        // all unprinted, gives lines C, B, A, then the message.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        // walk the exception and its causes
        Throwable cause = exception;
        Vector errorList = new Vector();
        // exception must not be null: the loop calls getCause() before testing cause.
        do
        {
            // Causes of other types add no line, but their own causes are still visited.
            if (cause instanceof ToolkitException)
            {   // if the exception has not been treated yet
                ToolkitException toolkitException = (ToolkitException) cause;
                if ( ! toolkitException.isPrinted() )
                {
                    // add the detailed message in a list to display at the end
                    errorList.add(cause.getMessage());
                    // we mark the exception to not display it twice
                    toolkitException.setPrinted();
                }
            }

            cause = cause.getCause();
        }
        while (cause != null);

        // we display the error messages on new lines
        int i = errorList.size();
        // Read from the end so that the deepest cause prints first.
        while (i > 0)
        {
            printWriter.println((String) errorList.get(--i));
        }
        
        // we display the short message at the end
        if (message != null) printWriter.println(message);
        
        specificLogger.internalPrintLine(mModuleName,
                                         stringWriter.toString(),
                                         traceType);
    }
    

    private void traceWithThrowable(String message,
                                    Throwable throwable,
                                    int traceType) 
    {
        // Builds one entry: the optional message, then each throwable in the cause chain with its
        // message and stack trace, closed by a separator line.
        StringWriter stringWriter = new StringWriter();
        PrintWriter  printWriter = new PrintWriter(stringWriter);

        Throwable cause = throwable;

        if (message != null)
        {
            printWriter.println(" -----------------------------------");
            printWriter.println(message);
            // print, not println, so the first exception message continues this line.
            printWriter.print(" ---> because of exception : ");
        }

        // throwable must not be null: the loop dereferences it before testing.
        do
        {
            printWriter.println(cause.getMessage());
            printWriter.println(" ---> Stack Trace :");
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
            // print keeps the next cause's message on the same line as this label.
            if (cause != null)
                printWriter.print(" ---> caused by : ");
        }
        while (cause != null);

        printWriter.println(" -----------------------------------");

        specificLogger.internalPrintLine(mModuleName,
                                         stringWriter.toString(),
                                         traceType);
    }

    /**
     * Print an assert if b is false.
     * @param message the error message to display
     * @param b the condition to test
     */
    public void Assert(String message, boolean b) {
        if (!b) {
            // Logged through error() before the process exits with status 2, so the failure is
            // written out.
            error(" ****** ASSERT FAILED ****** \n" + message);
            System.exit(2);
        }
    }        
}
