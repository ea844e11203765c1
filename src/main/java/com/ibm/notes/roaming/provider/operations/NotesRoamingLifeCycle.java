/*
 * Connects the Notes client to the roaming service's lifecycle callbacks, and mostly acts by
 * reacting to changes on the roaming preferences node. initialize registers a listener on that
 * node, schedules a background job that shows or hides the roaming preference pages, and starts
 * the IPC link; roamingPostShutdown removes the same listener through the shared
 * _prefsChangeListener field, so initialize must run first for it to have any effect. The listener
 * sends each change to handlePrefChangeEvent, which branches on the key to upgrade or downgrade
 * the user, schedule replication, toggle roaming replication, reset the preferences, or ask for a
 * restart. Every path that touches the Notes API wraps it in NotesThread.sinitThread and
 * stermThread, with stermThread in a finally block so that each init is matched.
 */
package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.Constants;
import com.ibm.notes.roaming.provider.notesadapter.NotesAdapter;
import com.ibm.notes.roaming.provider.notesadapter.NotesIPCAdapter;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingSettings;
import com.ibm.notes.roaming.provider.notesadapter.RoamingUserInfo;
import com.ibm.notes.roaming.provider.notesadapter.ui.QueryRestart;
import com.ibm.rcp.roaming.service.interfaces.IRoamingLifeCycle;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;
import com.ibm.rcp.roaming.service.operations.util.RemoteDirUtils;

import java.util.HashSet;
import java.util.Set;

import lotus.notes.NotesThread;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

/**
 * The Lifecycle class adaptor to provide lifecycle notification to 
 * Lotus notes platform. 
 */
public class NotesRoamingLifeCycle implements IRoamingLifeCycle {
   
    /**
     * Passed as the source class to every trace and log call in this class.
     */
    private static final String CLASS_NAME=NotesRoamingLifeCycle.class.getName();

    /**
     * Created on the first getLogger call and then shared by every instance of this class.
     */
    private static LoggingHelper _loggingHelper=null;

    /**
     * Holds the listener added by registerRoamingPrefsChangeListener, so that roamingPostShutdown
     * can remove that exact object; it is null before registration and after removal.
     */
    private IEclipsePreferences.IPreferenceChangeListener _prefsChangeListener=null;

    /**
     * The delay in milliseconds (10 seconds) before the first preference panel visibility job runs
     * from initialize; the IS_ROAMING_USER handler reschedules the job with only 100 ms.
     */
    private static final int PREF_PANEL_JOB_DELAY=10000;

    private LoggingHelper getLogger(){
        	if(_loggingHelper == null){
        		// The logger is named after this class's package, not the class itself.
        		_loggingHelper=new LoggingHelper(NotesRoamingLifeCycle.class.getPackage().getName());        		
        		}    		
    		return _loggingHelper;
    	}

    /**
     * Roaming post-shutdown notification. Removes the listener that initialize() added to the
     * roaming preferences node.
     */
    public void roamingPostShutdown() {
    	try{
    		getLogger().logTraceEnter(CLASS_NAME,"roamingPostShutdown");
    		if (_prefsChangeListener != null) {
    			PrefsUtils.getRoamingPreferencesNode().removePreferenceChangeListener(_prefsChangeListener);
    			// Clearing the field turns a second shutdown call into a no-op.
    			_prefsChangeListener = null;
    		}
    	}catch(Exception e){
    		getLogger().printStackTrace(CLASS_NAME,"roamingPostShutdown",e);
    	}finally{
    		getLogger().logTraceExit(CLASS_NAME,"roamingPostShutdown");
    	}
    }

    /**
     * Roaming post-startup notification. Only traces entry and exit.
     */
    public void roamingPostStartup() {
    	try{
    		getLogger().logTraceEnter(CLASS_NAME,"roamingPostStartup");
    		
    	}catch(Exception e){
    		getLogger().printStackTrace(CLASS_NAME,"roamingPostStartup",e);
    	}finally{
    		getLogger().logTraceExit(CLASS_NAME,"roamingPostStartup");
    	}
    }
    
