package com.ibm.notes.roaming.provider.notesadapter;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.operations.BundleUtils;
import com.ibm.notes.roaming.provider.plugin.ProviderActivator;
import com.ibm.rcp.roaming.service.operations.util.RemoteDirUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.Vector;

/**
 * Notes utilities
 */

public class NotesFileUtils {

	/**
	 * This class name, used in logging
	 */
	
	private final static String CLASS_NAME = NotesFileUtils.class.getName();

	/**
	 * Adapter for logging and tracing
	 */
	
	private static LoggingHelper _loggingHelper = null;
	
	/**
	 * For temp files
	 */
	
	private static final String TEMP_DIR = "temp";
	
	
	/**
	 * Lazy create the logger
	 */
	
	private static LoggingHelper getLogger() {
		
		if (_loggingHelper == null) {
			_loggingHelper = new LoggingHelper(NotesFileUtils.class.getPackage().getName());
		}
		return _loggingHelper;
	}
	

	/**
	 * Constructs a File object from a base file system path
	 * and a sub-directory; null if the directory does not validate
	 */
	
	public static File constructRemoteDataDirectory(String baseDataDir, String userRoamingSubDir) {
		
		// Returns null when validation fails and also when any step throws.
		File remoteDataDir = null;
		String resolvedDir = null;
		try {
			getLogger().logTraceEnter(CLASS_NAME, "constructRemoteDataDirectory");
			
			// Environment variables are expanded only in the base path, before the sub-directory
			// is appended.
			resolvedDir = RemoteDirUtils.resolveEnvVars(baseDataDir);
			remoteDataDir = new File(resolvedDir, userRoamingSubDir);
			if (!RemoteDirUtils.validateRemoteDataDir(remoteDataDir)) {
				remoteDataDir = null;
			}
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "constructRemoteDataDirectory", e);		
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "constructRemoteDataDirectory");
		}		
		return remoteDataDir;
	}
	
	
	/**
	 * Utility to check the directory for files
	 */
	
	public static boolean isDirectoryEmpty(File directoryToSearch) {
		
		// Directories count only through the files below them, so a tree of empty folders reports
		// empty. An error reports not empty.
		Collection files = null;
		try {
			getLogger().logTraceEnter(CLASS_NAME, "isDirectoryEmpty");
			files = findFiles(directoryToSearch, new CurrentDirFilter());
			if(files == null || files.size() <= 0) return true;
			files.clear();
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "isDirectoryEmpty", e);
			return false;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "isDirectoryEmpty");
		}			
		return false;
	}
	

	/**
	 * Recursively collects the files below the given directory that
	 * pass the provided FileFilter
	 */
	
	private static Collection findFiles(File currentDir, FileFilter filter) {
		
		// listFiles gives null for a non-directory or an I/O error, which yields an empty result.
		// An error inside a sub-tree is logged there and contributes the files gathered so far.
		Vector files = new Vector(50);
		File[] fileList = null;
		File lastFile = null;
		try {
			fileList = currentDir.listFiles(filter);
			if(fileList != null) {
			   for(int i=0; i < fileList.length; i++) {
			       lastFile = fileList[i];
			       if(lastFile.isDirectory()) {
			           files.addAll(findFiles(lastFile, filter));
			       }
			       else {
			           files.add(lastFile);
			       }
			   }
			}						
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "findFiles", e);
		}
		return files;
	}
	
	
	/**
	 * Filters out the parent directory entry ("..")
	 */
	
	private static class CurrentDirFilter implements FileFilter {

		public boolean accept (File pathname) {

			if(pathname.getName().equalsIgnoreCase("..")) {
				return false;
			}
			else return true;
		}
	}

	

	/**
	* Returns the temp directory where the app can write out temporary files
	* This is within the bundle's data directory
	*/ 

	private static File _tempWorkingDir = null;
	
	public static File getTempWorkingDir(boolean createFiles) {
		
		File bundleDataDir = null;
		try {
			getLogger().logTraceEnter(CLASS_NAME, "getTempWorkingDir");
			// The path is fixed on the first call. A first call with createFiles false leaves the
			// directory uncreated, and later calls with true do not create it. If the bundle
			// lookup throws, the field stays null and the next call retries.
			if(_tempWorkingDir == null) {
				bundleDataDir = BundleUtils.getBundleDataDir(ProviderActivator.getDefault().getBundle().getSymbolicName(), true);
				_tempWorkingDir = new File(bundleDataDir, TEMP_DIR);
				if (createFiles) {
					if(!_tempWorkingDir.exists()) {
						_tempWorkingDir.mkdirs();
					}
				}
	        }
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "getTempWorkingDir", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getTempWorkingDir");
		}
		return _tempWorkingDir;
	}
}
