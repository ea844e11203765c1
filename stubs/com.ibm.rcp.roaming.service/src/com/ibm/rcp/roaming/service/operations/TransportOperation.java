/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import org.eclipse.core.runtime.IProgressMonitor;

/** Moves the roaming data between this machine and the roaming server. */
public abstract class TransportOperation extends RoamingOperation {

	protected TransportOperation(String name, IProgressMonitor monitor) {
		super(name, monitor);
	}
}
