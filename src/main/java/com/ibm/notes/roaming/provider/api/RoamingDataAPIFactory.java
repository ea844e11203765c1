package com.ibm.notes.roaming.provider.api;

import com.ibm.notes.roaming.provider.api.internal.RoamingDataAPI;
import com.ibm.notes.roaming.provider.interfaces.IRoamingDataAPI;

/**
 * Factory for creating provider implementations
 */
public class RoamingDataAPIFactory {
	
	/**
	 * Creates and returns an instance of the RoamingDataAPI.
	 * 
	 * @return
	 */
	public synchronized static IRoamingDataAPI getRoamingDataAPI() {
		// Every call builds a new instance; callers own it and release its Notes objects with
		// dispose.
		return new RoamingDataAPI();
	}
}
