/*
 * Runs the Eclipse workbench for the host and gives control back to it through two static hooks.
 * onStartup runs once the workbench is up, and then Framework.workbenchStarted releases the host's
 * waiting start call. onShutdown runs before the workbench closes, and the close is then allowed
 * to go ahead. A restart return becomes EXIT_RESTART and any other return becomes EXIT_OK. The
 * class also lays out its perspective with the editor area hidden.
 */
package com.ibm.notes.roaming.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The client's workbench, as far as the example needs it: one window with a Window menu that holds
 * Preferences and Exit, and a status line. It is also its own (empty) perspective.
 */
public class ExampleApplication implements IApplication, IPerspectiveFactory {

	static final String PERSPECTIVE = "com.ibm.notes.roaming.example.perspective";

	/** What the host does once the workbench runs, and before it closes. */
	static volatile Runnable onStartup = () -> { };
	/**
	 * Both hooks are volatile because the host's main thread assigns them while the workbench
	 * thread reads them. They default to no-ops, so the workbench also runs with no host.
	 */
	static volatile Runnable onShutdown = () -> { };

	@Override
	public Object start(IApplicationContext appContext) {
		// createDisplay makes the calling thread the UI thread, so other threads must reach the
		// workbench through this display.
		Display display = PlatformUI.createDisplay();
		try {
			return PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return PERSPECTIVE;
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer) {
						@Override
						public void preWindowOpen() {
							getWindowConfigurer().setTitle("Roaming example host");
							getWindowConfigurer().setShowStatusLine(true);
						}

						@Override
						public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
							return new ActionBarAdvisor(bars) {
								@Override
								protected void fillMenuBar(IMenuManager menuBar) {
									IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
									MenuManager menu = new MenuManager("&Window");
									menu.add(ActionFactory.PREFERENCES.create(window));
									menu.add(ActionFactory.QUIT.create(window));
									menuBar.add(menu);
								}
							};
						}
					};
				}

				@Override
				public void postStartup() {
					// onStartup runs before workbenchStarted, so the hook has been called before
					// Framework.start returns to the host.
					onStartup.run();
					Framework.workbenchStarted();
				}

				@Override
				public boolean preShutdown() {
					onShutdown.run();
					// Returning true lets the close go on; the host's onShutdown joins its collect
					// thread first, so collection ends before the window closes.
					return true;
				}
			}) == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			// The display is disposed in finally, so it is also released when
			// createAndRunWorkbench throws.
			display.dispose();
		}
	}

	@Override
	public void stop() {
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
