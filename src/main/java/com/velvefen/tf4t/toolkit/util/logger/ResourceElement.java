/*
 * One link of a singly linked list of ResourceBundles. Each link keeps its name and ClassLoader so
 * it can be reloaded for the current default Locale. An absent key throws
 * MissingResourceException, which ConsoleNotifier uses to fall through to the next link.
 */
package com.velvefen.tf4t.toolkit.util.logger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class ResourceElement
{

    //
    // Attributes
    //

    private ClassLoader loader;

    private String name;
    
    private ResourceBundle resources;
    
    /**
     * Set only by the constructor; new elements are added only in front of existing ones.
     */
    private ResourceElement next;
    

    public ResourceElement(String name,
                           ClassLoader loader,
                           ResourceElement next)
    throws MissingResourceException
    {
        this.name = name;
        this.loader =  loader;
        this.next = next;

        Locale locale = Locale.getDefault();
        this.resources = 
            ResourceBundle.getBundle(name, locale, loader);
    }

    public boolean isEquals(String otherName,
                            ClassLoader otherLoader)
    {
        // Matches only when both the name and the loader are equal.
        if (this.name.equals(otherName) &&
            this.loader.equals(otherLoader))
            return true;

        else
            return false;
            
    }

    public void reload()
    throws MissingResourceException
    {
        Locale locale = Locale.getDefault();
        this.resources = 
            ResourceBundle.getBundle(name, locale, loader);
    }

    public ResourceElement getNext()
    {
        return this.next;
    }

    public String getMessage(String key)
    {
        return resources.getString(key);
    }
}
