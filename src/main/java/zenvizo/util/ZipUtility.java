package zenvizo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes zip archives.
 */
public class ZipUtility {

	/**
	 * Zip one file into zip, under its own name.
	 */
	public static void Zip(File file, File zip) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		try {
			add(zos, file, file.getName(), false);
		} finally {
			zos.close();
		}
	}

	/**
	 * Zip the listed files and folders (a folder with all it holds) into zipPath, each entry
	 * named relative to baseDir, at the given compression level (0 to 9).
	 */
	public static void Zip(List files, String baseDir, String zipPath, int level, boolean verbose)
			throws IOException {
		String base = new File(baseDir).getAbsolutePath();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			zos.setLevel(level);
			for (int i = 0; i < files.size(); i++) {
				File f = ((File) files.get(i)).getAbsoluteFile();
				String name = f.getPath().startsWith(base + File.separator)
						? f.getPath().substring(base.length() + 1) : f.getName();
				add(zos, f, name.replace(File.separatorChar, '/'), verbose);
			}
		} finally {
			zos.close();
		}
	}

	private static void add(ZipOutputStream zos, File f, String name, boolean verbose)
			throws IOException {
		if (verbose) {
			System.err.println("zip: " + name);
		}
		if (f.isDirectory()) {
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
			File[] l = f.listFiles();
			for (int i = 0; l != null && i < l.length; i++) {
				add(zos, l[i], name + "/" + l[i].getName(), verbose);
			}
			return;
		}
		ZipEntry e = new ZipEntry(name);
		e.setTime(f.lastModified());
		zos.putNextEntry(e);
		Files.copy(f.toPath(), zos);
		zos.closeEntry();
	}
}
