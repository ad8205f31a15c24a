/*
 * File filter that accepts a node only when FileElement.checkNodeType passes for the stored
 * fileType and its name, without the directory part, matches the wildcard pattern through
 * FileEx.checkWildcards.
 */
package com.velvefen.tf4t.toolkit.util.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Check filename by using wildcards.
 */
final class WildcardFilter implements FileFilter {
    private String filter;
    private int fileType;

    WildcardFilter(String filter, int fileType) {
        this.filter = filter;
        this.fileType = fileType;
    }

    static boolean containWildcard(String path) {
        return (path.indexOf('*') != -1) || (path.indexOf('?') != -1);
    }

    public boolean accept(File node) {
        if(!FileElement.checkNodeType(node, fileType))
            return false;
        return FileEx.checkWildcards(node.getName(), filter);
    }
}
