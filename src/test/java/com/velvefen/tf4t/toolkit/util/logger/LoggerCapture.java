package com.velvefen.tf4t.toolkit.util.logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Test helper: points the shared logger backend at a buffer, at the default trace level.
 */
public class LoggerCapture {
    public static ByteArrayOutputStream start() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(buffer, true));
        new Logger("capture");
        Logger.specificLogger = new StandardLogger();
        System.setOut(old);
        return buffer;
    }
}
