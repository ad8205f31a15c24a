package com.velvefen.tf4t.toolkit.util.file;

import com.velvefen.tf4t.toolkit.util.ToolkitException;
import com.velvefen.tf4t.toolkit.util.logger.Logger;
import com.velvefen.tf4t.toolkit.util.logger.Notifier;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Internal class, an element of the file set (corresponding to a root
 * directory).
 */
final class FileElement {
	/** Internal - Root directory. */
	private File root;

	/** Internal - Logger. */
	private Logger logger;

	/** Internal - Notifier. */
	private Notifier notifier;

	/**
	 * Internal - List of accepted files (type: string), empty until filled in
	 * 'resolve' (relative path).
	 */
	ArrayList fileList = new ArrayList();

	/**
	 * Internal - List of accepted files (type: string), not reduced
	 * (relative path).
	 */
	private ArrayList addList = null;

	/** Internal - List of excluded files (type: string) (relative path). */
	private ArrayList excludeList = null;

	/** The currently known local root path (to speed-up). */
	private static File localRoot;

	/** The hidden files "SVN". */
	private static final String STRING_SVN = ".svn";

	/** The hidden files under Windows. */
	private static final String STRING_WIN_SYS = "System Volume Information";
	private static final String STRING_WIN_RECYCLER = "RECYCLER";

	/** Wildcards. */
	private static final String WILDCARD_ANY_DIR = FileEx.WILDCARD_ANY_CHARS
			+ "" + FileEx.WILDCARD_ANY_CHARS;

	/** The separator between the root and the rest of the path. */
	private static final char ROOT_SEPARATOR = '|';

	/** The separator between directory and file in a path. */
	private static final char PATH_SEPARATOR = '/';

	/**
	 * Internal - Normalize a path. The return path will use '/' as separator
	 * and will not begin nor finish by '/'.
	 * 
	 * @param path
	 *                     path
	 * @return normalized path
	 */
	static String normalizePath(String path) {
		// Backslashes become '/' before trimming, so "\c:\dir\" and "/c:/dir/" normalize to the
		// same "c:/dir".
		path = path.replace('\\', PATH_SEPARATOR).trim();
		if (path.length() >= 1) {
			// A leading '/' is dropped only when a drive colon comes before the root separator.
			// "/c:/dir/a" becomes "c:/dir/a", while "/usr/a" keeps its slash and so keeps an
			// absolute root.
			if (path.charAt(0) == PATH_SEPARATOR) {
				// If there is a root path, then there must be a ':' at first
				String subpath = path.substring(1);
				int separatorPos = getSeparatorPos(subpath);
				if (separatorPos >= 0) {
					int columnPos = subpath.indexOf(':');
					if (columnPos >= 0 && columnPos < separatorPos) {
						path = subpath;
					}
				}
			}
		}
		if (path.length() >= 1) {
			// Only one trailing '/' is removed, so "a//" becomes "a/". An empty input is returned
			// empty.
			if (path.charAt(path.length() - 1) == PATH_SEPARATOR) {
				path = path.substring(0, path.length() - 1);
			}
		}
		return path;
	}

	/**
	 * Internal - Get the root position.
	 * 
	 * @param path
	 *                     path
	 * @return position of the root directory or -1
	 */
	private static int getSeparatorPos(String path) {
		char[] buffer = path.toCharArray();
		int pos = buffer.length;
		int lastPos = -1;
		while (pos != 0) {
			char check = buffer[--pos];
			if (check == ROOT_SEPARATOR) {
				return pos;
			}
			if (check == PATH_SEPARATOR) {
				lastPos = pos;
				continue;
			}
			if (check == FileEx.WILDCARD_ANY_CHARS
					|| check == FileEx.WILDCARD_ANY_CHAR) {
				if (lastPos != -1) {
					lastPos = -1;
				}
			}
		}
		return lastPos;
	}

