package com.velvefen.tf4t.toolkit.util.file;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Class FileSetIterator.
 * <p>
 * Iterator for the FileSet class.
 */
class FileSetIterator implements Iterator {
    /** Internal - List of elements. */
    private Iterator/* <FileElement> */fileElements;

    /** Internal - Current element. */
    private FileElement currentElement;

    /** Internal - Current index in the element. */
    private int currentIndex;

    // ///////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     * 
     * @param filesetList
     *                    list of file set elements
     */
    public FileSetIterator(Iterator filesetList) {
        this.fileElements = filesetList;
        // The first element is taken even if empty, and hasNext and next skip it later. With no
        // elements, currentElement is null from the start.
        if (fileElements.hasNext()) {
            currentElement = (FileElement) filesetList.next();
        } else {
            currentElement = null;
        }
        currentIndex = 0;
    }

    /**
     * (Method inherited from Iterator) Not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * (Method inherited from Iterator) Check next and go.
     * 
     * @return true if the next element has been reached
     */
    public boolean hasNext() {
        FileElement elt = currentElement;
        // Check if end of list
        if (elt == null) {
            // Once exhausted, both fields are null and every later call returns false at once.
            fileElements = null;
            return false;
        }

        // Check if in the middle of an element
        if (currentIndex >= elt.getFileNumber()) {
            // Try to go to the next element
            Iterator filesetList = fileElements;
            // Skips empty elements. The new element's index starts at 0, so next returns its first
            // file.
            while (filesetList.hasNext()) {
                elt = (FileElement) filesetList.next();
                if (elt.getFileNumber() != 0) {
                    currentElement = elt;
                    currentIndex = 0;
                    // the next element will be returned by next
                    return true;
                }
            }
            // End of list
            fileElements = null;
            currentElement = null;
            return false;
        }

        // There is something to return
        return true;
    }

    /**
     * (Method inherited from Iterator) Get the next value.
     * 
     * @return FileEx
     */
    public Object next() {
        FileElement elt = currentElement;
        // Check if end of list
        if (elt == null) {
            fileElements = null;
            throw new NoSuchElementException();
        }

        // Check if in the middle of an element
        int index = currentIndex;
        // next advances by itself, so it works without a preceding hasNext. It returns file 0 and
        // sets the index to 1.
        if (index >= elt.getFileNumber()) {
            // Try to go to the next element
            Iterator filesetList = fileElements;
            while (filesetList.hasNext()) {
                elt = (FileElement) filesetList.next();
                if (elt.getFileNumber() != 0) {
                    currentElement = elt;
                    currentIndex = 1;
                    return elt.getFile(0);
                }
            }
            // End of list
            fileElements = null;
            currentElement = null;
            throw new NoSuchElementException();
        }

        // There is something to return
        currentIndex += 1;
        // The index is incremented before the read, so the following call moves on to the next
        // file.
        return elt.getFile(index);
    }
}
