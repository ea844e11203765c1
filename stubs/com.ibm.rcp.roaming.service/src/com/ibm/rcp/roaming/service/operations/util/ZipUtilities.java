/*
 * Stand-in for the client's roaming framework (not the real product): zips a folder and unzips it.
 */
package com.ibm.rcp.roaming.service.operations.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtilities {

	/** Zips every file below the folder that the filter (null: all) accepts. */
	public void zipFiles(File sourceDir, FileFilter filter, File zipFile) throws IOException {
		zipFiles(sourceDir, null, filter, zipFile);
	}

	/** Zips the named files of the folder (null: all files below it) that the filter accepts. */
	public void zipFiles(File sourceDir, String[] fileNames, FileFilter filter, File zipFile) throws IOException {
		zipFile.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(zipFile.toPath()))) {
			if (fileNames == null) {
				add(zip, sourceDir, "", filter, zipFile);
			} else {
				for (String name : fileNames) {
					File f = new File(sourceDir, name);
					if (f.isFile() && (filter == null || filter.accept(f))) {
						write(zip, f, name.replace(File.separatorChar, '/'));
					}
				}
			}
		}
	}

	private void add(ZipOutputStream zip, File dir, String prefix, FileFilter filter, File zipFile) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				add(zip, f, prefix + f.getName() + "/", filter, zipFile);
			} else if (!f.equals(zipFile) && (filter == null || filter.accept(f))) {
				write(zip, f, prefix + f.getName());
			}
		}
	}

	private void write(ZipOutputStream zip, File f, String name) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		Files.copy(f.toPath(), zip);
		zip.closeEntry();
	}

	/**
	 * Unzips into the folder the entries that the filter (null: all) accepts; with keepNewer, a file
	 * that is newer on disk than in the zip is left as it is.
	 */
	public void unzipFile(File zipFile, File destDir, FileFilter filter, boolean keepNewer) throws IOException {
		try (ZipFile zip = new ZipFile(zipFile)) {
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory() || (filter != null && !filter.accept(target))
						|| (keepNewer && target.lastModified() > entry.getTime())) {
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
