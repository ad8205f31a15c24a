/*
 * Captures the shared logger backend in a buffer and checks which messages each trace level lets
 * through and how errors and warnings are counted. It also checks that each ToolkitException
 * message in a cause chain is printed once and how notifier messages are looked up in several
 * resource bundles.
 */
package com.velvefen.tf4t.toolkit.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.velvefen.tf4t.toolkit.util.ToolkitException;

import java.io.ByteArrayOutputStream;
import java.util.MissingResourceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoggerTest {
    private ByteArrayOutputStream output;
    private Logger logger;
    private ConsoleNotifier notifier;

    @Before
    public void setUp() {
        // The capture must start before the Logger and notifier are created.
        output = LoggerCapture.start();
        logger = new Logger("m");
        notifier = new ConsoleNotifier(logger);
    }

    @After
    public void tearDown() {
        // The trace level is static, so it is set back for the next test.
        Logger.setTraceLevel(Logger.TRACE_TYPE_MESSAGE_INFO);
    }

    private String taken() {
        String text = output.toString();
        output.reset();
        return text;
    }

    @Test
    public void levelsAndCounters() {
        logger.trace("t");
        logger.warning("w");
        logger.error("e");
        notifier.printWarningMessage("mw");
        notifier.printVerboseMessage("v");
        // At the default level only the notifier warning is shown, yet both warnings and the error
        // are counted.
        assertEquals("mw\n", taken());
        assertEquals(1, logger.getErrorCount());
        assertEquals(2, logger.getWarningCount());

        Logger.setTraceLevel(Logger.TRACE_TYPE_WARNING);
        // Changing the level prints a sample error and a sample warning at the new level.
        assertEquals("JAV LOGGER : ** ERROR ** setTraceLevel: (sample) test error\n"
                     + "JAV LOGGER : ** WARN  ** setTraceLevel: (sample) test warning\n", taken());
        logger.trace("t");
        logger.warning("w");
        notifier.printInfoMessage("i");
        assertEquals("JAV m : ** WARN  ** w\nJAV m : INFO        i\n", taken());
        try {
            // MESSAGE_ERROR is not an accepted trace level.
            Logger.setTraceLevel(Logger.TRACE_TYPE_MESSAGE_ERROR);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void eachExceptionMessageIsPrintedOnce() {
        ToolkitException exception = new ToolkitException("A", new RuntimeException("B", new ToolkitException("C")));
        notifier.printErrorMessage("top", exception);
        notifier.printErrorMessage("again", exception);
        // The chain is printed innermost first: C, then A, while the RuntimeException B is
        // skipped. On the second call both messages are already marked as printed, so only "again"
        // appears.
        assertEquals("C\nA\ntop\n\nagain\n\n", taken());
        assertEquals(2, logger.getErrorCount());
    }

    @Test
    public void messagesFromSeveralResources() {
        // With no resource added, getMessage() returns null rather than throwing.
        assertNull(notifier.getMessage("greet"));
        ClassLoader loader = LoggerTest.class.getClassLoader();
        notifier.addResource("msgs", loader);
        notifier.addResource("more", loader);
        // Adding "msgs" a second time does not print its messages twice.
        notifier.addResource("msgs", loader);
        notifier.printInfo("greet", "Bob");
        notifier.printInfo("other");
        notifier.printInfoLineSet("set", new Object[] {"2"});
        notifier.printVerbose("other");
        notifier.setVerboseMode(true);
        // Verbose messages are shown only after verbose mode is turned on.
        notifier.printVerbose("other");
        assertEquals("Hello Bob\nOther\none\ntwo 2\n\nOther\n", taken());
        try {
            // An unknown key makes the print call throw MissingResourceException.
            notifier.printInfo("none");
            fail();
        } catch (MissingResourceException e) {
        }
    }
}
