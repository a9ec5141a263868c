/*
 * Reads a file fully into a byte array through java.nio, from a File or from a path string wrapped
 * in one.
 */
package zenvizo.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads the whole content of a file.
 */
public class FileContent {

	public static byte[] getContent(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	public static byte[] getContent(String path) throws IOException {
		return getContent(new File(path));
	}
}
