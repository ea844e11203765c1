/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import com.ibm.rcp.roaming.service.interfaces.ICollectBundleDataOperation;

import org.eclipse.core.runtime.IProgressMonitor;

/** Collects the bundles' data files. */
public abstract class CollectBundleDataOperation extends RoamingOperation implements ICollectBundleDataOperation {

	protected CollectBundleDataOperation(String name, IProgressMonitor monitor) {
		super(name, monitor);
	}
}
