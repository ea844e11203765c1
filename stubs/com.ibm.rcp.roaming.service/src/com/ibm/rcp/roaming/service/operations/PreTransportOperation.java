/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import org.eclipse.core.runtime.IProgressMonitor;

/** Runs before the transport. */
public abstract class PreTransportOperation extends RoamingOperation {

	protected PreTransportOperation(String name, IProgressMonitor monitor) {
		super(name, monitor);
	}
}
