/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.jobs;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/** Roaming jobs run one at a time. */
public class RoamingJobSchedulingRule implements ISchedulingRule {

	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	public boolean isConflicting(ISchedulingRule rule) {
		return rule instanceof RoamingJobSchedulingRule;
	}
}
