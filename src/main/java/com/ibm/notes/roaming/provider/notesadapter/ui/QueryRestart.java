package com.ibm.notes.roaming.provider.notesadapter.ui;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.Messages;
import com.ibm.notes.roaming.provider.operations.NotesRoamingLifeCycle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * The GUI for querying restart
 */
public class QueryRestart {

	/**
	 * The logger takes the package name of NotesRoamingLifeCycle rather than this class, so its
	 * output falls under that package.
	 */
	private LoggingHelper _loggingHelper = new LoggingHelper(NotesRoamingLifeCycle.class.getPackage().getName());

	/**
	 * Created only on the first getInstance call. Later calls return the same object.
	 */
	private static QueryRestart _instance = null;

	private static final String CLAZZ = QueryRestart.class.getName();

	private QueryRestart() {
		// hide the parameter-less constructor
	}

	/**
	 * UIJob to show the restart query dialog
	 * 
	 */
	private class DialogJob extends UIJob {
		/**
		 * @param name - name of the job
		 */
		public DialogJob(final String name) {
			super(name);
		}

		@Override
		public IStatus runInUIThread(final IProgressMonitor monitor) {

			// Read inside runInUIThread because display and shell access must happen on the UI
			// thread. If no window is active this is null and the dialog opens without a parent.
			Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();

			_loggingHelper.logTraceEnter(getClass().getName(), "runInUIThread");

			// Ask the user for restart confirmation
			RestartDialog dlg = new RestartDialog(activeShell, Messages.restart_for_links_title, null,
					Messages.restart_for_links_msg, MessageDialog.NONE, _yesNo, 0);

			// the index of the pressed button becomes the status severity (0 = Yes)
			int severity = dlg.open();
			// Yes gives severity 0, which equals IStatus.OK, so done() treats it as consent. Any
			// other result is non-zero and counts as a refusal.
			Status s = new Status(severity, "com.ibm.notes.roaming.provider", "restart request");
			_loggingHelper.logTraceExit(getClass().getName(), "runInUIThread");
			return s;
		}
	}

	/**
	 * Message dialog used for the restart query.
	 * 
	 */
	private class RestartDialog extends MessageDialog {
		private RestartDialog(final Shell parentShell, final String dialogTitle, final Image dialogTitleImage,
				final String message, final int dialogImageType, final String[] dialogButtonLabels,
				final int defaultIndex) {
			super(parentShell, dialogTitle, dialogTitleImage, message, dialogImageType, dialogButtonLabels, defaultIndex);
		}
	}

	/**
	 * A pair of strings to identify Yes/No choice
	 */
	private final String[] _yesNo = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };

	/**
	 * @return Singleton instance
	 */
	public static synchronized QueryRestart getInstance() {
		// Safe for concurrent callers because the method is synchronized, so only one instance is
		// ever created.
		if (_instance == null) {
			_instance = new QueryRestart();
		}
		return _instance;
	}

	/**
	 * query and do restart if the user confirm so
	 * 
	 * @return true if query was invoked, false otherwise
	 */
	public boolean queryAndRestart() {
		_loggingHelper.logTraceEnter(CLAZZ, "queryAndRestart");
		DialogJob dj = new DialogJob("RoamingModeRestartDialogJob");

		// done() runs once the dialog job finishes. The workbench restarts only when the result
		// severity is 0.
		dj.addJobChangeListener(new IJobChangeListener() {
			public void aboutToRun(final IJobChangeEvent event) {

			}

			public void awake(final IJobChangeEvent event) {

			}

			public void done(final IJobChangeEvent event) {
				if (event.getResult().getSeverity() == IStatus.OK) {

					_loggingHelper.logFinest(CLAZZ, "done", "OK to restart for links upgrade/downgrade", null);
					PlatformUI.getWorkbench().restart();
				} else {
					_loggingHelper.logFinest(CLAZZ, "done", "Canceled restart for links upgrade/downgrade", null);
				}

			}

			public void running(final IJobChangeEvent event) {

			}

			public void scheduled(final IJobChangeEvent event) {

			}

			public void sleeping(final IJobChangeEvent event) {

			}
		});

		// Returns without waiting for the user. The dialog and any restart happen later on the UI
		// thread, so true only means the query was scheduled.
		dj.schedule();

		_loggingHelper.logTraceExit(CLAZZ, "queryAndRestart");

		return true;
	}
}
