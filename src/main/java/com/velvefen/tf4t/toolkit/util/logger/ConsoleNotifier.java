/*
 * Implements Notifier by routing text to a Logger: info, warning and error go to the Logger's
 * message levels, and verbose text goes to info only in verbose mode, otherwise to trace.
 * Localized text comes from a chain of ResourceElement bundles, newest first, which getMessage
 * walks. The keyed print overloads fetch the text, format it with MessageFormat when arguments are
 * given, and then print it. A key lookup can only succeed after addResource has run, and
 * changeLocal reloads every bundle for the current default Locale.
 */
package com.velvefen.tf4t.toolkit.util.logger;

import com.velvefen.tf4t.toolkit.util.ToolkitException;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * Default implementation of Notifier using a Logger. 
 */

public class ConsoleNotifier
implements Notifier
{
    //
    // Attributes
    //

    private Logger logger;

    /**
     * Head of the bundle chain; null until the first addResource, and each new element goes in
     * front of the old head.
     */
    private ResourceElement resourceList;

    /**
     * Read only by printVerboseMessage; false by default, so verbose text goes to trace.
     */
    protected boolean verboseModeActive = false;

    //
    // Public operations
    //

    //
    // Constructor

    /**
     * Builds a ConsoleNotifier.
     * @param  logger  the Logger
     */
    public ConsoleNotifier(Logger logger)
    {
        this.resourceList = null;
        this.logger = logger;
    }


    //
    // Console mode management

    /**
     * Changes the verbose mode active state.
     * @param  active  the verbose mode active state
     * @see Notifier#setVerboseMode(boolean)
     */
    public void setVerboseMode(boolean active)
    {
        verboseModeActive = active;
    }

    public void printInfoMessage(String message)
    {
        logger.messageInfo(message);
    }

    public void printVerboseMessage(String message)
    {
        // With verbose mode off, StandardLogger shows trace text only when its trace level is
        // TRACE_TYPE_TRACE (0).
        if (verboseModeActive)
            logger.messageInfo(message);
        else
            logger.trace(message);
    }

    public void printWarningMessage(String message)
    {
        logger.messageWarning(message);
    }

    public void printErrorMessage(String message)
    {
        logger.messageError(message);
    }

    /**
     * The Logger prints the unprinted ToolkitException messages of the cause chain, innermost
     * first, then this message, and marks them printed so a later call won't repeat them; the
     * error count rises once.
     */
    public void printErrorMessage(String message,
                                  ToolkitException exception)
    {
        logger.messageError(message, exception);
    }

    
    public void addResource(String resourceName,
                            ClassLoader loader)
    throws MissingResourceException
    {
        // The same name with an equal loader counts as already loaded, so the call returns without
        // reloading or reordering.
        ResourceElement next = resourceList;
        while (next != null)
        {
            if (next.isEquals(resourceName, loader))
                return;

            next = next.getNext();
        }
        
        // The bundle is loaded before linking, so if it throws MissingResourceException the chain
        // is left unchanged.
        resourceList = new ResourceElement(resourceName,
                                           loader,
                                           resourceList);
    }

    public void changeLocal()
    throws MissingResourceException
    {
        // Reloads in chain order, newest first; if one bundle throws, the ones before it already
        // use the new locale and the rest keep the old one.
        ResourceElement next = resourceList;
        while (next != null)
        {
            next.reload();
            next = next.getNext();
        }
    }
    
        

    //
    // Message retrieving

    public String getMessage(String key)
    {
        // Searched newest first; a bundle without the key passes on to the older ones, and the
        // oldest one's MissingResourceException is thrown. Returns null when no resource has been
        // added.
        ResourceElement next = resourceList;
        while (next != null)
        {
            try
            {
                return next.getMessage(key);
            }
            catch (MissingResourceException exception)
            {
                next = next.getNext();
                if (next == null)
                    throw exception;
            }
        }

        return null;
    }

    public String getMessage(String key,
                             Object[] args)
    {
        String message = getMessage(key);

        // Example: the pattern "Found {0} files" with args {3} gives "Found 3 files"; quotes and
        // braces in the text follow MessageFormat rules.
        return MessageFormat.format(message, args);
    }


    //
    // Compound operations of message retrieving and printing

    public void printInfo(String key)
    {
        // A missing key throws MissingResourceException from getMessage before anything is
        // printed.
        printInfoMessage(getMessage(key));
    }

    public void printInfo(String key, Object[] args)
    {
        printInfoMessage(getMessage(key, args));
    }

    public void printInfo(String key, Object arg)
    {
        // Wraps the single argument in a one-element array, so the text refers to it as {0}.
        printInfo(key, new Object[] {arg});
    }


    public void printVerbose(String key)
    {
        printVerboseMessage(getMessage(key));
    }

    public void printVerbose(String key, Object[] args)
    {
        printVerboseMessage(getMessage(key, args));
    }

    public void printVerbose(String key, Object arg)
    {
        printVerbose(key, new Object[] {arg});
    }


    public void printWarning(String key)
    {
        printWarningMessage(getMessage(key));
    }

    public void printWarning(String key, Object[] args)
    {
        printWarningMessage(getMessage(key, args));
    }

    public void printWarning(String key, Object arg)
    {
        printWarning(key, new Object[] {arg});
    }


    public void printError(String key)
    {
        printErrorMessage(getMessage(key));
    }

    public void printError(String key, Object[] args)
    {
        printErrorMessage(getMessage(key, args));
    }

    public void printError(String key, Object arg)
    {
        printError(key, new Object[] {arg});
    }


    public void printInfoLineSet(String base)
    {
        // Collects base.0, base.1 and so on until the first missing key, then prints them all as
        // one info message. Example: with help.0 and help.1 defined, two lines each ending in '\n'
        // are printed. If base.0 is missing, an empty string is printed.
        StringBuffer buffer = new StringBuffer();
        int num = 0;

        try
        {
            while (true)
            {
                // The post-increment makes the first key end in ".0".
                String key = base + "." + num++;

                buffer.append(getMessage(key));
                buffer.append('\n');
            }
        }
        catch (MissingResourceException exception)
        {
            /* then the property cannot be found: just break the loop */
        }

        printInfoMessage(buffer.toString());
    }

    public void printInfoLineSet(String base, Object[] args)
    {
        // Same loop as above, but every line is formatted with the same args array.
        StringBuffer buffer = new StringBuffer();
        int num = 0;

        try
        {
            while (true)
            {
                String key = base + "." + num++;

                buffer.append(getMessage(key, args));
                buffer.append('\n');
            }
        }
        catch (MissingResourceException exception)
        {
            /* then the property cannot be found: just break the loop */
        }

        printInfoMessage(buffer.toString());
    }
}
