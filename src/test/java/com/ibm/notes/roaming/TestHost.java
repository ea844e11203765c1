package com.ibm.notes.roaming;

import com.ibm.notes.roaming.example.ExampleHost;
import com.ibm.notes.roaming.example.Framework;
import com.ibm.notes.roaming.provider.plugin.ProviderActivator;
import com.ibm.rcp.roaming.service.interfaces.IRoamingCollectAndRestoreOperations;
import com.ibm.rcp.roaming.service.interfaces.IRoamingLifeCycle;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationSettings;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;
import com.ibm.workplace.notes.ipc.internal.Activator;
import com.ibm.workplace.notes.ipc.internal.Dispatcher;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.osgi.framework.Bundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The host for the tests: one framework and workbench for the JVM, as the example starts them, a
 * fresh notes.ini and data folder, and the lifecycle initialized once as the client does.
 */
public final class TestHost {

	public static File root;
	public static File data;
	public static File ini;

	public static synchronized void start() throws Exception {
		if (root != null) {
			return;
		}
		File target = new File(System.getProperty("roaming.base", "."), "target");
		root = Files.createTempDirectory(Files.createDirectories(target.toPath()), "host").toFile();
		data = new File(root, "data");
		data.mkdirs();
		try (InputStream template = TestHost.class.getResourceAsStream("/roamingdata.ntf")) {
			Files.copy(template, new File(data, "roamingdata.ntf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ini = new File(root, "notes.ini");
		Files.write(ini.toPath(), List.of("[Notes]", "Directory=" + data, "UserName=CN=Jane Doe/O=Acme", "RoamingLevel=8050"),
				StandardCharsets.UTF_8);
		System.setProperty("notes.ini", ini.getPath());
		Framework.start(ExampleHost.PRODUCT_ARGS);
		((IRoamingLifeCycle) ExampleHost.create("lifecycle", null)).initialize();
		Activator.nativeSideUp();
	}

	/**
	 * The client's native side goes down and the plug-in restarts; this runs while the dispatcher
	 * is gone; then the native side comes up again.
	 */
	public static void restartNativeSide(Callable<?> whileDown) throws Exception {
		Bundle client = Platform.getBundle("com.ibm.notes.client");
		Bundle provider = Platform.getBundle(ProviderActivator.PLUGIN_ID);
		client.stop();
		provider.stop();
		provider.start();
		whileDown.call();
		client.start();
		Activator.nativeSideUp();
	}

	public static void ini(String key, String value) throws Exception {
		NotesFactory.createSessionWithFullAccess().setEnvironmentVar(key, value, true);
	}

	/**
	 * Writes a roaming configuration with the provider ids, default settings (all preferences and
	 * data files roamed and collected) and these roamingbundle elements, names it in the preference
	 * roaming.config.url, and returns the provider's operation settings that read it.
	 */
	public static IRoamingOperationSettings config(String bundles) throws Exception {
		File file = File.createTempFile("roamingconfiguration", ".xml", root);
		Files.writeString(file.toPath(), "<roamingconfiguration><defaultroamingproviderconfiguration"
				+ " collectandrestore.provider.id=\"com.ibm.notes.roaming.provider.collectandrestore\"/>"
				+ "<defaultbundleroamingsettings roamprefs=\"true\" roambundledata=\"true\" roamallprefs=\"true\""
				+ " roamallbundledatafiles=\"true\" enabledatacollection=\"true\"/>" + bundles + "</roamingconfiguration>");
		pref("roaming.config.url", file.toURI().toString());
		return (IRoamingOperationSettings) ExampleHost.create("operationsettings", null);
	}

	public static IRoamingCollectAndRestoreOperations operations() throws Exception {
		return (IRoamingCollectAndRestoreOperations) ExampleHost.create("collectandrestore",
				"com.ibm.notes.roaming.provider.collectandrestore");
	}

	public static Dispatcher dispatcher() {
		return Activator.DISPATCHER;
	}

	public static void pref(String key, String value) {
		if (value == null) {
			PrefsUtils.getRoamingPreferencesNode().remove(key);
		} else {
			PrefsUtils.setRoamingPreferenceString(key, value);
		}
	}

	/** Waits up to 20 s for the condition. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** Runs the code in the workbench's UI thread and returns its result. */
	public static <T> T ui(Callable<T> code) {
		Object[] result = new Object[2];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] != null) {
			throw new AssertionError(result[1]);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** The controls of that type below the root (in the UI thread), whose text is that text (null: any). */
	public static <T extends Control> List<T> find(Control root, Class<T> type, String text) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root) && (text == null || text.equals(text(root)))) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type, text));
			}
		}
		return found;
	}

	private static String text(Control c) {
		return c instanceof Button ? ((Button) c).getText() : c instanceof Label ? ((Label) c).getText()
				: c instanceof CLabel ? ((CLabel) c).getText() : c instanceof Text ? ((Text) c).getText() : null;
	}

	/** Presses the button: selects it and sends the Selection event, as a click does. */
	public static void press(Button button) {
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Writes the personal address book names.nsf: the RoamingUserID profile with these items (name,
	 * value, ...; a String[] value is a list) and one location document.
	 */
	public static Document addressBook(String locationType, String replicationEnabled, Object... profile) throws Exception {
		Session s = NotesFactory.createSessionWithFullAccess();
		new File(data, "names.nsf").delete();
		Files.write(new File(data, "names.nsf").toPath(), List.of("<database replicaid=\"NAMES\">"
				+ "<view name=\"$Locations\" form=\"Location\" sort=\"Name\"/></database>"), StandardCharsets.UTF_8);
		Database names = s.getDatabase("", "names.nsf", false);
		Document doc = names.getProfileDocument("RoamingUserID", null);
		for (int i = 0; i < profile.length; i += 2) {
			doc.appendItemValue((String) profile[i], profile[i + 1] instanceof String[]
					? new Vector<>(List.of((String[]) profile[i + 1])) : profile[i + 1]);
		}
		doc.save(true);
		Document location = names.createDocument();
		location.appendItemValue("Form", "Location");
		location.appendItemValue("Name", "Office");
		location.appendItemValue("LocationType", locationType);
		location.appendItemValue("ReplicationEnabled", replicationEnabled);
		location.save(true);
		ini("Location", "Office," + location.getNoteID() + "," + s.getUserName());
		return location;
	}
}
