/*
 * Wraps one Domino document that holds a bundle's roaming data. The data is a zip attachment in
 * the rich text item "bundledatazip", its modification time in "bundledatalastmodifed", one
 * "$pref_"-prefixed item per preference, and the bundle id and compatible version in plain items.
 * The put methods change the document in memory, and only putBundleData saves on its own, when it
 * drops an old attachment, so callers must call save() to persist the rest. Public methods catch
 * every exception and log it, then report failure as false, null or a cached value. The getters
 * cache what they read in fields; dispose and delete null the document field, after which document
 * access fails inside those catch blocks.
 */
package com.ibm.notes.roaming.provider.api.internal;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.interfaces.IRoamingDataDocument;
import com.ibm.notes.roaming.provider.notesadapter.Messages;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;
import lotus.domino.RichTextItem;

import org.osgi.framework.Version;

public class RoamingDataDocument implements IRoamingDataDocument 
{	
	private static final String CLASS_NAME = RoamingDataDocument.class.getName();
	
	/**
	 * Created on first use by getLogger and then shared by every instance.
	 */
	private static LoggingHelper _loggingHelper = null; 

	private static LoggingHelper getLogger(){
		if (_loggingHelper == null){
			_loggingHelper = new LoggingHelper(RoamingDataDocument.class.getPackage().getName());
		}
		return _loggingHelper;
	}

	private Document _notesRoamingDataDoc = null;
	private String _bundleID = null;
	/**
	 * Zero means "not read yet". A missing, empty or unparsable stored value keeps it at zero, so
	 * the document is read again on the next call.
	 */
	private long _lastModifedTime = 0L;
	/**
	 * Holds one element once getCompatibleVersions has run, even if parsing failed.
	 */
	private Version[] _compatibleVersions = null;

	public RoamingDataDocument(Document notesRoamingDataDoc)
	{
		_notesRoamingDataDoc = notesRoamingDataDoc;
	}

	private Document getRoamingDataDoc() {
		return _notesRoamingDataDoc;
	}

	/**
	 * Looks for an attachment whose name equals the local file's name and extracts it to that
	 * file's path. It returns true only when the attachment exists and extraction succeeds. A
	 * missing item or attachment gives false, and so does a plain "bundledatazip" item, because
	 * the cast throws ClassCastException and that is caught.
	 */
	public boolean getBundleData(File localBundleDataFile) {
		Item bundleDataZipItem = null;
		RichTextItem bundleDataZipRTItem = null;
		EmbeddedObject eo = null;
		boolean rVal = false;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "getBundleData");

