/*
 * Stand-in for the client's roaming framework (not the real product): the roaming preferences, node
 * "com.ibm.rcp.roaming.service" of the managed settings scope.
 */
package com.ibm.rcp.roaming.service.operations.util;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class PrefsUtils {

	public static final String ROAMING_NODE = "com.ibm.rcp.roaming.service";

	public static IEclipsePreferences getRoamingPreferencesNode() {
		return new ManagedSettingsScope().getNode(ROAMING_NODE);
	}

	private static void flush() {
		try {
			getRoamingPreferencesNode().flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException("Cannot store the roaming preferences", e);
		}
	}

	public static String getRoamingPreferenceString(String key, String def) {
		return getRoamingPreferencesNode().get(key, def);
	}

	public static void setRoamingPreferenceString(String key, String value) {
		getRoamingPreferencesNode().put(key, value);
		flush();
	}

	public static boolean getRoamingPreferenceBoolean(String key, boolean def) {
		return getRoamingPreferencesNode().getBoolean(key, def);
	}

	public static void setRoamingPreferenceBoolean(String key, boolean value) {
		getRoamingPreferencesNode().putBoolean(key, value);
		flush();
	}

	public static boolean isRoamingUserPrefSet() {
		return getRoamingPreferenceString("IS_ROAMING_USER", null) != null;
	}

	public static boolean isRoamingUser() {
		return getRoamingPreferenceBoolean("IS_ROAMING_USER", false);
	}

	/** The user may upgrade to file-server roaming himself: the upgrade key is offered (or set). */
	public static boolean isFSUpgradeByUser() {
		return getRoamingPreferenceString("UPGRADE_TO_ROAMING", null) != null;
	}

	public static boolean isRoamingEnabled() {
		return !getRoamingPreferenceBoolean("ROAMING_DISABLED", false);
	}

	public static boolean isReplicateOnShutdown() {
		return !getRoamingPreferenceBoolean("NO_REPL_ON_SHUTDOWN", false);
	}

	/** The user's "no replication on shutdown" holds for one shutdown only. */
	public static void resetReplicateOnShutdown() {
		getRoamingPreferencesNode().remove("NO_REPL_ON_SHUTDOWN");
		flush();
	}

	public static void clearRoamingPreferencesNode() {
		try {
			getRoamingPreferencesNode().clear();
		} catch (BackingStoreException e) {
			throw new IllegalStateException("Cannot clear the roaming preferences", e);
		}
		flush();
	}
}
