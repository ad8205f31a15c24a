/*
 * The backend contract Logger uses to set the trace level and write lines.
 */
package com.velvefen.tf4t.toolkit.util.logger;

interface LoggerInterface
{
    public void setTraceLevel(int traceLevel);

    public void internalPrintLine(String moduleName, String message, int type);
}
