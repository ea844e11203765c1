/*
 * Decides, each time shouldRoam is called, whether roaming may go ahead. shouldRoam runs its
 * checks in a fixed order and stops at the first that says no: launch arguments, the RoamedHere
 * switch on startup, settings read on a NotesThread, the enable preference, roaming level,
 * location, getRoamingInDominoMode and finally file-server reachability. An exception inside
 * shouldRoam or validateFileServer lets roaming proceed, while the two launch-argument checks
 * treat an exception as no. Each failed file-server check also posts a status bar message through
 * StatusBarJob.
 */
package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.Messages;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingLogic;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingSettings;
import com.ibm.rcp.roaming.service.interfaces.IRoamingVeto;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;
import com.ibm.rcp.roaming.service.operations.util.RemoteDirUtils;

import java.io.File;
import java.net.InetAddress;

import lotus.domino.NotesThread;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Class used to determine if roaming should or should not occur.
 *
 */
public class NotesRoamingVeto implements IRoamingVeto {
	
	private static final String CLASS_NAME = NotesRoamingVeto.class.getName();
	
	/**
	 * Shared by all instances and created on first use by getLogger; it is named after the package
	 * of NotesRoamingLogic rather than this class.
	 */
	private static LoggingHelper _loggingHelper = null ;
	
	private LoggingHelper getLogger() {
		if (_loggingHelper == null) {
			_loggingHelper = new LoggingHelper(NotesRoamingLogic.class.getPackage().getName());
		}
		return _loggingHelper;
	}
	
