/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationSettings;
import com.ibm.rcp.roaming.service.jobs.RoamingJobSchedulingRule;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A roaming operation is a Job: the host initializes it with the roaming mode, hands it the
 * operation settings, schedules it and reads its result once it is done. Operations run one at a
 * time.
 */
public abstract class RoamingOperation extends Job {

	protected IRoamingOperationResult _operationResult = null;
	private IRoamingMode _mode = null;
	private IRoamingOperationSettings _settings = null;

	protected RoamingOperation(String name, IProgressMonitor monitor) {
		super(name);
		setRule(new RoamingJobSchedulingRule());
	}

	public boolean initialize(IRoamingMode mode) {
		_mode = mode;
		return true;
	}

	public void dispose() {
	}

	public void schedule(int delay) {
		super.schedule((long) delay);
	}

	public void addRoamingJobListener(IJobChangeListener listener) {
		addJobChangeListener(listener);
	}

	public void setRoamingOperationSettings(IRoamingOperationSettings settings) {
		_settings = settings;
	}

	public IRoamingOperationSettings getRoamingOperationSettings() {
		return _settings;
	}

	public IRoamingMode getRoamingOperationMode() {
		return _mode;
	}

	public IRoamingOperationResult getOperationResult() {
		return _operationResult;
	}
}
