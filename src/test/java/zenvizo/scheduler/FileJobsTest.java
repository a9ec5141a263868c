/*
 * Runs CleanupJob and ZipJob through their command-line arguments on files in a temporary folder,
 * aged by backdating their modification time. It then checks which files were deleted or archived.
 */
package zenvizo.scheduler;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the file with its own name as content, creating parent folders, and backdates its
	 * modification time by age milliseconds.
	 */
	static File file(File dir, String name, long age) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), name.getBytes());
		f.setLastModified(System.currentTimeMillis() - age);
		return f;
	}

	@Test
	public void cleanupDeletesOldFilesBelowOnlyWhenRecursive() throws Exception {
		File dir = tmp.newFolder("logs");
		File old = file(dir, "old.log", 7200000), young = file(dir, "new.log", 0);
		File deep = file(dir, "sub/old.log", 7200000);
		// With -t 3600000 and no -r, only old.log, two hours old, in the folder itself is deleted;
		// sub/old.log survives.
		CleanupJob.main(new String[] { "-d", dir.getPath(), "-t", "3600000" });
		assertFalse(old.exists());
		assertTrue(young.exists() && deep.exists());
		CleanupJob.main(new String[] { "-d", dir.getPath(), "-r", "-t", "0" });
		assertTrue("an age of 0 does nothing", deep.exists());
		// With -r, the old file under sub is deleted but the sub folder itself stays.
		CleanupJob.main(new String[] { "-d", dir.getPath(), "-r", "-t", "3600000" });
		assertFalse(deep.exists());
		assertTrue(young.exists() && deep.getParentFile().isDirectory());
	}

	@Test
	public void zipArchivesTheOldEntriesUnderTheDatedNameAndDeletesThem() throws Exception {
		File dir = tmp.newFolder("archive"), zips = new File(tmp.getRoot(), "zips");
		File old = file(dir, "old.log", 7200000), young = file(dir, "new.log", 0);
		// -D deletes what was archived. -f a-%d.zip gives a name with fourteen digits in place of
		// %d, and each entry path starts with the archived folder's name.
		ZipJob.main(new String[] { "-d", dir.getPath(), "-z", zips.getPath(), "-f", "a-%d.zip", "-t", "3600000", "-D" });
		String[] names = zips.list();
		assertEquals(1, names.length);
		assertTrue(names[0], names[0].matches("a-\\d{14}\\.zip"));
		try (ZipFile z = new ZipFile(new File(zips, names[0]))) {
			assertEquals(1, z.size());
			assertNotNull(z.getEntry("archive/old.log"));
		}
		assertFalse(old.exists());
		assertTrue(young.exists());
		// Without -f the archive is named after the folder, and without -t the fresh new.log is
		// archived too.
		ZipJob.main(new String[] { "-d", dir.getPath(), "-z", zips.getPath() });
		try (ZipFile z = new ZipFile(new File(zips, "archive.zip"))) {
			assertNotNull(z.getEntry("archive/new.log"));
		}
	}
}
