/*
 * Shows an error message in the status line of the first workbench window once the workbench is
 * up. run looks up the window, its status line manager and display, keeps them in fields across
 * reruns, and reschedules itself every 5 seconds until they are available. It then schedules a UI
 * job on that display which, after another 5 seconds, sets the message as the status line error
 * and refreshes the line.
 */
package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

/**
 * This class is responsible for status bar message.
 *
 */
public class StatusBarJob extends Job {
	
	private LoggingHelper _loggingHelper = new LoggingHelper(StatusBarJob.class.getPackage().getName());		

	private static final String CLAZZ = StatusBarJob.class.getName();

	/**
	 * UI job to update the status bar message
	 */	
	public UIJob _statusBarUiJob = null;

	/**
	 * Cached on the first successful lookup; while _slManager stays null, each run repeats the
	 * lookup.
	 */
	WorkbenchWindow _window = null;
	StatusLineManager _slManager = null;
	String _message = null;
	String _jobName = null;

	private Display _display = null;

	/**
	 * StatusBarJob constructor
	 */
	public StatusBarJob(String jobName, String message) {
		super(jobName);
		_message = message;
		_jobName = jobName;
	}

	/**
	 * Reschedules the job if the workbench or status line is not ready yet.
	 * Otherwise schedules a UI job that updates the status bar message.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		_loggingHelper.logTraceEnter(CLAZZ, "run");
		
		// If the workbench is not yet created, or it has no window, getPrimaryWindow throws or
		// returns null, and the resulting exception ends in a 5-second reschedule.
		if (_slManager == null) {
			try {
				_window = (WorkbenchWindow)getPrimaryWindow();
				_slManager = _window.getStatusLineManager();
				_display = _window.getShell().getDisplay();
			}
			catch (Exception e) {
				_loggingHelper.logFinest(CLAZZ, "", "Workbench not yet ready for dialog. Rescheduling. \n" + _message, null);
		  		schedule(5000);
		  		return Status.OK_STATUS;
			}
		}
		
		if (_slManager != null) {
			_loggingHelper.logFinest(CLAZZ, "run", "Setting up UIStatusJob", null);

			// Status line widgets may only be touched on the UI thread, so the update runs in a
			// UIJob bound to the window's display.
			_statusBarUiJob = new UIJob("UI" + _jobName) {
				public IStatus runInUIThread(IProgressMonitor monitor){
					_loggingHelper.logFinest(CLAZZ, "runInUIThread", "Entering runInUIThread", null);
					
					_slManager.setErrorMessage(_message);
					_slManager.update(true);

					_loggingHelper.logFinest(CLAZZ, "runInUIThread", "Exiting runInUIThread", null);
					return Status.OK_STATUS;
				}
			};
			
			_statusBarUiJob.setDisplay(_display);
			_statusBarUiJob.schedule(5000);
			
			_loggingHelper.logTraceExit(CLAZZ, "run");
		} else {
			_loggingHelper.logFinest(CLAZZ, "run", "Statusbar not ready, rescheduling", null);
			schedule(5000);
		}

		_loggingHelper.logTraceExit(CLAZZ, "run");
		return Status.OK_STATUS;
	}

	/**
	 * Convenience method to get the primary window.
	 * @return The first workbench window in the list returned.
	 */
	private org.eclipse.ui.IWorkbenchWindow getPrimaryWindow() {
		_loggingHelper.logTraceEnter(CLAZZ, "getPrimaryWindow");
		
		// Takes the first window in the array the workbench returns, or null when there are none.
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		IWorkbenchWindow window = null;
		if (windows != null && windows.length > 0) {
			window = windows[0];
		} 
		_loggingHelper.logTraceExit(CLAZZ, "getPrimaryWindow");
		return window;
	}	

}
