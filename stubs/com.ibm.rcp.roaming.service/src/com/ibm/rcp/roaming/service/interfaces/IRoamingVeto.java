/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.interfaces;

/** Context 1 is start-up, 2 is shutdown. */
public interface IRoamingVeto {

	boolean shouldRoam(int context);
}
