/*
 * Stand-in for the client's managed settings (not the real product): a preference scope whose nodes
 * are the instance-scope nodes of the same name, so a write through either is one change. The keys an
 * administrator has locked are listed, as "<qualifier>/<key>" separated by commas, in the system
 * property "managedsettings.readonly".
 */
package com.ibm.rcp.managedsettings;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class ManagedSettingsScope implements IScopeContext {

	public static final String SCOPE = "managedsettings";

	public String getName() {
		return SCOPE;
	}

	public IEclipsePreferences getNode(String qualifier) {
		return InstanceScope.INSTANCE.getNode(qualifier);
	}

	public IPath getLocation() {
		return InstanceScope.INSTANCE.getLocation();
	}

	public boolean isReadOnly(String qualifier, String key) {
		return Arrays.asList(System.getProperty("managedsettings.readonly", "").split(",")).contains(qualifier + "/" + key);
	}
}
