/*
 * Groups the collect and restore operation sets for the Notes roaming provider. Each set is built
 * on its first request, NotesCollectOperations or NotesRestoreOperations, and then reused.
 */
package com.ibm.notes.roaming.provider.operations;

import com.ibm.rcp.roaming.service.interfaces.ICollectOperations;
import com.ibm.rcp.roaming.service.interfaces.IRestoreOperations;
import com.ibm.rcp.roaming.service.interfaces.IRoamingCollectAndRestoreOperations;

public class NotesRoamingCollectAndRestoreOperations implements IRoamingCollectAndRestoreOperations {

	private ICollectOperations _collectOperations = null;
	private IRestoreOperations _restoreOperations = null;
		
	public NotesRoamingCollectAndRestoreOperations(){
	}
	
	public ICollectOperations getCollectOperations() {
		if (_collectOperations == null) {
			_collectOperations = new NotesCollectOperations();
		}
		return _collectOperations;
	}

	/**
	 * Returning one cached NotesRestoreOperations also keeps the restore operations it caches the
	 * same across calls.
	 */
	public IRestoreOperations getRestoreOperations() {
		if (_restoreOperations == null) {
			_restoreOperations = new NotesRestoreOperations();
		}
		return _restoreOperations;
	}

}
