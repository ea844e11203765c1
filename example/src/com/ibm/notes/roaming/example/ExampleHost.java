package com.ibm.notes.roaming.example;

import com.ibm.rcp.roaming.service.interfaces.IRoamingCollectAndRestoreOperations;
import com.ibm.rcp.roaming.service.interfaces.IRoamingLifeCycle;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationSettings;
import com.ibm.rcp.roaming.service.interfaces.IRoamingProvidersConfiguration;
import com.ibm.rcp.roaming.service.interfaces.IRoamingVeto;
import com.ibm.rcp.roaming.service.operations.RoamingOperation;
import com.ibm.rcp.roaming.service.operations.internal.RoamingMode;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;
import com.ibm.workplace.notes.ipc.internal.Activator;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;

/**
 * Plays the client that loads the roaming provider: it starts the framework and the workbench, then
 * does what the client's roaming service does with the provider's registered classes: initialize
 * the lifecycle, ask the veto, and restore at start-up and collect at exit, printing each
 * operation's result.
 *
 * Usage: ExampleHost <sample folder> <work folder> [<seconds>]. The sample folder is copied to the
 * work folder when that does not exist yet; the host then works there: notes.ini (its Directory and
 * LocalFSDirectory relative to the folder), the address book in the data folder, the server folder,
 * the roaming configuration roamingconfiguration.xml, and the workspace. With seconds given, the
 * workbench is closed after that time, as when the user closes it.
 */
public class ExampleHost {

	public static final String PROVIDERS = "com.ibm.rcp.roaming.service.providers";
	/** The launch arguments that mark the mail product. */
	public static final String[] PRODUCT_ARGS = { "com.ibm.rcp.platform.personality",
			"com.ibm.rcp.personality.framework.RCPProduct:com.ibm.notes.branding.notes" };

	public static void main(String[] args) throws Exception {
		File work = new File(args[1]).getAbsoluteFile();
		if (!work.exists()) {
			copy(new File(args[0]).toPath(), work.toPath());
		}
		File ini = new File(work, "notes.ini");
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8)) {
			String[] kv = line.split("=", 2);
			if (kv.length == 2 && (kv[0].equals("Directory") || kv[0].equals("LocalFSDirectory")) && !new File(kv[1]).isAbsolute()) {
				line = kv[0] + "=" + new File(work, kv[1]).getPath();
			}
			lines.add(line);
		}
		Files.write(ini.toPath(), lines, StandardCharsets.UTF_8);
		System.setProperty("notes.ini", ini.getPath());

		// As the client's installer does, the data folder holds the roaming data template.
		File data = new File(lines.stream().filter(l -> l.startsWith("Directory=")).findFirst().get().substring(10));
		try (InputStream template = ExampleHost.class.getResourceAsStream("/roamingdata.ntf")) {
			Files.copy(template, new File(data, "roamingdata.ntf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		List<String> launch = new ArrayList<>(List.of(PRODUCT_ARGS));
		if (lines.contains("RoamedHere=1")) {
			launch.add("RoamedHere=1");
		}
		File config = new File(work, "roamingconfiguration.xml");
		ExampleApplication.onStartup = () -> new Thread(() -> {
			if (config.exists()) {
				PrefsUtils.setRoamingPreferenceString("roaming.config.url", config.toURI().toString());
			}
			startup();
		}, "roaming start-up").start();
		ExampleApplication.onShutdown = () -> {
			Thread t = new Thread(ExampleHost::shutdown, "roaming shutdown");
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		};
		System.setProperty("roaming.workspace", new File(work, "workspace").getPath());
		Framework.start(launch.toArray(new String[0]));
		System.out.println("The workbench runs; close its window (or Window > Exit) to collect and exit.");
		if (args.length > 2 && !args[2].isEmpty()) {
			Thread.sleep(Long.parseLong(args[2]) * 1000);
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
		}
		while (true) {
			Thread.sleep(1000);
			if (Framework.workbenchClosed()) {
				System.exit(0);
			}
		}
	}

	/** What the client's roaming service does at start-up. */
	static void startup() {
		try {
			((IRoamingLifeCycle) create("lifecycle", null)).initialize();
			Activator.nativeSideUp();
			roam(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** What the client's roaming service does at exit. */
	static void shutdown() {
		try {
			roam(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Asks the veto, then restores at start-up (context 1) or collects at exit (context 2). */
	private static void roam(int context) throws Exception {
		boolean roam = ((IRoamingVeto) create("veto", null)).shouldRoam(context);
		System.out.println("roam at " + (context == 1 ? "start-up" : "exit") + ": " + roam);
		if (!roam) {
			return;
		}
		IRoamingOperationSettings settings = (IRoamingOperationSettings) create("operationsettings", null);
		IRoamingProvidersConfiguration ids = settings.getRoamingProvidersConfiguration();
		IRoamingCollectAndRestoreOperations ops = (IRoamingCollectAndRestoreOperations) create("collectandrestore", ids.getCollectAndRestoreProviderID());
		Map<String, Object> steps = new LinkedHashMap<>();
		if (context == 2) {
			steps.put("collect preferences", ops.getCollectOperations().getCollectPreferencesOperation());
			steps.put("collect data", ops.getCollectOperations().getCollectBundleDataOperation());
		}
		steps.put("pre-transport", create("pretransport", ids.getPreTransportProviderID()));
		steps.put("transport", create("transport", ids.getTransportProviderID()));
		steps.put("post-transport", create("posttransport", ids.getPostTransportProviderID()));
		if (context == 1) {
			steps.put("restore preferences", ops.getRestoreOperations().getRestorePreferencesOperation());
			steps.put("restore data", ops.getRestoreOperations().getRestoreBundleDataOperation());
		}
		steps.put("cleanup", create("cleanup", ids.getCleanupProviderID()));
		IRoamingMode mode = context == 1 ? RoamingMode.ROAMING_MODE_RESTORE : RoamingMode.ROAMING_MODE_COLLECT;
		for (Map.Entry<String, Object> step : steps.entrySet()) {
			run(step.getKey(), step.getValue(), mode, settings);
		}
	}

	/** Creates the provider's class registered under that element (and id, when given). */
	public static Object create(String element, String id) throws Exception {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(PROVIDERS)) {
			if (e.getName().equals(element) && (id == null || id.equals(e.getAttribute("id")))) {
				return e.createExecutableExtension("class");
			}
		}
		throw new IllegalStateException("No provider registered for " + element + " " + id);
	}

	/** Runs one operation as the roaming service does: initialize, hand the settings, run, read the result. */
	public static IRoamingOperationResult run(String name, Object operation, IRoamingMode mode, IRoamingOperationSettings settings)
			throws InterruptedException {
		RoamingOperation op = (RoamingOperation) operation;
		op.initialize(mode);
		op.setRoamingOperationSettings(settings);
		op.schedule(0);
		op.join();
		IRoamingOperationResult result = op.getOperationResult();
		op.dispose();
		System.out.println(mode + " " + name + ": " + result);
		return result;
	}

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, to.resolve(from.relativize(p).toString()));
			}
		}
	}
}
