/*
 * Stand-in for the client's native side (not the real product): registers the dispatcher service
 * once the roaming provider bundle has started, as the client does when its native side is up.
 */
package com.ibm.workplace.notes.ipc.internal;

import com.ibm.workplace.notes.ipc.IDispatcherService;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

public class Activator implements BundleActivator {

	private static final String PROVIDER = "com.ibm.notes.roaming.provider";

	/** The client's native side: one for the process. */
	public static final Dispatcher DISPATCHER = new Dispatcher();

	public void start(final BundleContext context) {
		SynchronousBundleListener listener = new SynchronousBundleListener() {
			public void bundleChanged(BundleEvent event) {
				if (event.getType() == BundleEvent.STARTED && PROVIDER.equals(event.getBundle().getSymbolicName())) {
					context.removeBundleListener(this);
					context.registerService(IDispatcherService.class, DISPATCHER, null);
				}
			}
		};
		context.addBundleListener(listener);
		for (Bundle b : context.getBundles()) {
			if (PROVIDER.equals(b.getSymbolicName()) && b.getState() == Bundle.ACTIVE) {
				listener.bundleChanged(new BundleEvent(BundleEvent.STARTED, b));
			}
		}
	}

	/** The native side goes down: its listeners are gone. */
	public void stop(BundleContext context) {
		DISPATCHER.removeListeners();
	}
}
