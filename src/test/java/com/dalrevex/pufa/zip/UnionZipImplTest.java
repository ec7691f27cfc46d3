/*
 * Zips a small tree, unzips it elsewhere and compares contents byte for byte. It also checks that
 * unzipping a missing archive throws.
 */
package com.dalrevex.pufa.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnionZipImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final UnionZip zip = new UnionZipImpl();

	@Test
	public void zipThenUnzipGivesTheSameTree() throws Exception {
		File src = tmp.newFolder("1.0.2");
		new File(src, "lib").mkdirs();
		Files.write(new File(src, "app.txt").toPath(), "app".getBytes());
		// Binary content, including 0xFF, must come back unchanged.
		Files.write(new File(src, "lib/core.bin").toPath(), new byte[] { 0, 1, 2, (byte) 0xFF });
		File zipFile = new File(tmp.getRoot(), "1.0.2.zip");

		zip.zip(src.getPath(), zipFile.getPath());
		File dest = new File(tmp.getRoot(), "out");
		zip.unzip(zipFile.getPath(), dest.getPath());

		// Only app.txt and lib at the top, so the source folder's name 1.0.2 was not stored in the
		// entries.
		assertEquals(2, dest.list().length);
		assertArrayEquals("app".getBytes(), Files.readAllBytes(new File(dest, "app.txt").toPath()));
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 0xFF }, Files.readAllBytes(new File(dest, "lib/core.bin").toPath()));
	}

	@Test(expected = IOException.class)
	public void unzipOfAMissingFileThrows() throws Exception {
		// Opening the missing archive throws before any entry is read.
		zip.unzip(new File(tmp.getRoot(), "missing.zip").getPath(), tmp.getRoot().getPath());
	}
}
