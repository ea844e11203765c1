/*
 * Supplies the restore operations for the Notes roaming provider. Each operation is created on
 * first request and the same instance is returned afterwards. Bundle data requests get a
 * NotesRestoreBundleDataOperation, and preference requests get a
 * NotesRestoreBundlePreferencesOperation.
 */
package com.ibm.notes.roaming.provider.operations;

import com.ibm.rcp.roaming.service.interfaces.IRestoreBundleDataOperation;
import com.ibm.rcp.roaming.service.interfaces.IRestoreOperations;
import com.ibm.rcp.roaming.service.interfaces.IRestorePreferencesOperation;

public class NotesRestoreOperations implements IRestoreOperations {
	
	private IRestorePreferencesOperation _restorePreferencesOp = null;
	private IRestoreBundleDataOperation _restorePluginDataOp = null;
		
	public NotesRestoreOperations() {
	}

	/**
	 * Every caller receives the same object, so initialize or dispose done by one caller affects
	 * the next.
	 */
	public IRestoreBundleDataOperation getRestoreBundleDataOperation() {
		if (_restorePluginDataOp == null) {
			_restorePluginDataOp = new NotesRestoreBundleDataOperation();
		}
		return _restorePluginDataOp;
	}

	public IRestorePreferencesOperation getRestorePreferencesOperation() {
		if (_restorePreferencesOp == null) {
			_restorePreferencesOp = new NotesRestoreBundlePreferencesOperation();
		}
		return _restorePreferencesOp;
	}

}
