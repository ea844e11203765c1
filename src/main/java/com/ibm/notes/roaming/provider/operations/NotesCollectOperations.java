/*
 * Hands out the Notes adapter's two collect operations. Each is created on its first request, and
 * later calls return that same instance, so callers of one NotesCollectOperations object share a
 * single data-collection operation and a single preference-collection operation.
 */
package com.ibm.notes.roaming.provider.operations;

import com.ibm.rcp.roaming.service.interfaces.ICollectBundleDataOperation;
import com.ibm.rcp.roaming.service.interfaces.ICollectOperations;
import com.ibm.rcp.roaming.service.interfaces.ICollectPreferencesOperation;

/**
 * The NotesCollectOperations class implements ICollectOperations for Notes-specific operations.
 */
public class NotesCollectOperations implements ICollectOperations {

	/**
	 * Null until the first getCollectBundleDataOperation call.
	 */
	private ICollectBundleDataOperation _collectBundleDataOp = null;
	private ICollectPreferencesOperation _collectPreferencesOp = null;

	/**
	 * Gets an NotesCollectBundleDataOperation.
	 * 
	 * @return Returns the NotesCollectBundleDataOperation
	 */
	public ICollectBundleDataOperation getCollectBundleDataOperation() {
		if (_collectBundleDataOp == null) {
			_collectBundleDataOp = new NotesCollectBundleDataOperation();
		}
		return _collectBundleDataOp;
	}

	public ICollectPreferencesOperation getCollectPreferencesOperation() {
		// Lazily creates a NotesCollectBundlePreferencesOperation, the same way as the bundle data
		// operation.
		if (_collectPreferencesOp == null) {
			_collectPreferencesOp = new NotesCollectBundlePreferencesOperation();
		}
		return _collectPreferencesOp;
	}
}
