/*
 * Runs first and checks that the provider plug-in is active and has a dispatcher service. It then
 * checks how startup listeners are told about IPC initialization. A listener registered while the
 * native side restarts is held until the restart is done, and one registered later is told at
 * once.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.provider.plugin.ProviderActivator;
import com.ibm.notes.roaming.service.ipc.RoamingIpcListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** Job 1: the plug-in starts and links to the client's IPC dispatcher. */
@Order(1)
class IpcLinkTest {

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	@Test
	void queuedListenersAreToldOnceTheDispatcherRegisters() throws Exception {
		assertEquals(Bundle.ACTIVE, Platform.getBundle(ProviderActivator.PLUGIN_ID).getState());
		assertTrue(ProviderActivator.getDefault().getDispatcherService() != null);

		List<Integer> queued = new CopyOnWriteArrayList<>();
		TestHost.restartNativeSide(() -> {
			ProviderActivator.getDefault().registerStartupListener(queued::add);
			// Inside the restart, the listener has not been called yet.
			assertTrue(queued.isEmpty());
			return null;
		});
		// Once the restart returns, the held listener has received IPC_INITIALIZED exactly once.
		assertEquals(List.of(RoamingIpcListener.IPC_INITIALIZED), queued);

		List<Integer> later = new CopyOnWriteArrayList<>();
		ProviderActivator.getDefault().registerStartupListener(later::add);
		assertEquals(List.of(RoamingIpcListener.IPC_INITIALIZED), later);

		// The dispatcher hands the roaming events to the activator's startup listeners.
		TestHost.dispatcher().deliver("noReplOnShutdown");
		// The first listener stays registered and also receives the later event.
		assertTrue(queued.contains(RoamingIpcListener.NO_REPL_ON_SHUTDOWN));
	}
}
