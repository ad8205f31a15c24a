package com.velvefen.tf4t.toolkit.util.file;

import com.velvefen.tf4t.toolkit.util.ToolkitException;
import com.velvefen.tf4t.toolkit.util.logger.Logger;
import com.velvefen.tf4t.toolkit.util.logger.Notifier;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class FileSet.
 * <p>
 * Set of files.
 */
public final class FileSet {
    /** Internal - State of the set. */
    private boolean isResolved;

    /** Internal - List of file elements, indexed by root directory. */
    private HashMap/* <File, FileElement> */fileElementList;

    /** Only files can be set. */
    public static final int TYPE_FILE = 0;

    /** Only directory can be set. */
    public static final int TYPE_DIR = 1;

    /** File and directory can be set. */
    public static final int TYPE_FILE_OR_DIR = 2;

    /** Files and directories with wildcards. */
    public static final int EXISTING_WITH_WILDCARDS = 0;

    /** Only existing files and directories (simple case, without wildcards). */
    public static final int EXISTING = 1;

    /** Files and directories are not checked. */
    public static final int NOT_EXISTING = 2;

    // Options specified in the constructor
    /** Type of the set. */
    private int fileType;

    /** Check flag. */
    private int checkFlag;

    /** Default exclusion activated or not (default is true). */
    private boolean defaultExclusion;

    // Internal objects
    /** Internal - Logger. */
    private Logger logger;

    /** Internal - Notifier. */
    private Notifier notifier;

    // ///////////////////////////////////////////////////////////////////////
    // Management

    /**
     * Constructor.
     * 
     * @param type
     *                    file type
     * @param checkFlag
     *                    check flag
     * @param log
     *                    logger
     * @param notif
     *                    notifier
     */
    public FileSet(int type, int checkFlag, Logger log, Notifier notif) {
        // The NOT_EXISTING branch of FileElement.resolve can only tag an entry as file or
        // directory, so this combination is refused. Other values are not checked here.
        if ((checkFlag == NOT_EXISTING) && (type == TYPE_FILE_OR_DIR)) {
            throw new IllegalArgumentException(
                    "Cannot mix NOT_EXISTING with TYPE_FILE_OR_DIR");
        }
        isResolved = false;
        fileElementList = new HashMap/* <File, FileElement> */();

        // type and checkFlag both use the values 0 to 2, so swapped arguments are not detected.
        this.fileType = type;
        this.checkFlag = checkFlag;
        // Default exclusion starts on. setDefaultExclusion only has an effect if called before
        // resolve.
        this.defaultExclusion = true;

        this.logger = log;
        this.notifier = notif;
    }

    /**
     * Should we exclude default elements (like .svn, system volume, ...)?
     * 
     * @param exclusion
     *                    exclude those files or not
     */
    public void setDefaultExclusion(boolean exclusion) {
        this.defaultExclusion = exclusion;
    }

    /**
     * Exclude an element from a file set. <br>
     * The element can be a directory or a file, and can use the wildcard '*'.
     * <p>
     * This method cannot be called once 'resolve' was called.
     * 
     * @param descriptor
     *                     descriptor to exclude
     * @throws ToolkitException
     *                     Root path invalid
     */
    public void exclude(String descriptor) throws ToolkitException {
        if (isResolved) {
            throw new IllegalStateException(
                    "FileSet.exclude: the file set is resolved");
        }
        // Exclusions are accepted only for EXISTING_WITH_WILDCARDS.
        if (checkFlag != FileSet.EXISTING_WITH_WILDCARDS) {
            throw new IllegalArgumentException(
                    "FileSet.exclude: cannot exclude elements in this file set");
        }

        // Normalizing first removes the trailing separator that extractRootDirectory expects to be
        // absent.
        descriptor = FileElement.normalizePath(descriptor);

        // The root must exist as a directory even for NOT_EXISTING sets, otherwise a
        // ToolkitException is thrown.
        File root = FileElement.extractRootDirectory(descriptor, logger);
        FileElement element = getFileElement(root);

        String path = FileElement.extractPath(descriptor);
        element.exclude(path);
    }

