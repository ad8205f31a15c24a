package com.velvefen.tf4t.toolkit.util;

/* ************************************************************************** */

/**
 * The checked exception of the toolkit. It remembers whether its message has
 * been printed, so that Logger prints each message of a cause chain once.
 */
public class ToolkitException extends Exception {

    /* ********************************************************************** */

    private static final long serialVersionUID = 3650211934870281945L;

    /**
     * Set by setPrinted() once the message has been printed.
     */
    private boolean printed = false;

    /* ********************************************************************** */

    public ToolkitException() {
    }

    /* ********************************************************************** */

    public ToolkitException(String message) {
        super(message);
    }

    /* ********************************************************************** */

    public ToolkitException(String message, Throwable cause) {
        super(message, cause);
    }

    /* ********************************************************************** */

    public ToolkitException(Throwable cause) {
        super(cause);
    }

    /* ********************************************************************** */

    public boolean isPrinted() {
        return this.printed;
    }

    /* ********************************************************************** */

    public void setPrinted() {
        this.printed = true;
    }

    /* ********************************************************************** */

};

/* ************************************************************************** */