    /**
     * Roaming pre-shutdown notification. Only traces entry and exit.
     */
    public void roamingPreShutdown() {
    	try{
    		getLogger().logTraceEnter(CLASS_NAME,"roamingPreShutdown");
    		
    	}catch(Exception e){
    		getLogger().printStackTrace(CLASS_NAME,"roamingPreShutdown",e);
    	}finally{
    		getLogger().logTraceExit(CLASS_NAME,"roamingPreShutdown");
    	}    	
    }

    /**
     * Roaming pre-startup notification. Only traces entry and exit.
     */
    public void roamingPreStartup() {
    	try{
    		getLogger().logTraceEnter(CLASS_NAME,"roamingPreStartup");
    		
    	}catch(Exception e){
    		getLogger().printStackTrace(CLASS_NAME,"roamingPreStartup",e);
    	}finally{
    		getLogger().logTraceExit(CLASS_NAME,"roamingPreStartup");
    	}
    }

    /**
     * Registers a change listener on the roaming preferences node.
     */
    private void registerRoamingPrefsChangeListener(){
    	try{
    		getLogger().logTraceEnter(CLASS_NAME,"registerRoamingPrefsChangeListener");
    		IEclipsePreferences  roamingPrefs=PrefsUtils.getRoamingPreferencesNode();
    		// The anonymous listener only forwards to handlePrefChangeEvent, so all key dispatch
    		// lives in one method.
    		_prefsChangeListener = new IEclipsePreferences.IPreferenceChangeListener(){
    			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
    				handlePrefChangeEvent(event);  
    			}
    		};
    		roamingPrefs.addPreferenceChangeListener(_prefsChangeListener);
    	}catch(Exception e){
			getLogger().printStackTrace(CLASS_NAME,"registerRoamingPrefsChangeListener",e);
		}finally{
			getLogger().logTraceExit(CLASS_NAME,"registerRoamingPrefsChangeListener");
		}
    }

    /**
     * Called on a roaming preference change. 
     *  @param event The preference change event
     */
    private void handlePrefChangeEvent(IEclipsePreferences.PreferenceChangeEvent event) {
        String property;
        String oldValue;
        String newValue;
		try {
			getLogger().logTraceEnter(CLASS_NAME,"handlePrefChangeEvent");
			// Keys are matched exactly and case-sensitively, and any key not tested below is
			// ignored; old and new values are null when the preference was newly added or removed.
			property=event.getKey();
            if (property.compareTo("UPGRADE_TO_ROAMING") == 0) {
            	oldValue=(String) event.getOldValue();
            	newValue=(String) event.getNewValue();
            	Object[] logArgs={property, oldValue, newValue};
        		getLogger().logFinest(CLASS_NAME, "handlePrefChangeEvent", "property={0} oldValue={1} newValue={2}", logArgs);
                // Boolean.valueOf is true only for "true" in any case, and the value must really
                // change. For example, old "false" to new "true" upgrades, old null to "true"
                // upgrades, and old "TRUE" to "true" does nothing.
                if (newValue != null && Boolean.valueOf(newValue)
                        && (oldValue == null || oldValue.compareToIgnoreCase(newValue) != 0)) {

                	// Upgrade from DOMINO roaming to FS roaming
        			getLogger().logFinest(CLASS_NAME, "preferenceChange",
        					"Upgrade to FS Roaming Event",null,null);
                    // Upgrade from DOMINO roaming to FS roaming
                    doUpgradeUserToFSRoaming();
                }
                // Any new value other than "true", such as "false" or "yes", counts as a
                // downgrade; a first assignment of "false" (old null) also downgrades here.
                if (newValue != null && !Boolean.valueOf(newValue)
                        && (oldValue == null || oldValue.compareToIgnoreCase(newValue) != 0)) {

                	// Downgrade from FS roaming to DOMINO roaming
        			getLogger().logFinest(CLASS_NAME, "preferenceChange",
        					"got Downgrade from FS Roaming Event",null,null);
                    // Downgrade from FS roaming to DOMINO roaming
    				doDowngradeUserFromFSRoaming();
                }
            } else if (property
                    .compareTo("COLLECT_ON_UPGRADE_COMPLETED") == 0) {
            	oldValue=(String) event.getOldValue();
            	newValue=(String) event.getNewValue();
            	Object[] logArgs={property, oldValue, newValue};
        		getLogger().logFinest(CLASS_NAME, "handlePrefChangeEvent", "property={0} oldValue={1} newValue={2}", logArgs);
                // After scheduling, the key is reset to false. The resulting true-to-false event
                // fails the Boolean.valueOf(newValue) test, so it does not schedule again.
                if (newValue != null && Boolean.valueOf(newValue)
                        && (oldValue == null || oldValue.compareToIgnoreCase(newValue) != 0)) {

                	// Kick off replication thread
        			getLogger().logFinest(CLASS_NAME, "preferenceChange",
        					"got Collect on Upgrade Completed Event",null);
					// Kick off replication thread
					scheduleBackgroundReplication();
					// Reset Preference
					PrefsUtils.setRoamingPreferenceBoolean("COLLECT_ON_UPGRADE_COMPLETED", false);
                }
            }else if (property.compareTo("ROAMING_DISABLED") == 0){
				oldValue = (String) event.getOldValue();
				newValue = (String) event.getNewValue();
            	Object[] logArgs={property, oldValue, newValue};
        		getLogger().logFinest(CLASS_NAME, "handlePrefChangeEvent", "property={0} oldValue={1} newValue={2}", logArgs);
                if (newValue != null && Boolean.valueOf(newValue)
                        && (oldValue == null || oldValue.compareToIgnoreCase(newValue) != 0)) {
					// Replication is only turned off for a user that PrefsUtils reports as
					// roaming.
					if (PrefsUtils.isRoamingUser()){
						NotesIPCAdapter.getNotesIPCAdapter().disableRoamingReplication();
					}								
				}
                // Because of the old-value check inside, the first assignment of false does not
                // enable replication; only a real change from a stored value does.
                if (newValue != null && !Boolean.valueOf(newValue)
                        && (oldValue == null || oldValue.compareToIgnoreCase(newValue) != 0)) {
                	if (oldValue != null) {	// not first time
    					if (PrefsUtils.isRoamingUser()) {
    						NotesIPCAdapter.getNotesIPCAdapter().enableRoamingReplication();
    					}
                	}
				}
            } else if (property.compareTo("IS_ROAMING_USER") == 0) {
            	oldValue=(String) event.getOldValue();
            	newValue=(String) event.getNewValue();
            	Object[] logArgs={property, oldValue, newValue};
        		getLogger().logFinest(CLASS_NAME, "handlePrefChangeEvent", "property={0} oldValue={1} newValue={2}", logArgs);
                // Any real change of the roaming-user flag, in either direction, reschedules the
                // panel job after 100 ms, because setPrefPanelEnablement reads that flag.
                if (newValue != null && (oldValue == null || oldValue.compareToIgnoreCase(newValue) != 0)) {                	
                	initPrefPanelEnablement(100);
                }
                if (newValue != null && !Boolean.valueOf(newValue)
                        && (oldValue == null || oldValue.compareToIgnoreCase(newValue) != 0)){
                	if (oldValue != null) {	// not first time
						NotesAdapter na = null;
						// Starting at 1 means that when the Notes state cannot be read, the clear
						// below is skipped and the preferences survive.
						int stateRoaming = 1;
						try {
							// Every Notes call on this thread must sit between sinitThread and
							// stermThread. The adapter is disposed in finally before the thread is
							// terminated.
							NotesThread.sinitThread();
							na = new NotesAdapter();
							stateRoaming = na.getNotesEnvironment()
									.getRoamingUserState();
						} catch (Exception e) {
							getLogger().printStackTrace(CLASS_NAME, "handlePrefChangeEvent", e);
						} finally {
							if (na != null) {
									na.dispose();
							}
							NotesThread.stermThread();
						}
						// If user still roaming upgraded, don't clear file.
						if (stateRoaming != 1){
							PrefsUtils.clearRoamingPreferencesNode();
						}
						// The flag is forced to false whether or not the node was cleared.
						PrefsUtils.setRoamingPreferenceBoolean("IS_ROAMING_USER", false);
                	}
                }
    		}else if (property.compareTo("UPGRADE_COMPLETE") == 0) {
    			oldValue = (String) event.getOldValue();
    			newValue = (String) event.getNewValue();
            	Object[] logArgs={property, oldValue, newValue};
        		getLogger().logFinest(CLASS_NAME, "handlePrefChangeEvent", "property={0} oldValue={1} newValue={2}", logArgs);
                if (newValue != null && Boolean.valueOf(newValue)
                        && (oldValue != null && (oldValue.compareToIgnoreCase(newValue) != 0))) {
				}

    		}else if (property.compareTo("RoamFSAccess") == 0) {
    			oldValue = (String) event.getOldValue();
    			newValue = (String) event.getNewValue();
            	Object[] logArgs={property, oldValue, newValue};
        		getLogger().logFinest(CLASS_NAME, "handlePrefChangeEvent", "property={0} oldValue={1} newValue={2}", logArgs);
                // Only a change into or out of the value "2" asks to restart. For example, "1" to
                // "2" and "2" to "1" both prompt, while "0" to "1" and a first assignment (old
                // null) do not.
                if ((newValue != null && newValue.equalsIgnoreCase("2"))
                        && (oldValue != null && (oldValue.compareToIgnoreCase(newValue) != 0))) {
                	QueryRestart.getInstance().queryAndRestart();
				}
                if ((oldValue != null && oldValue.equalsIgnoreCase("2"))
                        && (newValue != null && (oldValue.compareToIgnoreCase(newValue) != 0))){
                	QueryRestart.getInstance().queryAndRestart();
				}

    		}else if (property.compareTo("RoamAllowDisable") == 0) {
    			// Only the new value is read. Any event whose new value is exactly "0" resets
    			// ROAMING_DISABLED, even when the old value was also "0".
    			newValue = (String) event.getNewValue();
            	Object[] logArgs={property, newValue};
        		getLogger().logFinest(CLASS_NAME, "handlePrefChangeEvent", "property={0} newValue={1}", logArgs);
                if ((newValue != null && newValue.equals("0"))) {
                	PrefsUtils.setRoamingPreferenceBoolean("ROAMING_DISABLED", false);
				}

    		}
		} catch (Exception e) {
			// Exceptions from every branch are caught and logged here, so none reaches the code
			// that fires the preference event.
			getLogger().printStackTrace(CLASS_NAME,"handlePrefChangeEvent",e);
		}finally{
			getLogger().logTraceExit(CLASS_NAME,"handlePrefChangeEvent");
		}

    }

    /**
     * Schedule replication  in a thread.
     */
    private void scheduleBackgroundReplication(){
    	NotesRoamingSettings rs=null;

    	try{
			getLogger().logTraceEnter(CLASS_NAME,"scheduleBackgroundReplication");
			// The Notes thread is needed only to read the roaming settings. It is terminated in
			// finally once scheduling returns, and the job then runs on its own job thread.
			NotesThread.sinitThread();			
			// Initialize replication job
			ReplicateOnUpgradeJob job = new ReplicateOnUpgradeJob();
			// Schedule replication - in Domino mode wait 5 minutes before starting
            rs = NotesRoamingSettings.getNotesRoamingSettings();
            // In FS mode the job is scheduled with no delay; in Domino mode it waits
            // Constants.REPLICATE_ON_UPGRADE_JOB_INTERVAL.
            if (!rs.getRoamingInDominoMode()) {
    			job.schedule();
            }else {
    			// The 5 minute wait in Domino mode. In FS mode the job starts at once.
    			job.schedule(Constants.REPLICATE_ON_UPGRADE_JOB_INTERVAL);
            }
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME,"scheduleBackgroundReplication",e);			
		}finally{
			NotesThread.stermThread();
			getLogger().logTraceExit(CLASS_NAME,"scheduleBackgroundReplication");
		}
    }

    /**
     * Do user upgrade
     */    
	private void doUpgradeUserToFSRoaming() {
		NotesAdapter na=null;
		String serverName=null;
		String replicaServers=null;		
		String serverPath=null;
		String accessMode=null;
		
		try {
			getLogger().logTraceEnter(CLASS_NAME,"doUpgradeUserToFSRoaming");
			NotesThread.sinitThread();

			// Get roamingServerName
			serverName = PrefsUtils.getRoamingPreferenceString("RoamSrvrFromPNAB", null);
			// Environment variables in the configured server name are resolved before the name is
			// used for the replica fallback and the default subdirectory.
			serverName = RemoteDirUtils.resolveEnvVars(serverName);
			// Get roamingReplictaServer
			replicaServers = PrefsUtils.getRoamingPreferenceString("RoamRplSrvrs", null);
			if (replicaServers == null){
				// With no replica list configured, the roaming server is its own only replica.
				replicaServers = serverName;
			}
			// Get roamingServerDir
			serverPath = PrefsUtils.getRoamingPreferenceString("RoamSubdirFromPNAB", null);
			// Get roamingServerDir alternative if PADD not present
			if (serverPath == null){
				// The NotesAdapter is created only in this fallback path, which is why finally
				// checks it for null before disposing it. The user name from the Notes environment
				// and the server name produce the default subdirectory.
				na = new NotesAdapter();
				serverPath=RemoteDirUtils.getDefaultRoamingSubdirectory(serverName, na.getNotesEnvironment().getUserName());
			}			
			// Get Access Mode
			accessMode=PrefsUtils.getRoamingPreferenceString("RoamFSAccess", null);
			
			// Set info in a new RoamingUserInfo
			RoamingUserInfo userInfo = new RoamingUserInfo();
			userInfo.setRoamingServerName(serverName);
			// The replica preference string, or the server name, becomes a single array element;
			// it is not split here.
			userInfo.setRoamingReplicaServerList(new String[] {replicaServers});
			// The user info describes FS roaming, so Domino mode is off and no file list is
			// supplied.
			userInfo.setRoamingInDominoMode(false);
			userInfo.setRoamingUserSubDir(serverPath);
			userInfo.setFSAccessMode(accessMode);
			userInfo.setRoamingFileList(null);									
			// Get IPCAdapter instance and perform upgrade
			NotesIPCAdapter.getNotesIPCAdapter()
					.upgradeUserToFSRoaming(userInfo);
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME,"doUpgradeUserToFSRoaming",e);
		} finally{
			if (na != null){
				na.dispose();
			}
			NotesThread.stermThread();
			getLogger().logTraceExit(CLASS_NAME,"doUpgradeUserToFSRoaming");
		}
    }

    /**
     * Do user downgrade
     */
    private void doDowngradeUserFromFSRoaming() {
    	// The downgrade is done entirely by the IPC adapter, without thread setup or logging here.
    	NotesIPCAdapter.getNotesIPCAdapter().downgradeUserFromFSRoaming();
	}

    /**
     * Set preference page enablement.
     */  
	private void setPrefPanelEnablement() {
		IWorkbench wb = null;
		IWorkbenchActivitySupport activitySupport = null;
		IActivityManager activityManager = null;
		Set<String> enabledIDs = null;
		
		boolean enabled=false;
		boolean fsRoaming=false;
		boolean roamingUser=false; 

		try {
			getLogger().logTraceEnter(CLASS_NAME,"setPrefPanelEnablement");
			// The Notes thread is initialized only for roaming users, and the finally block uses
			// this same flag so that stermThread pairs with sinitThread.
			roamingUser=PrefsUtils.isRoamingUser();
			if (roamingUser){
				NotesThread.sinitThread();
	        	NotesRoamingSettings rs = NotesRoamingSettings.getNotesRoamingSettings();
	        	fsRoaming=!rs.getRoamingInDominoMode();
			}
			// The pages are shown for a roaming user in FS mode, or when the user upgraded to FS.
			// For example, a roaming user in Domino mode without a user upgrade has them hidden.
			if (fsRoaming || (PrefsUtils.isFSUpgradeByUser()))
				enabled=true;
			getLogger().logFinest(CLASS_NAME, "setPrefPanelEnablement", "Preference panel enabled: "
					+ enabled, null);
			wb = PlatformUI.getWorkbench();
			activitySupport = wb.getActivitySupport();
			activityManager = activitySupport.getActivityManager();
			// setEnabledActivityIds replaces the whole enabled set. The current ids are therefore
			// copied into a mutable set, so every other activity keeps its state and only the
			// roaming pages id is added or removed.
			enabledIDs = new HashSet<String>(activityManager.getEnabledActivityIds());
			
			if (enabled) {
			    enabledIDs.add("activity.notes.roaming.pref.pages");
			} else {
			    enabledIDs.remove("activity.notes.roaming.pref.pages");
			}
			activitySupport.setEnabledActivityIds(enabledIDs);
				
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME,"setPrefPanelEnablement",e);			
		}finally{
			if (roamingUser){
				NotesThread.stermThread();
			}
			getLogger().logTraceExit(CLASS_NAME,"setPrefPanelEnablement");
		}
    }

    /**
     * Schedules a system job that sets the preference panel enablement
     * once the workbench is available, rescheduling itself until then.
     * @param delay delay in milliseconds
     */
    private void initPrefPanelEnablement(final int delay) {
		// The job keeps rescheduling itself every delay milliseconds until the workbench exists,
		// then hands the real work to the UI thread.
		Job visibilityJob = new Job("Roaming pref panel visibility job") {
			public IStatus run(IProgressMonitor monitor) {
				IWorkbench wb=null;
				try {
					getLogger().logTraceEnter(CLASS_NAME, "initPrefPanelEnablement");
					boolean bWBCreated = false;
					try{
						// PlatformUI.getWorkbench throws IllegalStateException while the workbench
						// is not yet created, which leads to the reschedule below.
						wb = PlatformUI.getWorkbench();
						if (wb.getActivitySupport()!=null)
							bWBCreated = true;
					}catch(IllegalStateException ise){
						getLogger().logFinest(CLASS_NAME, "", "Workbench not ready. Rescheduling. ", null);
						this.schedule(delay);
					}

					if (bWBCreated && wb!=null) {
						getLogger().logFinest(CLASS_NAME, "", "Workbench created", null);

						// call this method in UI thread
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								setPrefPanelEnablement();
							}
						});
					}
				} catch (Exception e) {
					getLogger().printStackTrace(CLASS_NAME, "initPrefPanelEnablement", e);
				} finally {
					getLogger().logTraceExit(CLASS_NAME, "initPrefPanelEnablement");
				}				
				// OK is returned even after a reschedule; the retry comes from the new schedule
				// call, not from the status.
				return Status.OK_STATUS;
			}
		};
		// As a system job it is hidden from the user's progress views.
		visibilityJob.setSystem(true);
		visibilityJob.schedule(delay);
	}
    /**
     * Register preferences change listener
     * Create IPC adapter instance
     */

    public void initialize() {
    	try{
			// Listener registration comes first, then the panel job with its 10-second delay, then
			// the IPC link. Each helper logs its own exceptions, so a failure in one does not stop
			// the later steps.
			getLogger().logTraceEnter(CLASS_NAME,"initialize");
			// Register for preference change listeners
			registerRoamingPrefsChangeListener();
			// Initialize preference panel visibility.
			initPrefPanelEnablement(PREF_PANEL_JOB_DELAY);
			// Initialize IPC link
			NotesIPCAdapter.getNotesIPCAdapter().initializeNotesIPC();    		
    	}catch(Exception e){
			getLogger().printStackTrace(CLASS_NAME,"initialize",e);
		}finally{
			getLogger().logTraceExit(CLASS_NAME,"initialize");
		}
    }
}
