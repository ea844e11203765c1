/*
 * Stand-in for the client's native side (not the real product): the host calls nativeSideUp() once
 * the client's native side is up, after the roaming provider has started and its lifecycle has been
 * initialized; the dispatcher service is registered then.
 */
package com.ibm.workplace.notes.ipc.internal;

import com.ibm.workplace.notes.ipc.IDispatcherService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	/** The client's native side: one for the process. */
	public static final Dispatcher DISPATCHER = new Dispatcher();

	private static BundleContext context;

	public void start(BundleContext bundleContext) {
		context = bundleContext;
	}

	/** Registers the dispatcher service. */
	public static void nativeSideUp() {
		context.registerService(IDispatcherService.class, DISPATCHER, null);
	}

	/** The native side goes down: its listeners are gone. */
	public void stop(BundleContext bundleContext) {
		DISPATCHER.removeListeners();
		context = null;
	}
}