    /**
     * Add the list of a file set.
     * 
     * @param otherSet
     *                    the other set
     * @throws ToolkitException
     *                     Root path invalid
     */
    public void add(FileSet otherSet) throws ToolkitException {
        if (!isResolved) {
            throw new IllegalStateException(
                    "FileSet.add: the file set is not resolved");
        }
        if (!otherSet.isResolved) {
            throw new IllegalStateException(
                    "FileSet.add: the other file set is not resolved");
        }
        // Both sets must be resolved and share type and flag. The other set's roots are reused as
        // keys here.
        if ((fileType != otherSet.fileType)
                || (checkFlag != otherSet.checkFlag)) {
            throw new IllegalStateException(
                    "FileSet.add: the other file set is not compatible");
        }

        Object[] otherKeys = otherSet.fileElementList.keySet().toArray();
        for (int i = 0; i < otherKeys.length; i++) {
            FileElement element = (FileElement) otherSet.fileElementList
                    .get(otherKeys[i]);
            File root = element.getRoot();
            FileElement myElement = getFileElement(root);
            if (myElement == null) {
                myElement = new FileElement(root, logger, notifier);
                fileElementList.put(root, myElement);
            }
            // ArrayList.addAll appends, so an entry present in both sets appears twice.
            myElement.fileList.addAll(element.fileList);
        }
    }

    /**
     * Add an element to a file set. The element can be a directory or a file,
     * and can use the special wildcard types '*', '?' and '**'.
     * <p>
     * This method cannot be called once 'resolve' was called.
     * 
     * @param descriptor
     *                     descriptor to add
     * @throws ToolkitException
     *                     Root path invalid
     */
    public void add(String descriptor) throws ToolkitException {
        if (isResolved) {
            throw new IllegalStateException(
                    "FileSet.add: the file set is resolved");
        }

        descriptor = FileElement.normalizePath(descriptor);

        File root = FileElement.extractRootDirectory(descriptor, logger);
        FileElement element = getFileElement(root);

        String path = FileElement.extractPath(descriptor);
        element.add(path);
    }

    /**
     * Internal - Find the file element corresponding to the given root
     * directory, creating it if needed.
     * 
     * @param root
     *                     root directory
     * @return file element corresponding to root, never null.
     */
    private FileElement getFileElement(File root) {
        FileElement element = (FileElement) fileElementList.get(root);
        if (element == null) {
            element = new FileElement(root, logger, notifier);
            fileElementList.put(root, element);
        }
        return element;
    }

    /**
     * Resolve the file set elements.
     * <p>
     * This method takes all wildcards '*', '?', and '**' into account, all
     * single files and directories. The interpretation depends on the file
     * type, check flag, and also default exclusion.
     * 
     * @throws ToolkitException
     *                     Invalid wildcards
     */
    public void resolve() throws ToolkitException {
        if (isResolved) {
            return;
        }

        // If an element fails, isResolved stays false. Elements resolved earlier keep their
        // fileList and return at once on a retry.
        Object[] keys = fileElementList.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            FileElement element = (FileElement) fileElementList.get(keys[i]);
            try {
                element.resolve(fileType, checkFlag, defaultExclusion);
            } catch (ToolkitException e) {
                logger.error(e);
                throw e;
            }
        }
        isResolved = true;
    }

    /**
     * Delete all the resolved files.
     */
    public void delete() {
        if (!isResolved) {
            throw new IllegalStateException(
                    "FileSet.getIterator: the file set is not resolved");
        }

        // The order across roots follows HashMap iteration.
        Iterator it = fileElementList.values().iterator();
        while (it.hasNext()) {
            FileElement elt = (FileElement) it.next();
            elt.delete();
        }
    }

    /**
     * Check if the file set is empty.
     * 
     * @return 'true' if the file set is empty
     */
    public boolean isEmpty() {
        if (!isResolved) {
            throw new IllegalStateException(
                    "FileSet.getIterator: the file set is not resolved");
        }

        Iterator it = fileElementList.values().iterator();
        while (it.hasNext()) {
            FileElement elt = (FileElement) it.next();
            // A single element with at least one entry makes the set non-empty.
            if (elt.getFileNumber() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get an iterator. <br>
     * The iterator will return 'FileEx' objects. <br>
     * Note that a wildcard is not always sufficient to not get an element:
     * Files used for comparison may not exist.
     * <p>
     * 'resolve' must have been called before this method.
     * 
     * @return iterator
     */
    public Iterator getIterator() {
        if (!isResolved) {
            throw new IllegalStateException(
                    "FileSet.getIterator: the file set is not resolved");
        }

        // The iterator builds a new FileEx on each call to next.
        return new FileSetIterator(fileElementList.values().iterator());
    }
}
