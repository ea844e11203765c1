/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import com.ibm.rcp.roaming.service.interfaces.IRestoreBundleDataOperation;

import org.eclipse.core.runtime.IProgressMonitor;

/** Restores the bundles' data files. */
public abstract class RestoreBundleDataOperation extends RoamingOperation implements IRestoreBundleDataOperation {

	protected RestoreBundleDataOperation(String name, IProgressMonitor monitor) {
		super(name, monitor);
	}
}
