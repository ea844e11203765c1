/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import com.ibm.rcp.roaming.service.interfaces.ICollectPreferencesOperation;

import org.eclipse.core.runtime.IProgressMonitor;

/** Collects the bundles' preferences. */
public abstract class CollectBundlePreferencesOperation extends RoamingOperation implements ICollectPreferencesOperation {

	protected CollectBundlePreferencesOperation(String name, IProgressMonitor monitor) {
		super(name, monitor);
	}
}
