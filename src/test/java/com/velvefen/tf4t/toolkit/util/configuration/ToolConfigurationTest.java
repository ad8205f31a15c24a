/*
 * Registers parameters on a fresh configuration and checks which registrations are refused. It
 * then checks what validate() does with defaults and occurrence counts: it fills in defaults,
 * reports too many values with a code and reports a missing parameter with a message.
 */
package com.velvefen.tf4t.toolkit.util.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvefen.tf4t.toolkit.util.logger.ConsoleNotifier;
import com.velvefen.tf4t.toolkit.util.logger.Logger;

import org.junit.Test;

public class ToolConfigurationTest {
    private static ToolConfiguration newConfiguration() {
        Logger logger = new Logger("test");
        // The empty anonymous body makes a new configuration with its own logger for each test.
        return new ToolConfiguration(logger, new ConsoleNotifier(logger)) {};
    }

    @Test
    public void clashingNamesAndASecondNamelessParameterAreRefused() {
        ToolConfiguration config = newConfiguration();
        new DefineParameter("v", "verbose", "d", true, config);
        new StringParameter("<a>", "d", true, config);
        try {
            // The alternate name "v" clashes with the name already taken by the flag above, so
            // registration throws.
            new StringParameter("x", "v", 0, 1, null, "<v>", "d", true, config);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            // A second nameless ("<...>") parameter is refused because "<a>" is already
            // registered.
            new StringParameter("<b>", "d", true, config);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            // A minimum of 2 above a maximum of 1 is refused at construction.
            new StringParameter("m", null, 2, 1, null, "<v>", "d", true, config);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void defaultsAndOccurrenceLimits() throws Exception {
        ToolConfiguration config = newConfiguration();
        StringParameter withDefault = new StringParameter("p", null, 0, 1, "dflt", "<v>", "d", true, config);
        DefineParameter flag = new DefineParameter("f", null, "d", true, config);
        // Adding a value with no argument marks the flag as present, and its toString() then gives
        // "yes".
        flag.addValue();
        assertTrue(flag.isPresent());
        config.validate();
        // The default is only seen after validate(), which fills it in for a parameter that got no
        // value.
        assertEquals("dflt", withDefault.getSingleValue());
        assertEquals("yes", flag.toString());

        config = newConfiguration();
        StringParameter single = new StringParameter("s", null, 0, 1, null, "<v>", "d", true, config);
        // Two values in one call exceed the maximum of 1, so validate() reports
        // MULTIPLE_OCCURENCES.
        single.addValue(new String[] {"a", "b"});
        try {
            config.validate();
            fail();
        } catch (ToolConfigurationException e) {
            assertEquals(ToolConfigurationException.MULTIPLE_OCCURENCES, e.getCode());
        }

        // A default alone does not satisfy a minimum above 0.
        config = newConfiguration();
        new StringParameter("m", null, 1, 1, "dflt", "<v>", "d", true, config);
        try {
            config.validate();
            fail();
        } catch (ToolConfigurationException e) {
            assertEquals("The parameter \"m\" is missing in the command line", e.getMessage());
        }
        assertFalse(new DefineParameter("g", null, "d", true, newConfiguration()).isPresent());
    }
}
