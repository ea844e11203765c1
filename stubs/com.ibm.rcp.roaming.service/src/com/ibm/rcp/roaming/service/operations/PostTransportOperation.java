/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import org.eclipse.core.runtime.IProgressMonitor;

/** Runs after the transport. */
public abstract class PostTransportOperation extends RoamingOperation {

	protected PostTransportOperation(String name, IProgressMonitor monitor) {
		super(name, monitor);
	}
}