	/**
	 * Internal - Extract the root path. The path is supposed NOT to finish by a
	 * separator.
	 * 
	 * @param descriptor
	 *                    the required path (with wildcards)
	 * @param log
	 *                    the logger
	 * @return the root directory
	 * @throws ToolkitException
	 *                     root cannot be found
	 */
	static File extractRootDirectory(String descriptor, Logger log)
			throws ToolkitException {
		if (descriptor == null) {
			throw new IllegalArgumentException(
					"FileSet.extractRootPath: descriptor is null");
		}
		File root;
		int separatorPos = getSeparatorPos(descriptor);
		// With no usable separator the root is the working directory. Its canonical form is
		// computed once and then shared by every later call through the static field.
		if (separatorPos == -1) {
			root = FileElement.localRoot;
			if (root == null) {
				try {
					root = new File(".").getCanonicalFile();
				} catch (IOException e) {
					ToolkitException exp = new ToolkitException(
							"Internal error", e);
					log.error(exp);
					throw exp;
				}
				FileElement.localRoot = root;
			}
		} else {
			String rootPath;
			// A separator at 0 means an absolute path such as "/usr/a", so the root is "/" itself
			// rather than an empty string.
			if (separatorPos == 0) {
				rootPath = descriptor.substring(0, 1);
			} else {
				rootPath = descriptor.substring(0, separatorPos);
			}
			if (rootPath.endsWith(":")) {
				// Add a separator after a drive letter,
				// otherwise the path is taken as relative
				rootPath = rootPath + '/';
			}
			root = new File(rootPath);
			try {
				// Canonical roots turn equivalent spellings into equal File keys, so FileSet
				// groups those descriptors under one element.
				root = root.getCanonicalFile();
			} catch (IOException e) {
				ToolkitException exp = new ToolkitException(
						"Cannot extract canonical path from \"" + rootPath
								+ '"', e);
				log.error(exp);
				throw exp;
			}
			// The root must already exist as a directory, whatever check flag the set uses.
			if (!root.isDirectory()) {
				ToolkitException exp = new ToolkitException(
						"FileSet.extractRootPath: \"" + rootPath
								+ "\" is not a directory");
				log.error(exp);
				throw exp;
			}
		}

		return root;
	}

	/**
	 * Internal - Extract the path without the root path (including wildcards).
	 * 
	 * @param descriptor
	 *                    path (with eventually wildcards)
	 * @return path without root path
	 */
	static String extractPath(String descriptor) {
		if (descriptor == null) {
			throw new IllegalArgumentException(
					"FileSet.extractPath: descriptor is null");
		}
		int separatorPos = getSeparatorPos(descriptor);
		if (separatorPos == -1) {
			return descriptor;
		}
		return descriptor.substring(separatorPos + 1);
	}

