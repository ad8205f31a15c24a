package com.velvefen.tf4t.toolkit.util.logger;

import com.velvefen.tf4t.toolkit.util.ToolkitException;

import java.util.MissingResourceException;

/**
 * Message keys are looked up in the resources registered with addResource. Each printX(key) call
 * is getMessage followed by the matching printXMessage, and the single-argument overloads wrap the
 * argument in a one-element array.
 */
public interface Notifier {

    /**
     * Changes the default internationalization for displaying resources.
     * This operation will reload all internationalized resources.
     * @throws  MissingResourceException if resources are not found
     */
    public void changeLocal()
    throws MissingResourceException;

    /**
     * Addes the resource texts.
     * @param  resourceName  the resource name
     * @param  loader        a ClassLoader in which resources are loaded
     * @throws  MissingResourceException if resources cannot be loaded
     */
    public void addResource(String resourceName, ClassLoader loader)
    throws MissingResourceException;

    /**
     * Prints an info message.
     * @param  message  the message
     * @see #setVerboseMode
     * @see #printInfo(String)
     */
    public void printInfoMessage(String message);
    
    /**
     * Prints a verbose message.
     * @param  message  the message
     */
    public void printVerboseMessage(String message);
    
    /**
     * Prints a warning message.
     * @param  message  the message
     * @see #printWarning(String)
     */
    public void printWarningMessage(String message);
    
    /**
     * Prints an error message.
     * @param  message  the message
     * @see #printError(String)
     */
    public void printErrorMessage(String message);
    
    /**
     * Prints an error message with a ToolkitException.
     * @param  message  the message to print after the exception messages
     * @param  exception  the exception
     */
    public void printErrorMessage(String message, ToolkitException exception);
    
    /**
     * Gets the local message for the specified key.
     * No message is sent to any standard stream by this operation.
     * @param  key  the message key
     * @return  the message
     */
    public String getMessage(String key);
    
    /**
     * Gets the local message for the specified key and with the specified arguments.
     * The message is cooked with formatting handling.
     * No message is sent to any standard stream by this operation.
     * @param  key  the message key
     * @return  the message
     */
    public String getMessage(String key, Object[] args);

    /**
     * Changes the verbose modeactive state.
     * @param  active  the verbose mode active state
     */
    public void setVerboseMode(boolean active);
    
    /**
     * Retrieves and prints an info message corresponding to the specified key.
     * @param  key  the requested message key
     * @see #getMessage(String)
     * @see #printInfoMessage(String)
     */
    public void printInfo(String key);
    
    /**
     * Retrieves and prints an info message corresponding to the specified key.
     * @param  key  the requested message key
     * @param  args  the arguments of the message
     * @see #getMessage(String,Object[])
     * @see #printInfoMessage(String)
     */
    public void printInfo(String key, Object[] args);
    
    /**
     * Retrieves and prints an info message corresponding to the specified key.
     * @param  key  the requested message key
     * @param  arg  the single argument of the message
     * @see #printInfo(String,Object[])
     */
    public void printInfo(String key, Object arg);
    
    /**
     * Retrieves and prints a verbose message corresponding to the specified key.
     * @param  key  the requested message key
     * @see #getMessage(String)
     * @see #printVerboseMessage(String)
     */
    public void printVerbose(String key);
    
    /**
     * Retrieves and prints a verbose message corresponding to the specified key.
     * @param  key  the requested message key
     * @param  args  the arguments of the message
     * @see #getMessage(String,Object[])
     * @see #printVerboseMessage(String)
     */
    public void printVerbose(String key, Object[] args);
    
    /**
     * Retrieves and prints a verbose message corresponding to the specified key.
     * @param  key  the requested message key
     * @param  arg   the single argument of the message
     * @see #printVerbose(String,Object[])
     */
    public void printVerbose(String key, Object arg);
    
    /**
     * Retrieves and prints a warning message corresponding to the specified key.
     * @param  key  the requested message key
     * @see #getMessage(String)
     * @see #printWarningMessage(String)
     */
    public void printWarning(String key);
    
    /**
     * Retrieves and prints a warning message corresponding to the specified key.
     * @param  key  the requested message key
     * @param  args  the arguments of the message
     * @see #getMessage(String,Object[])
     * @see #printWarningMessage(String)
     */
    public void printWarning(String key, Object[] args);
    
    /**
     * Retrieves and prints a warning message corresponding to the specified key.
     * @param  key  the requested message key
     * @param  arg  the single argument of the message
     * @see #printWarning(String,Object[])
     */
    public void printWarning(String key, Object arg);
    
    /**
     * Retrieves and prints an error message corresponding to the specified key.
     * @param  key  the requested message key
     * @see #getMessage(String)
     * @see #printErrorMessage(String)
     */
    public void printError(String key);
    
    /**
     * Retrieves and prints an error message corresponding to the specified key.
     * @param  key  the requested message key
     * @param  args  the arguments of the message
     * @see #getMessage(String,Object[])
     * @see #printErrorMessage(String)
     */
    public void printError(String key, Object[] args);
    
    /**
     * Retrieves and prints an error message corresponding to the specified key.
     * @param  key  the requested message key
     * @param  arg  the single argument of the message
     * @see #printError(String,Object[])
     */
    public void printError(String key, Object arg);
    
    /**
     * Retrieves and prints info messages corresponding to the specified set of keys.
     * The keys are the argument plus <code>".num"</code> where "num" is an increasing
     * numerical value starting at <code>0</code>.
     * The set is terminated when an unknown key is encountered.
     * @param  key  the requested message key (set prefix)
     */
    public void printInfoLineSet(String key);
    
    /**
     * Retrieves and prints a set info messages corresponding to the specified set of keys.
     * The keys are the argument plus <code>".num"</code> where "num" is an increasing
     * numerical value starting at <code>0</code>.
     * The set is terminated when an unknown key is encountered.
     * @param  key  the requested message key (set prefix)
     * @param  args  the arguments of the message
     */
    public void printInfoLineSet(String key, Object[] args);
    
}
