package zenvizo.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zenvizo.convert.XMLJava;

/**
 * File helpers.
 */
public class FileUtility {

	/**
	 * The files and folders of dir, and of its folders too when recursive.
	 */
	public static ArrayList GetFileListFromDir(File dir, boolean recursive) {
		ArrayList<File> l = new ArrayList<File>();
		File[] f = dir.listFiles();
		for (int i = 0; f != null && i < f.length; i++) {
			l.add(f[i]);
			if (recursive && f[i].isDirectory()) {
				l.addAll(GetFileListFromDir(f[i], true));
			}
		}
		return l;
	}

	/**
	 * Delete the listed files and folders, a folder with all it holds.
	 */
	public static void removeFiles(List files, boolean verbose) {
		for (int i = 0; i < files.size(); i++) {
			File f = (File) files.get(i);
			if (f.isDirectory()) {
				removeFiles(GetFileListFromDir(f, false), verbose);
			}
			if (f.delete() && verbose) {
				System.err.println("removed: " + f.getPath());
			}
		}
	}

	/**
	 * The object that an XML file describes (see XMLJava).
	 */
	public static Object ReadFromXml(File f) throws Exception {
		return new XMLJava().convert(FileContent.getContent(f), null);
	}
}