	/**
	 * Internal - Constructor.
	 * 
	 * @param root
	 *                     root directory
	 * @param log
	 *                     logger
	 * @param notif
	 *                     notifier
	 */
	FileElement(File root, Logger log, Notifier notif) {
		this.root = root;
		this.logger = log;
		this.notifier = notif;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Methods related to list

	/**
	 * Internal - Get the 'fileList' length.
	 * 
	 * @return length
	 */
	int getFileNumber() {
		return fileList.size();
	}

	/**
	 * Internal - Get the root.
	 * 
	 * @return root directory
	 */
	File getRoot() {
		return root;
	}

	/**
	 * Internal - Get the associated file (from 'fileList').
	 * 
	 * @param index
	 *                     position in 'fileList'
	 * @return file
	 */
	FileEx getFile(int index) {
		// Each fileList entry starts with a one-character type tag. substring(1) strips it,
		// leaving the path under root.
		return new FileEx(root, ((String) fileList.get(index)).substring(1),
				logger, notifier);
	}

	/**
	 * Internal - Delete the elements of this file set element.
	 * <p>
	 * Note: resolve must have been called before.
	 */
	void delete() {
		// Before resolve, fileList is empty and nothing is deleted.
		for (int i = 0; i < getFileNumber(); i++) {
			File file = getFile(i);
			notifier.printVerboseMessage("Deleting : " + file.getPath());
			file.delete();
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Methods to add elements

	/**
	 * Internal - Add an exclude path to the current file set element.
	 * <p>
	 * The path is supposed normalized, and does not contain any root component.
	 * 
	 * @param path
	 *                     path to exclude
	 */
	void exclude(String path) {
		if (path == null) {
			throw new IllegalArgumentException(
					"FileElement.exclude: path is null");
		}
		// Lists are created lazily, so an element used only for exclusions keeps addList null.
		if (excludeList == null) {
			excludeList = new ArrayList();
		}
		excludeList.add(path);
	}

	/**
	 * Internal - Add a new path to the current file set element.
	 * <p>
	 * The path is supposed normalized, and does not contain any root component.
	 * 
	 * @param path
	 *                     path to add
	 */
	void add(String path) {
		if (path == null) {
			throw new IllegalArgumentException(
					"FileElement.add: path is null");
		}
		if (addList == null) {
			addList = new ArrayList();
		}
		addList.add(path);
	}

	/**
	 * Internal - Resolve the path with wildcards (add and exclude).
	 * 
	 * @param fileType
	 *                    see 'FileSet' for values
	 * @param checkFlag
	 *                    see 'FileSet' for values
	 * @param defaultExclusion
	 *                    if true, use default exclusion "{ *.svn }"
	 * @throws ToolkitException
	 *                     There is an invalid wildcard.
	 */
	void resolve(int fileType, int checkFlag, boolean defaultExclusion)
			throws ToolkitException {
		// With nothing added this returns before fileList is touched, so it keeps its previous
		// value.
		if (addList == null) {
			return;
		}
		int addListSize = addList.size();
		if (addListSize == 0) {
			return;
		}
		// The set drops duplicates, so a node reached by two descriptors is listed once. fileList
		// order then follows the set's iteration order, not the order of the add calls.
		HashSet hashTable = new HashSet();
		for (int i = 0; i < addListSize; i++) {
			String path = normalizePath((String) addList.get(i));
			switch (checkFlag) {
			case FileSet.EXISTING_WITH_WILDCARDS:
				resolve(root, path, hashTable, fileType, defaultExclusion);
				break;

			case FileSet.EXISTING: {
				if (WildcardFilter.containWildcard(path)) {
					throw new ToolkitException("Invalid path : " + path);
				}
				File node = new File(root, path);
				// The type is checked only for a newly added node. addNode also throws when the
				// canonical path leaves the root.
				if (addNode(node, hashTable)) {
					if (!checkNodeType(node, fileType)) {
						throw new ToolkitException(
								"Invalid path for this type : " + path);
					}
				}
			}
				break;

			case FileSet.NOT_EXISTING:
				// Entries are not checked against the disk. The tag comes from fileType alone, and
				// the FileSet constructor ensures it is TYPE_FILE or TYPE_DIR here.
				if (WildcardFilter.containWildcard(path)) {
					throw new ToolkitException("Invalid path : " + path);
				}

				if (fileType == FileSet.TYPE_FILE) {
					path = 'F' + path;
				} else {
					path = 'D' + path;
				}
				hashTable.add(path.intern());

				break;

			// Any other check flag arrives here, since FileSet does not validate it on
			// construction.
			default:
				throw new ToolkitException("Internal error");
			}
		}

		// Release memory
		excludeList = null;
		// Once the lists are cleared, a second call returns at once. FileSet blocks add and
		// exclude after resolve, so the lists are not rebuilt.
		addList = null;

		// Put the list of files in the final place
		Object[] paths = hashTable.toArray();
		fileList = new ArrayList(paths.length);
		for (int i = 0; i < paths.length; i++) {
			fileList.add(paths[i]);
		}
	}

	/**
	 * Internal - Check if the given file is not excluded, using default
	 * exclusion and file wildcards.
	 * 
	 * @param node
	 *                     file to check
	 * @param defaultExclusion
	 *                     default exclusion activated or not
	 * @return is not excluded
	 */
	private boolean isNotExcluded(File node, boolean defaultExclusion) {
		// Default exclusions test only non-files by name. isFile is false for paths that do not
		// exist, so those are tested too.
		String lastName = node.getName();
		boolean isFile = node.isFile();

		// Default exclusions
		if (!isFile) {
			// These two names are skipped even with default exclusion off, while ".svn" is skipped
			// only when it is on.
			if (lastName.equals(FileElement.STRING_WIN_SYS)
					|| lastName.equals(FileElement.STRING_WIN_RECYCLER)) {
				return false;
			}
			if (defaultExclusion) {
				if (lastName.equals(FileElement.STRING_SVN)) {
					return false;
				}
			}
		}

		// Excluded paths are under the root, like added ones, and apply to files too.
		if (excludeList != null) {
			for (int i = 0; i < excludeList.size(); i++) {
				if (FileEx.checkWildcards(node.getPath(), new File(root,
						(String) excludeList.get(i)).getPath())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Internal - Check the node type.
	 * 
	 * @param node
	 *                     node to check
	 * @param type
	 *                     see 'FileSet' for values
	 * @return true if the node is correct
	 */
	static boolean checkNodeType(File node, int type) {
		if (type == FileSet.TYPE_DIR) {
			return node.isDirectory();
		}
		if (type == FileSet.TYPE_FILE) {
			return node.isFile();
		}
		// Any other type, such as TYPE_FILE_OR_DIR, accepts whatever exists.
		return node.exists();
	}

	/**
	 * Internal - Add a new node.
	 * 
	 * @param node
	 *                     node to add
	 * @param hashTable
	 *                     hash table in which the node has to be added
	 * @return true if the element was added.
	 * @throws ToolkitException
	 *                     Invalid path
	 */
	private boolean addNode(File node, HashSet/* <String> */hashTable)
			throws ToolkitException {
		// Extract path from root
		String path;
		String rootPath;
		try {
			// Canonical paths resolve "..", so "a/../../x" fails the prefix test below.
			path = node.getCanonicalPath();
			rootPath = root.getCanonicalPath();
		} catch (IOException e) {
			throw new ToolkitException("Invalid path : " + node, e);
		}
		if (!path.startsWith(rootPath)) {
			throw new ToolkitException("Invalid path for the root : " + path);
		}
		// For example, root "/r" and node "/r/a/b" give "/a/b", and the root itself gives "".
		// normalizePath keeps the leading '/' since there is no drive colon, and getFile later
		// reattaches the path to root.
		path = normalizePath(path.substring(rootPath.length()));

		// Add node to the list
		if (node.isDirectory()) {
			path = 'F' + path;
		} else {
			path = 'D' + path;
		}
		// Returns false when the same tagged path was already present.
		return hashTable.add(path.intern());
	}

	/**
	 * Internal - A directory filter.
	 */
	private final class DirectoryFilter implements FileFilter {
		/**
		 * (Method inherited from FileFilter) Check directory.
		 * 
		 * @param pathname
		 *                      file
		 * @return true if directory
		 */
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	}

	/**
	 * Internal - Add a directory node recursively.
	 * 
	 * @param node
	 *                     node to add
	 * @param hashTable
	 *                     hash table in which the node has to be added
	 * @param defaultExclusion
	 *                     default exclusion activated or not
	 * @throws ToolkitException
	 *                     Invalid path
	 */
	private void addRecursiveDirectory(File node, HashSet/* <String> */hashTable,
			boolean defaultExclusion) throws ToolkitException {
		// An excluded directory is skipped together with its whole subtree, and one that cannot
		// be listed adds no subdirectory.
		if (isNotExcluded(node, defaultExclusion)) {
			addNode(node, hashTable);
			File[] subDirectories = node.listFiles(new DirectoryFilter());
			for (int i = 0; subDirectories != null && i < subDirectories.length; i++) {
				addRecursiveDirectory(subDirectories[i], hashTable,
						defaultExclusion);
			}
		}
	}

	/**
	 * Internal - Resolve using the wildcard '**'.
	 * 
	 * @param node
	 *                     current node
	 * @param path
	 *                     relative path
	 * @param hashTable
	 *                     hash table in which the node has to be added
	 * @param fileType
	 *                     see 'FileSet' for values
	 * @param defaultExclusion
	 *                     default exclusion activated or not
	 * @throws ToolkitException
	 *                     Invalid wildcards
	 */
	private void resolveRecursive(File node, String path,
			HashSet/* <String> */hashTable, int fileType,
			boolean defaultExclusion) throws ToolkitException {
		if (isNotExcluded(node, defaultExclusion)) {
			resolve(node, path, hashTable, fileType, defaultExclusion);
			File[] subDirectories = node.listFiles(new DirectoryFilter());
			for (int i = 0; subDirectories != null && i < subDirectories.length; i++) {
				resolveRecursive(subDirectories[i], path, hashTable, fileType,
						defaultExclusion);
			}
		}
	}

	/**
	 * Internal - Resolve path with wildcards.
	 * 
	 * @param node
	 *                     current node
	 * @param path
	 *                     path with wildcards
	 * @param hashTable
	 *                     hash table in which the node has to be added
	 * @param fileType
	 *                     see 'FileSet' for values
	 * @param defaultExclusion
	 *                     default exclusion activated or not
	 * @throws ToolkitException
	 *                     Invalid wildcards
	 */
	private void resolve(File node, String path,
			HashSet/* <String> */hashTable, int fileType,
			boolean defaultExclusion) throws ToolkitException {
		if (!isNotExcluded(root, defaultExclusion)) {
			// The root should not be ignored
			return;
		}
		// Each call consumes one path component. The part before the first '/' is matched against
		// the children of node, and the rest is passed down.
		int separatorIndex = path.indexOf(PATH_SEPARATOR);
		if (separatorIndex == -1) {
			// Final part of the path
			String part = path;
			if (!WildcardFilter.containWildcard(part)) {
				// No wildcard
				File subNode = new File(node, part);
				if (isNotExcluded(subNode, defaultExclusion)) {
					if (checkNodeType(subNode, fileType)) {
						addNode(subNode, hashTable);
					}
				}
			} else {
				// There are wildcards
				if (part.equals(WILDCARD_ANY_DIR)) {
					// A trailing "**" adds node and every non-excluded subdirectory. With
					// TYPE_FILE it adds nothing.
					if (fileType == FileSet.TYPE_DIR
							|| fileType == FileSet.TYPE_FILE_OR_DIR) {
						addRecursiveDirectory(node, hashTable, defaultExclusion);
					}
				} else {
					// Malformed wildcard
					if (part.indexOf(WILDCARD_ANY_DIR) != -1) {
						// Any part that contains "**" but is not exactly "**", such as "a**", is
						// rejected.
						throw new ToolkitException("Invalid format for "
								+ part);
					}

					// Add elements
					File[] subNodes = getSubNodes(node, part, fileType);
					// The final part is filtered by the set's fileType, whereas intermediate parts
					// use TYPE_DIR.
					for (int i = 0; i < subNodes.length; i++) {
						if (isNotExcluded(subNodes[i], defaultExclusion)) {
							addNode(subNodes[i], hashTable);
						}
					}
				}
			}
		} else {
			// There is a directory in the path
			String part = path.substring(0, separatorIndex);
			String subPath;
			if (path.length() <= separatorIndex + 1) {
				// Ending empty path (ending by '/')
				subPath = "";
			} else {
				subPath = path.substring(separatorIndex + 1);
			}
			if (!WildcardFilter.containWildcard(part)) {
				// No wildcard
				File subNode = new File(node, part);
				// A fixed intermediate part that is not a directory ends this branch without
				// error.
				if (subNode.isDirectory()) {
					resolve(subNode, subPath, hashTable, fileType,
							defaultExclusion);
				}
			} else {
				// There are wildcards
				if (part.equals(WILDCARD_ANY_DIR)) {
					// A "**" in the middle passes subPath down, matching zero or more directory
					// levels.
					resolveRecursive(node, subPath, hashTable, fileType,
							defaultExclusion);
				} else {
					// Malformed wildcard
					if (part.indexOf(WILDCARD_ANY_DIR) != -1) {
						throw new ToolkitException("Invalid format for "
								+ part);
					}

					// Add elements
					File[] subNodes = getSubNodes(node, part,
							FileSet.TYPE_DIR);
					for (int i = 0; i < subNodes.length; i++) {
						resolve(subNodes[i], subPath, hashTable, fileType,
								defaultExclusion);
					}
				}
			}
		}
	}

	/**
	 * Internal - Get the sub nodes corresponding to a wildcard.
	 * 
	 * @param node
	 *                      current node
	 * @param filter
	 *                      wildcard
	 * @param fileType
	 *                      see 'FileSet' for values
	 * @return sub nodes
	 */
	private File[] getSubNodes(File node, String filter, int fileType) {
		File[] result = node
				.listFiles(new WildcardFilter(filter, fileType));
		// A directory that cannot be listed gives no sub node.
		return (result == null) ? new File[0] : result;
	}
}