			bundleDataZipItem = getRoamingDataDoc().getFirstItem("bundledatazip");
			if (bundleDataZipItem != null) {
				bundleDataZipRTItem = (RichTextItem)bundleDataZipItem;
				eo = bundleDataZipRTItem.getEmbeddedObject(localBundleDataFile.getName());
				if (eo != null) {
					try {
						eo.extractFile(localBundleDataFile.getPath());
					}
					finally {
						// Released even when the extraction fails.
						eo.recycle();
						eo = null;
					}
					// Reached only if extractFile returned normally; an extraction exception
					// passes the finally block and ends in the outer catch with false.
					rVal = true;
				}

			}
			else {
				if (getLogger().isLoggable(Level.FINEST)) {
					Object[] messageArguments = {getBundleID()};
					getLogger().logFinest(CLASS_NAME, "getBundleData", "No Bundle data found for {0}", messageArguments);	
				}	
			}
		}
		catch(Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, "getBundleData", ex);
			rVal = false;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getBundleData");
		}

		return rVal;
	}

	@SuppressWarnings("unchecked")	
	public HashMap getBundlePreferences() {

		Vector vNotesItems = null;
		Item item = null;
		RichTextItem rtItem = null;
		String itemName = null;
		String itemValue = null;	
		HashMap bundleSettingsMap = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "getBundlePreferences");

			vNotesItems = getRoamingDataDoc().getItems();
			if (vNotesItems != null) {
				bundleSettingsMap = new HashMap(10);
				for (Object rawItemObject : vNotesItems) {
					
					if (rawItemObject == null)
						continue;
										
					item = (Item)rawItemObject;
					itemName = item.getName();
					if (itemName.startsWith("$pref_")) {
						// only collect items that start with preference prefix $pref_
						if (item instanceof RichTextItem) {
							rtItem = (RichTextItem)item;
							// Rich text is read as unformatted text because
							// setRichTextDocStringItem writes preferences as rich text items.
							itemValue = rtItem.getUnformattedText();

						}
						else {
							itemValue = item.getText();
						}

						// If two items share a name, the later one in the Vector overwrites the
						// earlier entry.
						bundleSettingsMap.put(itemName.substring("$pref_".length(), itemName.length()), itemValue);
					}

				}
			}

			return bundleSettingsMap;

		}
		catch(Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, "getBundlePreferences", ex);
			return bundleSettingsMap;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getBundlePreferences");
		}

	}

	/**
	 * Replaces the attachment of the same file name. An existing one is removed and the document
	 * saved at once, before the new file is embedded. If embedding then fails, the stored document
	 * no longer has the old attachment. The new attachment and timestamp are not saved here.
	 */
	public boolean putBundleData(File rawBundleData, long fileLastModifiedTime) {

		Item bundleDataZipItem = null;
		RichTextItem bundleDataZipRTItem = null;
		EmbeddedObject eo = null;
		boolean rVal = false;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "putBundleData");

			bundleDataZipItem = getRoamingDataDoc().getFirstItem("bundledatazip");
			if (bundleDataZipItem != null) {
				bundleDataZipRTItem = (RichTextItem)bundleDataZipItem;
				eo = bundleDataZipRTItem.getEmbeddedObject(rawBundleData.getName());
				if (eo != null) {
					eo.remove();
					save();
				}
			}
			else {
				bundleDataZipRTItem = getRoamingDataDoc().createRichTextItem("bundledatazip");
			}

			if (bundleDataZipRTItem != null) {
				bundleDataZipRTItem.embedObject(EmbeddedObject.EMBED_ATTACHMENT, "", rawBundleData.getCanonicalPath(), rawBundleData.getName());
			}

			// Stored as a decimal string for getBundleDataLastModifiedTime. The cached
			// _lastModifedTime is not refreshed, so a value cached earlier on this instance stays.
			setDocStringItem(getRoamingDataDoc(), "bundledatalastmodifed", Long.toString(fileLastModifiedTime));

			rVal = true;
		}
		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "putBundleData", ex);
			rVal = false;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "putBundleData");
		}

		return rVal;
	}

	@SuppressWarnings("unchecked")
	private boolean purgeUnusedPrefKeyFields(HashMap newPrefKeys) {

		Vector vNotesItems = null;
		boolean rVal = false;
		String itemName = null;
		String itemPrefKeyName = null;
		Object rawItemObject = null;
		Item item = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "purgeUnusedPrefKeyFields");
			
			if (newPrefKeys != null) {
				vNotesItems = getRoamingDataDoc().getItems();

				if (vNotesItems != null) {
					// The Vector is a snapshot; items recreated by setRichTextDocStringItem during
					// the loop are not visited again.
					for (Iterator iterator = vNotesItems.iterator(); iterator.hasNext();) {

						rawItemObject = iterator.next();
						if (rawItemObject == null)
							continue;

						item = (Item)rawItemObject;
						itemName = item.getName();
						if (itemName.startsWith("$pref_")) {
							itemPrefKeyName = itemName.substring("$pref_".length(), itemName.length());
							if (newPrefKeys.containsKey(itemPrefKeyName)) 
								continue;

							if (getLogger().isLoggable(Level.FINEST)) {
								Object[] messageArguments = {itemPrefKeyName};
								getLogger().logFinest(CLASS_NAME, "purgeUnusedPrefKeyFields", "Removing Pref field for {0}", messageArguments);
							}

							// remove the doc item by setting the value to $$RemovedPrefKey
							setRichTextDocStringItem(getRoamingDataDoc(), itemName, "$$RemovedPrefKey");
						}

					}
				}
			}

			rVal = true;

		}
		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "purgeUnusedPrefKeyFields", ex);
			rVal = false;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "purgeUnusedPrefKeyFields");
		}

		return rVal;

	}
	
	@SuppressWarnings("unchecked")
	public boolean putBundlePreferences(HashMap bundlePrefs) { 

		boolean rVal = false;
		String key = "";
		String value = "";

		StringBuffer sb = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "putBundlePreferences");
			sb = new StringBuffer("");

			//purge unused preference keys from the bundle document
			purgeUnusedPrefKeyFields(bundlePrefs);

			for (Iterator iterator = bundlePrefs.keySet().iterator(); iterator.hasNext();) {
				key = (String)iterator.next();
				value = (String)bundlePrefs.get(key);

				// Example: a 70000-character value is logged as an error and skipped. Its key is
				// still in the map, so purging left its old item unchanged.
				if (value.length() > 63000) {
					Object[] messageArguments = {key, Integer.toString(value.length())};
					getLogger().logError(CLASS_NAME, "putBundlePreferences", Messages.error_skip_large_preference, messageArguments);
					continue;
				}

				setRichTextDocStringItem(getRoamingDataDoc(), "$pref_" + key, value);

				// The summary text is built only when FINEST logging is on, so normal runs skip
				// the string work.
				if (getLogger().isLoggable(Level.FINEST)) {
					sb.append(key);
					sb.append("=");
					sb.append(value);
					sb.append("\r\n");
				}

			}

			if (getLogger().isLoggable(Level.FINEST)) {				
				// The summary is stored in "prefnamesandvalues" only under FINEST logging and
				// under the same 63000 limit.
				if (sb.length() < 63000) {
					setRichTextDocStringItem(getRoamingDataDoc(), "prefnamesandvalues", sb.toString());
				}
				Object[] messageArguments = {getBundleID(), sb.toString()};
				getLogger().logFinest(CLASS_NAME, "collectBundlePreferences", "Stored preferences from bundle \"{0}\" \n {1}", messageArguments);
				
			}

			rVal = true;

		}
		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "putBundlePreferences", ex);
			rVal = false;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "putBundlePreferences");
		}

		return rVal;

	}

	/**
	 * Only the first item with the name is compared. Equal text returns false with no write.
	 * Otherwise the old item is removed and a new rich text item is created holding the value,
	 * returning true. When the current value is null, the old item is not removed and a second
	 * item with the same name is added.
	 */
	private boolean setRichTextDocStringItem(Document doc, String itemName, String value) {

		boolean rVal = false;
		RichTextItem richText = null;
		Item item = null;	
		String currentValue = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "setRichTextDocStringItem");

			item = doc.getFirstItem(itemName);
			if (item != null){
				if (getLogger().isLoggable(Level.FINEST)) {
					Object[] messageArguments = {itemName};
					getLogger().logFinest(CLASS_NAME, "setRichTextDocStringItem", "Pref field for {0} found", messageArguments);	
				}							

				if (item instanceof RichTextItem) {
					richText = (RichTextItem)item;
					currentValue = richText.getUnformattedText();
				}
				else {
					currentValue = item.getValueString();
				}

				if (currentValue != null) {
					// Only an equal value counts as unchanged and is not rewritten. A value
					// differing only in letter case is stored.
					if (currentValue.equals(value)) {
						if (getLogger().isLoggable(Level.FINEST)) {
							Object[] messageArguments = {itemName, value};
							getLogger().logFinest(CLASS_NAME, "setRichTextDocStringItem", "Pref {0}={1} not stored in roaming data doc, it is already in the data doc and contains the same value"
								, messageArguments);
						}
						return false;
					}
					else {

						if (getLogger().isLoggable(Level.FINEST)) {
							Object[] messageArguments = {itemName, currentValue};
							getLogger().logFinest(CLASS_NAME, "setRichTextDocStringItem", "Removing existing doc field for pref {0}={1}", messageArguments);	
						}

						// Removal comes before creation so the name does not end up with two
						// items.
						item.remove();
					}
				}

			}

			if (getLogger().isLoggable(Level.FINEST)) {
				Object[] messageArguments = {itemName, value};
				getLogger().logFinest(CLASS_NAME, "setRichTextDocStringItem", "Creating RT Pref field for {0}={1}", messageArguments);	
			}

			//Create the doc item
			richText = doc.createRichTextItem(itemName);
			richText.appendText(value);

			rVal = true;

		}
		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "setRichTextDocStringItem", ex);
			rVal = false;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "setRichTextDocStringItem");
		}

		return rVal;

	}

	/**
	 * Updates the first item in place with setValueString, or appends a new text item when none
	 * exists. It returns false when the value is unchanged or on an exception.
	 */
	private boolean setDocStringItem(Document doc, String itemName, String value){

		boolean rVal = false;
		Item item = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "setDocStringItem");
			item = doc.getFirstItem(itemName);
			if (item != null){ 
				String currentValue = item.getValueString();
				// Same rule as the rich text version. A missing item is appended as a plain text
				// item.
				if (currentValue == null || !currentValue.equals(value))
					item.setValueString(value);
				else {
					if (getLogger().isLoggable(Level.FINEST)) {
						Object[] messageArguments = {itemName, value};
						getLogger().logFinest(CLASS_NAME, "setDocStringItem", "Pref {0}={1} not stored in roaming data doc, it is already in the data doc and contains the same value"
								, messageArguments);
				}
					return false;
				}
			}
			else {
				doc.appendItemValue(itemName, value);
			}

			rVal = true;
		}

		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "setDocItem", ex);
			rVal = false;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "setDocItem");
		}

		return rVal;

	}	

	// Lock object to ensure that only one save is happening at a time
	private static Object _lock = new Object();

	/**
	 * The lock is static, so saves of all instances in this class loader run one at a time.
	 * save(true) asks Domino to force the save; its result is returned, or false on an exception.
	 */
	public boolean save() {
		
		boolean saved = false;

		try {
			
			getLogger().logTraceEnter(CLASS_NAME, "save");

			synchronized (_lock) {
				if (getLogger().isLoggable(Level.FINEST)) {
					Object[] messageArguments = {getBundleID()};
					getLogger().logFinest(CLASS_NAME, "save", "Saving bundle document for bundle {0}", messageArguments);	
				}
				saved = getRoamingDataDoc().save(true);
			}
		}
		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "save", ex);
			saved = false;
		}
		
		finally {
			
			getLogger().logTraceExit(CLASS_NAME, "save");
		}

		return saved;

	}

	/**
	 * Reads "bundleid" once and caches it. After an exception the field stays null, null is
	 * returned, and the next call reads again.
	 */
	public String getBundleID() {

		try {
			
			getLogger().logTraceEnter(CLASS_NAME, "getBundleID");

			if (_bundleID == null) {
				_bundleID = getRoamingDataDoc().getItemValueString("bundleid");
			}
		}

		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "getBundleID", ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getBundleID");
		}

		return _bundleID;
	}

	public long getBundleDataLastModifiedTime() {

		String rawvalue = null;

		try {
			
			getLogger().logTraceEnter(CLASS_NAME, "getBundleDataLastModifiedTime");
			if (_lastModifedTime == 0L) {
				rawvalue = getRoamingDataDoc().getItemValueString("bundledatalastmodifed");
				// An empty or missing value leaves zero. A non-numeric one throws
				// NumberFormatException, which is caught, so zero is returned.
				if (rawvalue != null && !rawvalue.equalsIgnoreCase("")) {
					_lastModifedTime = Long.parseLong(rawvalue);
				}
			}
		}

		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "getBundleDataLastModifiedTime", ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getBundleDataLastModifiedTime");
		}

		return _lastModifedTime;
	}

	/**
	 * remove(true) asks Domino to force the deletion. The field is nulled only if remove returns
	 * normally; if it throws, the wrapper keeps its document.
	 */
	public boolean delete() {

		boolean removed = false;

		try {
			
			getLogger().logTraceEnter(CLASS_NAME, "delete");
			removed = getRoamingDataDoc().remove(true);
			_notesRoamingDataDoc = null;
		}
		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "delete", ex);
			removed = false;
		}
		finally {
			
			getLogger().logTraceExit(CLASS_NAME, "delete");
		}

		return removed;
	}

	/**
	 * Recycling frees the Domino handle. The null check makes a second call, or a call after
	 * delete, do nothing.
	 */
	public void dispose() {
		try {
			
			getLogger().logTraceEnter(CLASS_NAME, "dispose");
			if (_notesRoamingDataDoc != null) {				
				_notesRoamingDataDoc.recycle();
				_notesRoamingDataDoc = null;
			}
		}
		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "dispose", ex);
		}
		finally {
			
			getLogger().logTraceExit(CLASS_NAME, "dispose");
		}
	}

	public Version[] getCompatibleVersions() {

		String value = null; 

		try {
			
			getLogger().logTraceEnter(CLASS_NAME, "getCompatibleVersions");
			// The array is allocated before the item is read. If the Version constructor throws,
			// the element stays null, and later calls return that array without reading again.
			if (_compatibleVersions == null) {
				_compatibleVersions = new Version[1];
				value = getRoamingDataDoc().getItemValueString("compatibleversions");
				_compatibleVersions[0] = new Version(value);
			}
		}

		catch(Exception ex){
			getLogger().printStackTrace(CLASS_NAME, "getCompatibleVersions", ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getCompatibleVersions");
		}

		return _compatibleVersions;
	}

}
