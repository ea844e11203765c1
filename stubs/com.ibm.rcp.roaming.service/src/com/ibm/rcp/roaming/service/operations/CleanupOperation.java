/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import org.eclipse.core.runtime.IProgressMonitor;

/** Cleans up after a roaming sequence. */
public abstract class CleanupOperation extends RoamingOperation {

	protected CleanupOperation(String name, IProgressMonitor monitor) {
		super(name, monitor);
	}
}
