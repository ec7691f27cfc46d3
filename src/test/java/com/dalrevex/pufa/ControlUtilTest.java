/*
 * Tests ControlUtil's scan of a folder whose subfolders are named by version numbers.
 */
package com.dalrevex.pufa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ControlUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ControlUtil util = new ControlUtil();

	@Test
	public void isLatestVersionComparesVersionFolders() throws Exception {
		tmp.newFolder("1.2");
		tmp.newFolder("1.10");
		tmp.newFolder("backup");
		String dir = tmp.getRoot().getPath();

		// Parts compare as numbers, so 1.10 beats 1.2; "backup" is not a version and is ignored.
		assertTrue(util.isLatestVersion(dir, "1.10"));
		assertFalse(util.isLatestVersion(dir, "1.2"));
		// A version with no folder at all is not the latest either.
		assertFalse(util.isLatestVersion(dir, "1.3"));
	}

	@Test
	public void latestVersionPathIsAFileOfTheHighestVersion() throws Exception {
		String dir = tmp.getRoot().getPath();
		// An empty folder has no versions and gives null.
		assertNull(util.getLatestVersionPath(dir));

		tmp.newFolder("2.0");
		File latest = tmp.newFolder("2.0.1");
		tmp.newFolder("notes");
		tmp.newFile("2.0/old.zip");
		// Only the highest version, 2.0.1, is searched, and it has no file yet; the file in 2.0
		// does not count.
		assertNull(util.getLatestVersionPath(dir));

		File f = new File(latest, "new.zip");
		f.createNewFile();
		assertEquals(f.getPath(), util.getLatestVersionPath(dir));
	}
}
