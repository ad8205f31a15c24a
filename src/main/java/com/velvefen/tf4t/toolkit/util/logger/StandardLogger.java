/*
 * Writes log lines to System.out, filtered by a trace level that starts at
 * TRACE_TYPE_MESSAGE_INFO. Below that level, each type gets a "JAV module :" prefix and a tag.
 * From that level up, only the bare message is written, and only for types at or above the level.
 * Write failures are ignored.
 */
package com.velvefen.tf4t.toolkit.util.logger;

import java.io.DataOutputStream;
import java.io.IOException;

class StandardLogger implements LoggerInterface
{
    /**
     * writeBytes writes only the low eight bits of each char.
     */
    private DataOutputStream mLogStr = new DataOutputStream(System.out);

    private int traceLevel = Logger.TRACE_TYPE_MESSAGE_INFO;

    public StandardLogger()
    {
    }

    public void setTraceLevel(int level)
    {
        traceLevel = level;
    }

    public void internalPrintLine(String moduleName, String message, int type)
    {
        // The field is read once, so a single call uses one level value throughout.
        int traceLevel = this.traceLevel;
        DataOutputStream log = mLogStr;

        try
        {
            // Example: at level 1 (WARNING), errors and warnings print with tags but trace does
            // not; the three message types always print in this branch.
            if (traceLevel< Logger.TRACE_TYPE_MESSAGE_INFO)
            {
                switch(type)
                {
                case Logger.TRACE_TYPE_ERROR :
                    if (traceLevel<=Logger.TRACE_TYPE_ERROR)
                    {
                        log.writeBytes("JAV " + moduleName + " : ** ERROR ** " + message + '\n');
                    }
                    break;
                case Logger.TRACE_TYPE_WARNING :
                    if (traceLevel<=Logger.TRACE_TYPE_WARNING)
                    {
                        log.writeBytes("JAV " + moduleName + " : ** WARN  ** " + message + '\n');
                    }
                    break;
                case Logger.TRACE_TYPE_TRACE :
                    if (traceLevel<=Logger.TRACE_TYPE_TRACE)
                    {
                        log.writeBytes("JAV " + moduleName + " : ** INFO  ** " + message + '\n');
                    }
                    break;
                case Logger.TRACE_TYPE_MESSAGE_INFO :
                    log.writeBytes("JAV " + moduleName + " : INFO        " + message + '\n');
                    break;
                case Logger.TRACE_TYPE_MESSAGE_WARNING :
                    log.writeBytes("JAV " + moduleName + " : WARNING     " + message + '\n');
                    break;
                case Logger.TRACE_TYPE_MESSAGE_ERROR :
                    log.writeBytes("JAV " + moduleName + " : ERROR       " + message + '\n');
                    break;
                }
            }
            else
            {
                // Example: at level 3, types 3 to 5 print as bare text and types 0 to 2 are
                // dropped.
                if (traceLevel<=type) log.writeBytes(message + "\n");
            }
            // Flushes after each line so it appears at once.
            log.flush();
        }
        catch(IOException e)
        {
            /* writing the log failed: nowhere to report it */
        }
    }
}
