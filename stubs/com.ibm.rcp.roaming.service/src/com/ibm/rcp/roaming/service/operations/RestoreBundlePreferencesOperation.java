/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import com.ibm.rcp.roaming.service.interfaces.IRestorePreferencesOperation;

import org.eclipse.core.runtime.IProgressMonitor;

/** Restores the bundles' preferences. */
public abstract class RestoreBundlePreferencesOperation extends RoamingOperation implements IRestorePreferencesOperation {

	protected RestoreBundlePreferencesOperation(String name, IProgressMonitor monitor) {
		super(name, monitor);
	}
}
