/*
 * Starts an Equinox framework once per JVM and brings up the example workbench. start fills the
 * launch properties, starts the framework with -data first, and installs a bundle for each
 * class-path entry with a bundle manifest and for four fixed folders. It then resolves them all,
 * starts each after the bundles it is wired to, and runs the application on a daemon thread. start
 * blocks until workbenchStarted or a failure releases STARTED. MANIFEST_ONLY and context are read
 * by BundleLookup, and the host polls CLOSED.
 */
package com.ibm.notes.roaming.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Starts, once per JVM, an Equinox framework with every bundle on the class path, the stand-in
 * bundles and this example, and the workbench of the example application on its own thread. The
 * workspace is the folder the system property roaming.workspace names, else a new one.
 */
public class Framework {

	/** Bundle folders that hold only a manifest: their classes come from the class path. */
	static final Set<String> MANIFEST_ONLY = new HashSet<>();
	/**
	 * Volatile because BundleLookup reads it without the lock; it is set before any bundle is
	 * installed.
	 */
	static volatile BundleContext context;

	private static final CountDownLatch STARTED = new CountDownLatch(1);
	/**
	 * Written on the workbench thread before STARTED.countDown, so it is visible after await
	 * returns.
	 */
	private static Throwable failure;

	static String location(File f) {
		// The "reference:" prefix makes Equinox use the file or folder in place. For example,
		// /w/a.jar becomes "reference:file:/w/a.jar". BundleLookup compares locations built by
		// this same method.
		return "reference:" + f.getAbsoluteFile().toURI();
	}

	private static final CountDownLatch CLOSED = new CountDownLatch(1);

	/** True once the workbench has closed. */
	static boolean workbenchClosed() {
		return CLOSED.getCount() == 0;
	}

	/** Called by the workbench advisor once the workbench is up. */
	static void workbenchStarted() {
		STARTED.countDown();
	}

	/** Starts the framework and the workbench, with these launch arguments, and waits until both run. */
	public static synchronized BundleContext start(String... args) throws Exception {
		// A repeated call returns the existing context, and its arguments are ignored.
		if (context != null) {
			return context;
		}
		File base = new File(System.getProperty("roaming.base", ".")).getAbsoluteFile();
		File work = new File(base, "target/osgi");
		String workspace = System.getProperty("roaming.workspace");
		// With no roaming.workspace, a fresh temp folder under target/osgi is used.
		File data = workspace != null ? new File(workspace)
				: Files.createTempDirectory(Files.createDirectories(work.toPath()), "data").toFile();
		Map<String, String> props = new HashMap<>();
		props.put("osgi.parentClassloader", "app");
		// The app parent loader and boot delegation of every package let bundles fall back to the
		// JVM class path.
		props.put("org.osgi.framework.bootdelegation", "*");
		props.put("osgi.install.area", new File(work, "install").toURI().toString());
		props.put("osgi.configuration.area", new File(work, "configuration").toURI().toString());
		props.put("osgi.user.area", new File(work, "user").toURI().toString());
		props.put("osgi.clean", "true");
		props.put("eclipse.consoleLog", "true");
		// noShutdown keeps the framework up after the application returns, so the host ends the
		// JVM itself.
		props.put("osgi.noShutdown", "true");
		props.put("eclipse.application", "com.ibm.notes.roaming.example.application");
		EclipseStarter.setInitialProperties(props);
		List<String> all = new ArrayList<>(List.of("-data", data.getPath()));
		all.addAll(List.of(args));
		context = EclipseStarter.startup(all.toArray(new String[0]), null);

		Map<Bundle, String> installed = new LinkedHashMap<>();
		// Under surefire the test class path is taken from its property; otherwise the JVM class
		// path is used.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String entry : classPath.split(File.pathSeparator)) {
			install(new File(entry), false, installed);
		}
		// These folders are marked manifest-only, so BundleLookup credits the packages they export
		// to them.
		for (String folder : new String[] { "stubs/com.ibm.notes.client", "stubs/com.ibm.rcp.roaming.service",
				"example", "example/bundles/org.apache.batik.css" }) {
			install(new File(base, folder), true, installed);
		}
		// Resolving everything first gives startAfterWired the wires it walks; null means all
		// unresolved bundles.
		context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
		Set<Bundle> started = new HashSet<>();
		for (Bundle b : installed.keySet()) {
			startAfterWired(b, started);
		}

		Thread ui = new Thread(() -> {
			try {
				EclipseStarter.run(null);
			} catch (Throwable t) {
				failure = t;
				STARTED.countDown();
			} finally {
				CLOSED.countDown();
			}
		}, "workbench");
		// A daemon thread, so it does not keep the JVM alive after System.exit or the tests' end.
		ui.setDaemon(true);
		ui.start();
		// A timeout also throws, with a null cause.
		if (!STARTED.await(120, TimeUnit.SECONDS) || failure != null) {
			throw new IllegalStateException("The workbench did not start", failure);
		}
		return context;
	}

	private static void install(File entry, boolean manifestOnly, Map<Bundle, String> installed) throws Exception {
		Manifest mf = null;
		if (entry.isDirectory() && new File(entry, "META-INF/MANIFEST.MF").isFile()) {
			try (InputStream in = new FileInputStream(new File(entry, "META-INF/MANIFEST.MF"))) {
				mf = new Manifest(in);
			}
		} else if (entry.isFile() && entry.getName().endsWith(".jar")) {
			try (JarFile jar = new JarFile(entry)) {
				mf = jar.getManifest();
			}
		}
		String name = mf == null ? null : mf.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
		// Skips entries without a symbolic name and the framework's own bundle, including names
		// with directives such as "org.eclipse.osgi; singleton:=true".
		if (name == null || name.startsWith("org.eclipse.osgi;") || name.equals("org.eclipse.osgi")) {
			return;
		}
		Bundle b = context.installBundle(location(entry));
		installed.put(b, name);
		if (manifestOnly) {
			MANIFEST_ONLY.add(b.getLocation());
		}
	}

	private static void startAfterWired(Bundle b, Set<Bundle> started) {
		// started stops cycles and repeats; fragments are skipped because OSGi cannot start them.
		if (!started.add(b) || b.getHeaders("").get(Constants.FRAGMENT_HOST) != null) {
			return;
		}
		BundleWiring wiring = b.adapt(BundleWiring.class);
		if (wiring != null) {
			// Providers start first: if A requires B and B requires C, the order is C, B, A. An
			// unresolved bundle has no wiring and is still tried.
			for (BundleWire wire : wiring.getRequiredWires(null)) {
				startAfterWired(wire.getProvider().getBundle(), started);
			}
		}
		try {
			// Bundle 0 is the system bundle, which is already active.
			if (b.getBundleId() != 0) {
				b.start();
			}
		} catch (Exception e) {
			// A failed start is only reported, so the other bundles still start.
			System.err.println("Cannot start " + b.getSymbolicName() + ": " + e.getMessage());
		}
	}
}
