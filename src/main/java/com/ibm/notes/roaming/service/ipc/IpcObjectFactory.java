package com.ibm.notes.roaming.service.ipc;

import com.ibm.notes.roaming.service.ipc.exception.IpcException;
import com.ibm.notes.roaming.service.ipc.internal.request.AdminPRequest;
import com.ibm.notes.roaming.service.ipc.internal.request.RoamingJournalRequest;
import com.ibm.notes.roaming.service.ipc.internal.request.RoamingNabRequest;
import com.ibm.notes.roaming.service.ipc.internal.request.RoamingReplicationRequest;
import com.ibm.notes.roaming.service.ipc.request.IAdminPRequest;
import com.ibm.notes.roaming.service.ipc.request.IRequest;
import com.ibm.notes.roaming.service.ipc.request.IRoamingJournalRequest;
import com.ibm.notes.roaming.service.ipc.request.IRoamingNabRequest;
import com.ibm.notes.roaming.service.ipc.request.IRoamingReplicationRequest;

/**
 * The class is used to create different implementations of Request objects
 * 
 */
public class IpcObjectFactory {
	/**
	 * Created eagerly. The factory holds no state.
	 */
	private static IpcObjectFactory instance = new IpcObjectFactory();
	
	/** private constructor so that only one instance is used */
	private IpcObjectFactory() {}
	
	/**
	 * @return This method returns the static instance of the class
	 */
	public static IpcObjectFactory getInstance() {
		return instance;
	}
	
	/**
	 * This method gives a new instance of a request
	 * @param requestType a request type
	 * @return a request object of the specified type
	 * @throws IpcException
	 */
	public IRequest getRequestObject(Class requestType) 
		throws IpcException {
		// note: use equality (==) for Class comparison not .equals()

		if (requestType == IAdminPRequest.class) {			
			// Each call returns a new request. Only these four interface classes match by
			// identity, so an implementation class or subinterface falls through to the exception.
			return new AdminPRequest();
		}
		else if (requestType == IRoamingNabRequest.class) {			
			return new RoamingNabRequest();
		}
		else if (requestType == IRoamingReplicationRequest.class) {			
			return new RoamingReplicationRequest();
		}
		else if (requestType == IRoamingJournalRequest.class) {			
			return new RoamingJournalRequest();
		}
		else {
			// A null or unlisted type ends here.
			throw new IpcException("Unknown requestType"); //$NON-NLS-1$
		}
	}
}
