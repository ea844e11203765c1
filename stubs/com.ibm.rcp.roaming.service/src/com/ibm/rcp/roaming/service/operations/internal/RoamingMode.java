/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations.internal;

import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;

public final class RoamingMode implements IRoamingMode {

	public static final RoamingMode ROAMING_MODE_COLLECT = new RoamingMode("collect");
	public static final RoamingMode ROAMING_MODE_RESTORE = new RoamingMode("restore");

	private final String _name;

	private RoamingMode(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
