package com.velvefen.tf4t.toolkit.util.version;

import com.velvefen.tf4t.toolkit.util.logger.Notifier;

/**
 * Version and license utility program.
 */
public class ModuleInfoUtil {
    /**
     * Checks the license.
     */
    public static void checkLicense(Notifier info) {
        /* nothing inside, for license management */
        return;
    }
    
    /**
     * Prints the license.
     */
    public static void printLicense(Notifier info) {
        StringBuffer buffer = new StringBuffer();

        buffer.append("Binary to C Header File Converter");
        buffer.append('\n');
        // The title appears again here, so the banner shows it twice: once alone, once with
        // version and build.
        buffer.append("Binary to C Header File Converter - Version 0.6.0.0 (Build trunk/NOT_FOR_DELIVERY)\nTF4T - INTERNAL SDK - Version 0.6.0.0\nCopyright (c) 2002-2006 Acme Systems Ltd., All rights reserved.\nLicensed by Acme Systems Ltd.\n");

        // The whole banner goes out as one info message ending in a newline.
        info.printInfoMessage(buffer.toString());
    }

    /**
     * Compilation variant Levels
     */
    public static String getVariant() {
    	return "debug";
    }
    
    /**
     * Module File Name
     */
    public static String getFileName() {
    	return "bin2src.exe";
    }
}
