/*
 * Passes the trace level and lines to native toolkit_trace code; calls on one instance run one at
 * a time.
 */
package com.velvefen.tf4t.toolkit.util.logger;

class NativeLogger implements LoggerInterface
{
    public NativeLogger()
    {
    }

    public synchronized native void setTraceLevel(int level);

    public synchronized native void internalPrintLine(String moduleName, String message, int type);

}
