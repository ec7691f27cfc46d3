/*
 * Tests PublicKeyControl's file helpers against a temporary folder that JUnit deletes after each
 * test. One test checks that WriteKey stores its text unchanged. The other checks that copyFiles
 * reproduces a nested tree.
 */
package com.dalrevex.essc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PublicKeyControlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the whole file as UTF-8 so the comparison is of exact text.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void writeKeyWritesTheKeyText() throws Exception {
		File key = new File(tmp.getRoot(), "pk.txt");
		assertTrue(PublicKeyControl.WriteKey("30819F300D06", key.getPath()));
		assertEquals("30819F300D06", read(key));
	}

	@Test
	public void copyFilesCopiesSubfolders() throws Exception {
		File src = tmp.newFolder("src");
		// The folder is made first, so WriteKey only has to create the file.
		new File(src, "sub").mkdirs();
		PublicKeyControl.WriteKey("top", new File(src, "a.txt").getPath());
		PublicKeyControl.WriteKey("inner", new File(src, "sub/b.txt").getPath());
		// Neither dest nor dest/copy exists yet, so copyFiles must create the missing parents
		// itself.
		File dest = new File(tmp.getRoot(), "dest/copy");

		new PublicKeyControl().copyFiles(src.getPath(), dest.getPath());

		assertEquals("top", read(new File(dest, "a.txt")));
		assertEquals("inner", read(new File(dest, "sub/b.txt")));
	}
}
