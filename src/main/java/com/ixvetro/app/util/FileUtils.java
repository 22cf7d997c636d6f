/*
 * Deletes one file by its path and reports false when nothing was deleted.
 */
package com.ixvetro.app.util;

import java.io.File;

public class FileUtils {

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
