/*
 * Checks that LoggingHelper logs FINEST only when the plug-in's default-scope "logging.finest"
 * preference is set before the helper is built, and that trace enter and exit produce the expected
 * texts. A handler on the helper's java.util.logging logger captures the formatted messages. The
 * preference is removed in finally so that later test classes see the normal level.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.plugin.ProviderActivator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Job 18: trace texts come from the message file; logging.finest raises the level. */
@Order(2)
class LoggingTest {

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	@Test
	void finestPreferenceRaisesTheLevelAndTracesUseTheMessageFile() {
		LoggingHelper plain = new LoggingHelper("roaming.test.plain");
		assertFalse(plain.isLoggable(Level.FINEST));

		// Set after 'plain' was built and before 'finest' is.
		DefaultScope.INSTANCE.getNode(ProviderActivator.PLUGIN_ID).putBoolean("logging.finest", true);
		try {
			LoggingHelper finest = new LoggingHelper("roaming.test.finest");
			// A copy-on-write list, so records published from another thread are still seen
			// safely.
			List<String> lines = new CopyOnWriteArrayList<>();
			Logger.getLogger("roaming.test.finest").addHandler(new Handler() {
				public void publish(LogRecord r) {
					// formatMessage gives only the message text with its parameters filled in,
					// without time or level, so the lines can be compared exactly.
					lines.add(new SimpleFormatter().formatMessage(r));
				}

				public void flush() {
				}

				public void close() {
				}
			});
			assertTrue(finest.isLoggable(Level.FINEST));
			finest.logTraceEnter("C", "collect");
			finest.logTraceExit("C", "collect");
			assertEquals(List.of("Entering collect", "Exiting collect"), lines);
		} finally {
			DefaultScope.INSTANCE.getNode(ProviderActivator.PLUGIN_ID).remove("logging.finest");
		}
	}
}
