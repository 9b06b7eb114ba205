/*
 * Accepts only file names ending in .img, case-sensitively, ignoring the directory.
 */
package app.home;

import java.io.File;
import java.io.FilenameFilter;

public final class ImgFileFilter implements FilenameFilter {

	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".img");
	}
}
