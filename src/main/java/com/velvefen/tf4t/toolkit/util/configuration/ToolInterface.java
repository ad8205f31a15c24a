package com.velvefen.tf4t.toolkit.util.configuration;

import com.velvefen.tf4t.toolkit.util.logger.Logger;
import com.velvefen.tf4t.toolkit.util.logger.Notifier;

/* ************************************************************************** */

/**
 * The interface that all should be implemented by all the tool wanting to use
 * the command line parsing facility.
 */
public interface ToolInterface {

    /* ********************************************************************** */

    /**
     * Create the configuration for the tool. The method does not have to
     * initialize the parsing, only to describe the way the parser should work.
     * 
     * @return a non-null configuration
     */
    ToolConfiguration getConfiguration(Logger toolLogger, Notifier toolNotifier);

    /* ********************************************************************** */

    /**
     * Run the tool after the parsing of the command line.
     */
    void execute(ToolConfiguration configuration);

    /* ********************************************************************** */
};

/* ************************************************************************** */
