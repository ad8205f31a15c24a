/*
 * Builds a small tree in a temporary folder and resolves FileSets from descriptors such as
 * "root|pattern". In these descriptors '?', '*' and a whole "**" segment match under the root, and
 * a plain path with no '|' is taken as it is. The tests cover matches, default and explicit
 * exclusions, refused descriptors and calls, merged sets, unreadable folders, FileEx name matching
 * and class-path resources. Each set must get its add() and exclude() calls before resolve(); only
 * then is it read.
 */
package com.velvefen.tf4t.toolkit.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvefen.tf4t.toolkit.util.ToolkitException;
import com.velvefen.tf4t.toolkit.util.logger.ConsoleNotifier;
import com.velvefen.tf4t.toolkit.util.logger.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String w;
    private Logger logger = new Logger("test");
    private ConsoleNotifier notifier = new ConsoleNotifier(logger);

    @Before
    public void setUp() throws Exception {
        // The canonical path is used because paths() strips exactly this prefix from each resolved
        // file's path.
        w = tmp.getRoot().getCanonicalPath();
        // The ".svn" folder tests default exclusion, and "sub2" gives "sub*" a second match.
        String[] files = {"logo.bin", "d/a1.bin", "d/a2.txt", "d/sub/b-2.bin", "d/sub2/d.dat", "d/.svn/c.bin"};
        for (int i = 0; i < files.length; i++) {
            File file = new File(w, files[i]);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
    }

    private FileSet set(int type, int flag, String[] added, String[] excluded) throws ToolkitException {
        FileSet set = new FileSet(type, flag, logger, notifier);
        for (int i = 0; i < added.length; i++)
            set.add(added[i]);
        for (int i = 0; i < excluded.length; i++)
            set.exclude(excluded[i]);
        set.resolve();
        return set;
    }

    /** The paths of the set under w, sorted, and each checked to exist. */
    private String paths(FileSet set) {
        // A TreeSet sorts the paths, so the result does not depend on the order in which the set
        // was built.
        TreeSet result = new TreeSet();
        for (Iterator it = set.getIterator(); it.hasNext(); ) {
            File file = (File) it.next();
            assertTrue(file.getPath(), file.exists());
            result.add(file.getPath().substring(w.length()));
        }
        return result.toString();
    }

    private void assertResolveFails(int type, int flag, String added, String message) {
        try {
            set(type, flag, new String[] {added}, new String[0]);
            fail(added);
        } catch (ToolkitException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void wildcardsResolveUnderTheRoot() throws Exception {
        // "**" matches zero folders (d/a1.bin) or more (d/sub/b-2.bin); d/.svn/c.bin is left out
        // by default exclusion.
        assertEquals("[/d/a1.bin, /d/sub/b-2.bin]",
                     paths(set(FileSet.TYPE_FILE, 0, new String[] {w + "|d/**/*.bin"}, new String[0])));
        FileSet withSvn = new FileSet(FileSet.TYPE_FILE, FileSet.EXISTING_WITH_WILDCARDS, logger, notifier);
        // With default exclusion turned off, the file under .svn comes back as well.
        withSvn.setDefaultExclusion(false);
        withSvn.add(w + "|d/**/*.bin");
        withSvn.resolve();
        assertEquals("[/d/.svn/c.bin, /d/a1.bin, /d/sub/b-2.bin]", paths(withSvn));
        // d/a1.bin matches "a?.*" and is also added by name, yet it appears once.
        assertEquals("[/d/a1.bin, /d/a2.txt, /logo.bin]",
                     paths(set(FileSet.TYPE_FILE, 0, new String[] {w + "|d/a?.*", w + "/logo.bin", w + "|d/a1.bin"}, new String[0])));
        assertEquals("[/d/sub/b-2.bin, /d/sub2/d.dat]",
                     paths(set(FileSet.TYPE_FILE, 0, new String[] {w + "|d/sub*/*"}, new String[0])));
        FileSet missing = set(FileSet.TYPE_FILE, FileSet.NOT_EXISTING, new String[] {w + "|new/x.c"}, new String[0]);
        assertEquals(new File(w, "new/x.c"), missing.getIterator().next());
        // A directory-only set whose pattern matches only files resolves to empty.
        assertTrue(set(FileSet.TYPE_DIR, 0, new String[] {w + "|d/*.bin"}, new String[0]).isEmpty());
    }

    @Test
    public void invalidDescriptorsAndCalls() throws Exception {
        // With EXISTING, a descriptor holding wildcards is refused during resolve().
        assertResolveFails(FileSet.TYPE_FILE, FileSet.EXISTING, w + "|d/*.bin", "Invalid path : d/*.bin");
        assertResolveFails(FileSet.TYPE_FILE, FileSet.EXISTING, w + "|d/sub", "Invalid path for this type : d/sub");
        // The path is normalised before the root check; for a root /t/w, "d/../../x" becomes /t/x,
        // which lies outside the root.
        assertResolveFails(FileSet.TYPE_FILE, FileSet.EXISTING, w + "|d/../../x", "Invalid path for the root : " + new File(w).getParent() + "/x");
        // "**" must be a whole segment, so "a**" and "x**" are refused as formats.
        assertResolveFails(FileSet.TYPE_FILE, 0, w + "|d/a**", "Invalid format for a**");
        assertResolveFails(FileSet.TYPE_FILE, 0, w + "|d/x**/a", "Invalid format for x**");
        assertResolveFails(FileSet.TYPE_FILE, 0, w + "/nowhere|a.bin", "FileSet.extractRootPath: \"" + w + "/nowhere\" is not a directory");
        try {
            // A file-or-directory set cannot be combined with NOT_EXISTING, and the constructor
            // refuses it.
            new FileSet(FileSet.TYPE_FILE_OR_DIR, FileSet.NOT_EXISTING, logger, notifier);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            new FileSet(FileSet.TYPE_FILE, FileSet.EXISTING, logger, notifier).exclude(w + "|d");
            fail();
        } catch (IllegalArgumentException e) {
        }
        FileSet set = set(FileSet.TYPE_FILE, 0, new String[0], new String[0]);
        try {
            // Adding a string after resolve() throws IllegalStateException.
            set.add(w + "|d/a1.bin");
            fail();
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void excludedPathsAndFoldersAreLeftOut() throws Exception {
        assertEquals("[/d/a1.bin]",
                     paths(set(FileSet.TYPE_FILE, 0, new String[] {w + "|d/**/*.bin"}, new String[] {w + "|d/sub/b*"})));
        // Excluding the folder d/sub drops its files, while d/sub2 and the top files of d stay.
        assertEquals("[/d/a1.bin, /d/a2.txt, /d/sub2/d.dat]",
                     paths(set(FileSet.TYPE_FILE, 0, new String[] {w + "|d/**/*"}, new String[] {w + "|d/sub"})));
    }

    @Test
    public void mergedSetsKeepBothLists() throws Exception {
        FileSet s1 = set(0, 0, new String[] {w + "|logo.bin"}, new String[0]);
        // Unlike a string, an already resolved set can be added after resolve(), and the result is
        // the union of both.
        s1.add(set(0, 0, new String[] {w + "/d/a1.bin"}, new String[0]));
        assertEquals("[/d/a1.bin, /logo.bin]", paths(s1));
    }

    @Test
    public void exclusionUnderARootWithNoAddedPath() throws Exception {
        // An exclusion under a root that no added path uses neither fails nor empties the set.
        FileSet other = set(0, 0, new String[] {w + "|logo.bin"}, new String[] {w + "/d|a1.bin"});
        assertFalse(other.isEmpty());
        assertEquals("[/logo.bin]", paths(other));
    }

    @Test
    public void trailingAnyDirListsTheRootAndItsFolders() throws Exception {
        // A trailing "**" with TYPE_DIR lists the root d itself and its folders, without .svn.
        assertEquals("[/d, /d/sub, /d/sub2]", paths(set(FileSet.TYPE_DIR, 0, new String[] {w + "/d|**"}, new String[0])));
        // A folder that cannot be listed is not entered; run as root, every folder can be listed.
        File locked = new File(w, "d/sub2");
        locked.setReadable(false);
        // setReadable(false) may have no effect, so the checks run only when the folder really
        // cannot be listed.
        if (locked.list() == null) {
            assertEquals("[/d, /d/sub, /d/sub2]", paths(set(FileSet.TYPE_DIR, 0, new String[] {w + "/d|**"}, new String[0])));
            assertEquals("[/d/a1.bin, /d/sub/b-2.bin]",
                         paths(set(FileSet.TYPE_FILE, 0, new String[] {w + "|d/**/*.bin", w + "|d/*/*.dat"}, new String[0])));
        }
        // Read access is given back so that the temporary folder can be deleted.
        locked.setReadable(true);
    }

    @Test
    public void checkWildcards() {
        // The whole name must match, case counts, '?' is exactly one character, and an empty
        // pattern matches only an empty name.
        assertTrue(FileEx.checkWildcards("Main.java", "*.java"));
        assertTrue(FileEx.checkWildcards("Main.java", "M?in.*"));
        assertTrue(FileEx.checkWildcards("a.b.c", "*.*.c"));
        assertTrue(FileEx.checkWildcards("", ""));
        assertFalse(FileEx.checkWildcards("a.jav", "?.java"));
        assertFalse(FileEx.checkWildcards("ab", "a"));
        assertFalse(FileEx.checkWildcards("a", "a?"));
        assertFalse(FileEx.checkWildcards("main.java", "Main*"));
        assertFalse(FileEx.checkWildcards("a", ""));
    }

    @Test
    public void resourcesOnTheClassPath() throws Exception {
        // The resources are looked up under "/resources/" on the class path, as the error messages
        // below show.
        SourceReader reader = FileEx.getResourceReader(FileSetTest.class.getClassLoader(), "hdr.txt", null, logger, notifier);
        assertEquals("l1", reader.readLine());
        assertEquals("l2", reader.readLine());
        // With a null class loader the same resource is still found.
        assertEquals("l1", FileEx.getResourceReader(null, "hdr.txt", null, logger, notifier).readLine());
        Properties properties = FileEx.getResourceProperty("p.properties");
        assertEquals("v", properties.getProperty("k"));
        try {
            FileEx.getResourceReader(null, "none.txt", null, logger, notifier);
            fail();
        } catch (ToolkitException e) {
            assertEquals("Cannot find the resource : /resources/none.txt", e.getMessage());
        }
        try {
            FileEx.getResourceProperty("none.properties");
            fail();
        } catch (ToolkitException e) {
            assertEquals("Cannot find the resource : /resources/none.properties", e.getMessage());
        }
    }
}
