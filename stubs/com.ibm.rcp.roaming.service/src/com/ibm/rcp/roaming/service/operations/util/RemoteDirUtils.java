/*
 * Stand-in for the client's roaming framework (not the real product): paths of the roaming folder on
 * a file server.
 */
package com.ibm.rcp.roaming.service.operations.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteDirUtils {

	private static final Pattern VARIABLE = Pattern.compile("%([^%]+)%|\\$\\{([^}]+)\\}");

	/** Replaces %NAME% and ${NAME} by the environment variable of that name; unknown ones stay. */
	public static String resolveEnvVars(String path) {
		if (path == null) {
			return null;
		}
		Matcher m = VARIABLE.matcher(path);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = System.getenv(m.group(1) != null ? m.group(1) : m.group(2));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** A roaming folder must exist and be readable and writable. */
	public static boolean validateRemoteDataDir(File dir) {
		return dir != null && dir.isDirectory() && dir.canRead() && dir.canWrite();
	}

	/** The user's folder on the server when none is configured: the user's name. */
	public static String getDefaultRoamingSubdirectory(String serverName, String userName) {
		return userName;
	}

	public static File locateRemoteDataDirectory(String serverPath, String subDirectory) {
		return new File(resolveEnvVars(serverPath), subDirectory);
	}
}