	/**
	 * Returns true as soon as both required launch arguments, the branding one and the personality
	 * one, have been seen, in either order and compared ignoring case; e.g. args [personality,
	 * other, branding] return true at the third element.
	 */
	private boolean checkForValidRoamingProduct() {
		boolean bHasMigrationAppropriateCommandArgs = false;
		boolean bIsNotesProduct = false;
		
		try {
			getLogger().logTraceEnter(CLASS_NAME, "checkForValidRoamingProduct");			
			String[] args = Platform.getCommandLineArgs();
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("com.ibm.rcp.personality.framework.RCPProduct:com.ibm.notes.branding.notes")) {
					bIsNotesProduct = true;
				}
				if (args[i].equalsIgnoreCase("com.ibm.rcp.platform.personality")) {
					bHasMigrationAppropriateCommandArgs = true;
				}	  
				if (bIsNotesProduct && bHasMigrationAppropriateCommandArgs) {
						if (getLogger().isLoggable(java.util.logging.Level.FINEST)) {
							getLogger().logFinest(CLASS_NAME, "checkForValidRoamingProduct", "Notes client launch, allowing roaming", null);		
						}
						return true;
				}
			}
			if (getLogger().isLoggable(java.util.logging.Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, "checkForValidRoamingProduct", "Not a Notes client launch, not roaming", null);			
			}
			return false;
			
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "checkForValidRoamingProduct", e);
			return false;
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "checkForValidRoamingProduct");
		}
	}
	
	/**
	 * True when any launch argument equals RoamedHere=1 ignoring case, or when the system property
	 * RoamedHere is the text true, which Boolean.getBoolean compares ignoring case; the
	 * command-line match returns without logging.
	 */
	private boolean checkForRoamedHereSwitch() {
		try {
			getLogger().logTraceEnter(CLASS_NAME, "checkForRoamedHereSwitch");
			String RoamedHereFlag ="RoamedHere=1";
			String RoamedHereProperty = "RoamedHere";
			
			String[] args = Platform.getCommandLineArgs();
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase(RoamedHereFlag)) {
					return true;
				}
			}
			
			if (Boolean.getBoolean(RoamedHereProperty)) { 
				getLogger().logFinest(CLASS_NAME, "checkForRoamedHereSwitch", "Notes client launch from NFL, found RoamedHere in system property. allowing roaming", null);
				return true;
			} else {
				getLogger().logFinest(CLASS_NAME, "checkForRoamedHereSwitch", "Neither RoamedHere=1 in command line nor RoamedHere=true in system property. not roaming", null);
			}
			return false;
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "checkForRoamedHereSwitch", e);
			return false;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "checkForRoamedHereSwitch");
		}
	}	
	
	/*
	 * Validate roaming file server.
	 */
	private boolean validateFileServer(int context, NotesRoamingSettings notesRoamingSettings) {
		try {
			getLogger().logTraceEnter(CLASS_NAME, "validateFileServer");
			
			File roamingDir = notesRoamingSettings.getRemoteDataDirectory();
			
			// check if file server can be reached
			if(org.eclipse.core.runtime.Platform.getOS().equalsIgnoreCase(org.eclipse.osgi.service.environment.Constants.OS_LINUX)) {
				String strServer = notesRoamingSettings.getRoamingServerName();
				if(strServer != null) {
					// try ping the roaming server.  Server entries are usually UNC, e.g. "\\server\dir..."
					InetAddress address = null;
					// The search starts after the two leading backslashes, so for \\srv\dir the
					// next backslash is at index 5 and substring(2, 5) gives the host srv; a name
					// with no further backslash skips the ping.
					int ipStart = strServer.indexOf("\\",2);
					if(ipStart != -1) {
						address = InetAddress.getByName(strServer.substring(2, ipStart));
						// Waits up to 3000 ms; an unresolvable host throws instead, which the
						// catch below turns into true, so only a resolved but silent host vetoes
						// here.
						if(! address.isReachable(3000)) {
							Object[] args = { strServer };
							String error = Messages.fs_unreachable_local;
							getLogger().logWarning(CLASS_NAME, "validateFileServer", error, args, null);
							(new StatusBarJob("RoamingStatusBarJob", NLS.bind(error, args))).schedule();
							return false;
						}
					}
				}
			}
			
			if(!RemoteDirUtils.validateRemoteDataDir(roamingDir)) {
				// With no directory configured, the message names server/subdir built from the
				// settings instead.
				Object[] args = { roamingDir != null ? roamingDir.toString() : notesRoamingSettings.getRoamingServerName() + "/" + notesRoamingSettings.getRoamingUserSubdir() };
				String error = Messages.error_fs_unavailable;
				String statusMsg = Messages.fs_unreachable_local;
				// With links in use the status bar shows a different text than for a local data
				// directory, while the log always records error_fs_unavailable.
				if(notesRoamingSettings.getUseLinks())
					statusMsg = Messages.fs_data_unavailable_links;
				
				getLogger().logWarning(CLASS_NAME, "validateFileServer", error, args, null);
				(new StatusBarJob("RoamingStatusBarJob", NLS.bind(statusMsg, args))).schedule();
				return false;
			} else
				return true;
		} catch (Exception exception) {
			// Roaming should not be vetoed for unexpected scenarios
			getLogger().printStackTrace(CLASS_NAME, "validateFileServer", exception);
			return true;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "validateFileServer");
		}
	}
	
	/**
	 * Checks if this user is a roaming user.
	 * 
	 */
	public boolean shouldRoam(int context) {
		NotesRoamingSettings notesRoamingSettings = null;
		boolean closeThread = false;
		
		try {
			getLogger().logTraceEnter(CLASS_NAME, "shouldRoam");

			if(getLogger().isLoggable(java.util.logging.Level.FINEST))
			{
				// 1 is the startup context
				if (context == 1) { 
					getLogger().logFinest(CLASS_NAME, "shouldRoam", "Roaming startup mode", null);
				} else {
					getLogger().logFinest(CLASS_NAME, "shouldRoam", "Roaming shutdown mode", null);
				}
			}
			
			// Checked for every context, so a launch without both arguments vetoes shutdown
			// roaming as well.
			if (!(checkForValidRoamingProduct())) {
				getLogger().logWarning(CLASS_NAME, "shouldRoam", Messages.warn_not_roamable_startup, null , null);
				return false;
			}

			// Only startup records the RoamedHere result in the IS_ROAMING_USER preference;
			// without the switch it is stored as false and roaming stops before any NotesThread is
			// started.
			if (context == 1) {
				boolean bMustBeRoamedHere = checkForRoamedHereSwitch();
				if (bMustBeRoamedHere) {
					PrefsUtils.setRoamingPreferenceBoolean("IS_ROAMING_USER", true);
				} else {
					PrefsUtils.setRoamingPreferenceBoolean("IS_ROAMING_USER", false);
					return false;
				}
			}
			
			NotesThread.sinitThread();
			// Set only after sinitThread returns, so the finally block calls stermThread only for
			// a thread this call initialised.
			closeThread = true;

			// 2 is the shutdown context
			if (context == 2) {
				// The shutdown context passes true to getNotesRoamingSettings and every other
				// context passes false; a context other than 1 or 2 skips both the RoamedHere and
				// isRoamingUser checks.
				notesRoamingSettings = NotesRoamingSettings.getNotesRoamingSettings(true);
			} else {
				notesRoamingSettings = NotesRoamingSettings.getNotesRoamingSettings(false);
			}			
			
			// first, check if this is a Notes roaming user
			if(context == 2)
			{
				// Startup has already gated on the RoamedHere switch, so only shutdown consults
				// the settings' own roaming-user flag.
				if(!notesRoamingSettings.isRoamingUser())
					return false;
			}
			
			// is Roaming Disabled
			if (!PrefsUtils.isRoamingEnabled()) {
				getLogger().logWarning(CLASS_NAME, "shouldRoam", Messages.warn_roaming_disabled, null , null);
				return false;
			}
			
			// has roaming level changed
			if (!notesRoamingSettings.isCurrentRoamingLevel()) {
				getLogger().logWarning(CLASS_NAME, "shouldRoam", Messages.warn_roaming_level, null , null);
				return false;
			}
			
			// should roam this user, depending on the location
			if(!notesRoamingSettings.shouldRoamInLocation())
				return false;
			
			if(notesRoamingSettings.getRoamingInDominoMode())
				return true;
			
			// Validates roaming data directory
			return validateFileServer(context, notesRoamingSettings);
		
		} catch (Exception e) {
			// Roaming should not be vetoed for unexpected scenarios
			getLogger().printStackTrace(CLASS_NAME, "shouldRoam", e);
			// Any exception here, including one from sinitThread or the settings lookup, allows
			// roaming rather than vetoing it.
			return true;
		} finally {
			if(closeThread)
				NotesThread.stermThread();

			getLogger().logTraceExit(CLASS_NAME, "shouldRoam");
		}
	}
}
