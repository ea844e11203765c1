package com.ibm.notes.roaming.provider.notesadapter;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.api.RoamingDataAPIFactory;
import com.ibm.notes.roaming.provider.interfaces.IRoamingDataAPI;
import com.ibm.notes.roaming.provider.interfaces.IRoamingDataDocument;
import com.ibm.notes.roaming.provider.operations.BundleUtils;
import com.ibm.notes.roaming.provider.operations.InvalidSourceFileException;
import com.ibm.rcp.roaming.service.interfaces.IRoamingBundleConfiguration;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationSettings;
import com.ibm.rcp.roaming.service.operations.RoamingOperationResult;
import com.ibm.rcp.roaming.service.operations.internal.RoamingMode;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;
import com.ibm.rcp.roaming.service.operations.util.ZipUtilities;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import lotus.domino.NotesThread;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PerformanceStats;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * 
 * Logic to save bundle data, preferences and replicate Notes databases.
 * 
 */
public class NotesRoamingLogic {
    private static final String CLASS_NAME = NotesRoamingLogic.class.getName();

    private static LoggingHelper _loggingHelper = null;

    private NotesAdapter _notesAdapter = null;

    // Initially we assume we will have a roaming data db and have data to restore, but if
    // we discover when replicating that we did not get a replica of this DB then
    // there is no need to keep trying to restore bundle data (and preferences), we do not
    // have any data to restore from
    private static boolean _roamingDataNotReplicated = false;
    /**
     * Both flags are static, so they are shared by every NotesRoamingLogic instance in the
     * process. _restoreWithoutReplication is only ever switched on, never off, so one constructor
     * call that sees the preference keeps restores running for the rest of the process, even after
     * the roaming data replica is found missing.
     */
    private static boolean _restoreWithoutReplication = false;

    private static LoggingHelper getLogger() {
        if (_loggingHelper == null) {
            // Created lazily on first use and then shared by all instances.
            _loggingHelper = new LoggingHelper(NotesRoamingLogic.class.getPackage().getName());
        }
        return _loggingHelper;
    }

    /**
     * Constructor.
     */
    public NotesRoamingLogic() {
        // Check to see if we need to restore bundle data without a data db replication.
        if (PrefsUtils.getRoamingPreferenceBoolean("restorewithoutreplication",
                false)) {
            // Only ever set to true. A false preference never clears a flag that an earlier
            // instance set.
            _restoreWithoutReplication = true;
        }
    }

    /**
     * Dispose the underlying transport, this object can be reused after this call.
     */
    public void dispose() {
        try {
            getLogger().logTraceEnter(CLASS_NAME, "dispose");

            if (_notesAdapter != null) {
                _notesAdapter.dispose();
                // Clearing the field lets the next getNotesAdapter call build a fresh adapter,
                // which is what makes this object reusable after dispose.
                _notesAdapter = null;
            }
        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "dispose", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "dispose");
        }
    }

    /**
     * Initialize the roaming operations transport in the given mode.
     */
    public IRoamingOperationResult initialize(IRoamingMode mode) {
        RoamingOperationResult operationResult = new RoamingOperationResult();

        try {
            getLogger().logTraceEnter(CLASS_NAME, "initialize");
            // The mode is ignored. Initialization always reports success unless the trace call
            // itself throws.
            operationResult.setResult(true);
        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "initialize", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "initialize");
        }

        return operationResult;
    }

    private synchronized NotesAdapter getNotesAdapter() {
        try {
            getLogger().logTraceEnter(CLASS_NAME, "getNotesAdapter");

            if (_notesAdapter == null) {
                // Created lazily on first use. The method is synchronized so that concurrent
                // callers get one instance.
                _notesAdapter = new NotesAdapter();
            }
        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "getNotesAdapter", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "getNotesAdapter");
        }

        return _notesAdapter;
    }

    private boolean isRestoreLogicDisabled() {
        return PrefsUtils.getRoamingPreferenceBoolean("dev.disable.restore", false);
    }

    /**
     * Restore bundle data to the local system from the _master copy_.
     */
    public IRoamingOperationResult restoreBundleData(IRoamingOperationSettings settings, IProgressMonitor monitor) {
        RoamingOperationResult operationResult = new RoamingOperationResult();
        IRoamingDataAPI api = null;

        Bundle bundle = null;
        IRoamingBundleConfiguration[] configs = null;
        PerformanceStats stats = null;

        try {
            if (PerformanceStats.ENABLED) {
                stats = PerformanceStats.getStats(CLASS_NAME + "/restoreBundleData",
                        this);
                stats.startRun();
            }

            getLogger().logTraceEnter(CLASS_NAME, "restoreBundleData");
            NotesThread.sinitThread();

            // The debug switch is checked before the replication flags, so it turns off restore
            // even when _restoreWithoutReplication is set.
            if (isRestoreLogicDisabled()) {
                getLogger().logFinest(CLASS_NAME, "restoreBundleData",
                        "Restore bundle data disabled via dev/debug switch", null);
                operationResult.setResult(true);
                return operationResult;
            }

            // We know we do not have a roaming data db replica, so we can skip data restore
            // which would keep trying to open the roaming data db and not find one
            if (_roamingDataNotReplicated && !_restoreWithoutReplication) {
                if (getLogger().isLoggable(Level.FINEST)) {
                    getLogger().logFinest(CLASS_NAME, "restoreBundleData",
                            "Roaming data DB was not replicated, no bundle data to restore", null);
                }
                operationResult.setResult(true);
                return operationResult;
            }

            api = RoamingDataAPIFactory.getRoamingDataAPI();
            // A null settings object throws here. The exception is caught, so the result is never
            // set to true.
            configs = settings.getBundleConfigurations();
            if (configs != null) {
                for (int i = 0; i < configs.length; i++) {

                    String bundleID = configs[i].getBundleID();
                    if (configs[i].getRoamBundleData() == false) {
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {bundleID};
                            getLogger().logFinest(
                                    CLASS_NAME,
                                    "restoreBundleData",
                                    "Skipping restore of bundle data for bundle {0}, it does not roam data",
                                    args);
                        }
                        continue;
                    }

                    bundle = Platform.getBundle(bundleID);
                    if (bundle == null) {
                        // We could be roaming a bundle config which is shared between a set of
                        // bundles and only a subset are installed in the runtime. Only restore
                        // data if the bundle to be restored is installed.
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {bundleID};
                            getLogger().logFinest(
                                    CLASS_NAME,
                                    "restoreBundleData",
                                    "Skipping restore of data for bundle {0}, it does not exist in the runtime",
                                    args);
                        }
                    } else {
                        // Restore passes false for createDoc, so a bundle with no stored document
                        // is skipped rather than given an empty one.
                        IRoamingDataDocument doc = lookupRoamingDataDocument(bundle, api, configs[i],
                                false);
                        if (doc == null) {
                            if (getLogger().isLoggable(Level.FINEST)) {
                                Object[] args = {bundleID};
                                getLogger().logFinest(
                                        CLASS_NAME,
                                        "restoreBundleData",
                                        "Configuration specified to restore data for bundle {0}, unable to find a data doc for bundle, skipping data restore.",
                                        args);
                            }
                            continue;
                        }

                        // Leave processing or restoring the last modified time to the
                        // restoreData() call
                        restoreData(doc);

                        // doc is once good source of data, clean up
                        doc.dispose();
                    }
                }
            } else {
                if (getLogger().isLoggable(Level.FINEST)) {
                    getLogger().logFinest(CLASS_NAME, "restoreBundleData",
                            "No roaming bundle configurations found, nothing to restore", null);
                }
            }

            // Set only after every configuration has been processed. Per-bundle skips do not
            // change it.
            operationResult.setResult(true);

            if (PerformanceStats.ENABLED) {
                // The stats run is ended only on the success path. An exception leaves it open.
                stats.endRun();
            }

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "restoreBundleData", e);
        } finally {

            if (api != null) {
                api.dispose();
            }

            // Every sinitThread in this class is paired with a stermThread in finally, so the
            // early returns above still end the Notes thread.
            NotesThread.stermThread();
            getLogger().logTraceExit(CLASS_NAME, "restoreBundleData");
        }

        return operationResult;
    }

    /**
     * Restores the zipped bundle data stored in the given data document into the bundle's data
     * directory.
     * 
     * @param doc
     *            The data document to restore the bundle data from.
     */
    private boolean restoreData(IRoamingDataDocument doc) {
        String bundleID = null;
        File bundleZipFile = null;
        long dateTime = 0;
        File bundleDataDir = null;
        File workingDir = null;
        ZipUtilities zUtil = new ZipUtilities();

        try {
            getLogger().logTraceEnter(CLASS_NAME, "restoreData");

            // Any exception in this method is caught and only logged, and true is always returned,
            // so a failed restore for one bundle does not stop the others.
            workingDir = NotesFileUtils.getTempWorkingDir(true);
            bundleID = doc.getBundleID();
            bundleDataDir = BundleUtils.getBundleDataDir(bundleID, true);

            // If the remote bundle data was modified since the last restore time, then
            // restore.
            dateTime = doc.getBundleDataLastModifiedTime();
            // A stored watermark of 0 means no timestamp was recorded, so the data is always
            // restored. Otherwise the data is restored only when the watermark differs from the
            // local data directory's lastModified. For example, stored 1700000000000 against local
            // 1700000000000 skips the restore; stored 1700000000000 against local 1700000005000
            // restores it.
            if (dateTime == 0 || dateTime != bundleDataDir.lastModified()) {

                // Get the bundles data zip file
                // Save it in a temp location
                bundleZipFile = createBundleZipFile(workingDir, bundleID);
                // Both the returned flag and the file's existence are required before unzipping. A
                // true return with no file counts as nothing to restore.
                boolean retVal = doc.getBundleData(bundleZipFile);

                if (bundleZipFile.exists() && retVal == true) {

                    if (getLogger().isLoggable(Level.FINEST)) {
                        Object[] args = {bundleID, bundleDataDir};
                        getLogger().logFinest(CLASS_NAME, "restoreData",
                                "Restoring bundle data for {0}, path {1}", args);
                    }

                    // The data is unzipped straight into the bundle's data directory.
                    zUtil.unzipFile(bundleZipFile, bundleDataDir, null, false);

                    // Cleanup zip file.
                    bundleZipFile.delete();

                } else {
                    if (getLogger().isLoggable(Level.FINEST)) {
                        Object[] args = {bundleID};
                        getLogger()
                                .logFinest(CLASS_NAME, "restoreData",
                                        "Skipping restore of bundle data for {0}, no zipped data found", args);
                    }
                }
            } else {
                if (getLogger().isLoggable(Level.FINEST)) {
                    Object[] args = {bundleID, bundleDataDir};
                    getLogger()
                            .logFinest(
                                    CLASS_NAME,
                                    "restoreData",
                                    "Skipping restore of bundle data for {0}, the last modifed datetime matches the stored watermark",
                                    args);
                }
            }

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "restoreData", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "restoreData");
        }

        return true;
    }

    /**
     * Return the preference node for the given bundle ID.
     * 
     * @param bundleID
     *            The bundle ID.
     * @return The preference node.
     */
    private IEclipsePreferences getPreferenceNode(String bundleID) {

        IScopeContext prefScope = null;
        IEclipsePreferences prefs = null;

        try {
            // The preference node is the instance-scope node keyed by the bundle ID. Any failure
            // returns null, and callers must check for that.
            prefScope = new InstanceScope();
            prefs = prefScope.getNode(bundleID);
        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "getPreferenceNode", e);
        }

        return prefs;
    }

    /**
     * Restore bundle preferences to the local workbench from the master copy.
     */
    public IRoamingOperationResult restoreBundlePreferences(IRoamingOperationSettings settings,
            IProgressMonitor monitor) {
        RoamingOperationResult operationResult = new RoamingOperationResult();
        IRoamingDataAPI api = null;
        PerformanceStats stats = null;

        IRoamingBundleConfiguration[] configs = null;
        Bundle bundle = null;
        IRoamingDataDocument doc = null;

        try {
            if (PerformanceStats.ENABLED) {
                stats = PerformanceStats
                        .getStats(CLASS_NAME + "/restoreBundlePreferences", this);
                stats.startRun();
            }

            getLogger().logTraceEnter(CLASS_NAME, "restoreBundlePreferences");
            NotesThread.sinitThread();

            if (isRestoreLogicDisabled()) {
                getLogger().logFinest(CLASS_NAME, "restoreBundlePreferences",
                        "Restore bundle preferences disabled via dev/debug switch", null);
                operationResult.setResult(true);
                return operationResult;
            }

            // We know we do not have a roaming data db replica, so we can skip preference
            // restore which would keep trying to open the roaming data db and not find one
            if (_roamingDataNotReplicated && !_restoreWithoutReplication) {
                if (getLogger().isLoggable(Level.FINEST)) {
                    getLogger().logFinest(CLASS_NAME, "restoreBundlePreferences",
                            "Roaming data DB was not replicated, no bundle preferences to restore", null);
                }
                operationResult.setResult(true);
                return operationResult;
            }

            api = RoamingDataAPIFactory.getRoamingDataAPI();
            configs = settings.getBundleConfigurations();
            if (configs != null) {
                for (int i = 0; i < configs.length; i++) {

                    String bundleID = configs[i].getBundleID();
                    if (configs[i].getRoamPreferences() == false) {
                        // Continue on to next bundle
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {bundleID};
                            getLogger()
                                    .logFinest(
                                            CLASS_NAME,
                                            "restoreBundlePreferences",
                                            "Skipping restore of preferences for bundle {0}, it does not roam preferences",
                                            args);
                        }
                        continue;
                    }

                    bundle = Platform.getBundle(bundleID);
                    if (bundle == null) {
                        // We could be roaming bundle configurations that is shared between a
                        // set of bundles and only a subset are installed in the runtime. Only
                        // restore data if the bundle to be restored is installed.
                        // Continue on.
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {bundleID};
                            getLogger().logFinest(CLASS_NAME, "restoreBundlePreferences",
                                    "Skipping restore of preferences for bundle {0}, it does not exist in the runtime",
                                    args);
                        }
                    } else {
                        doc = lookupRoamingDataDocument(bundle, api, configs[i], false);
                        if (doc == null) {
                            if (getLogger().isLoggable(Level.FINEST)) {
                                Object[] args = {bundleID};
                                getLogger()
                                        .logFinest(
                                                CLASS_NAME,
                                                "restoreBundlePreferences",
                                                "Configuration specified to restore data for bundle {0}, unable to find a data doc for bundle, skipping preferences restore.",
                                                args);
                            }
                            continue;
                        }

                        // Restore the bundle preferences
                        restorePreferences(doc);

                        // doc is once good source of data, clean up
                        doc.dispose();
                    }
                }
            } else {
                if (getLogger().isLoggable(Level.FINEST)) {
                    getLogger().logFinest(CLASS_NAME, "restoreBundlePreferences",
                            "No roaming bundle configurations found, nothing to restore", null);
                }
            }
            operationResult.setResult(true);

            if (PerformanceStats.ENABLED) {
                stats.endRun();
            }

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "restoreBundlePreferences", e);
        } finally {
            if (api != null) {
                api.dispose();
            }
            NotesThread.stermThread();
            getLogger().logTraceExit(CLASS_NAME, "restoreBundlePreferences");
        }

        return operationResult;
    }

    /**
     * Gather bundle preferences from the local workbench to save to the master copy.
     */
    public IRoamingOperationResult collectBundlePreferences(IRoamingOperationSettings settings,
            IProgressMonitor monitor) {
        RoamingOperationResult operationResult = new RoamingOperationResult();
        Bundle bundle = null;
        IRoamingBundleConfiguration[] configs = null;
        HashMap<String, String> bundlePrefs = null;

        IRoamingDataAPI api = null;
        IRoamingDataDocument bundleDataDoc = null;
        PerformanceStats stats = null;

        try {
            if (PerformanceStats.ENABLED) {
                stats = PerformanceStats
                        .getStats(CLASS_NAME + "/collectBundlePreferences", this);
                stats.startRun();
            }

            getLogger().logTraceEnter(CLASS_NAME, "collectBundlePreferences");
            NotesThread.sinitThread();

            api = RoamingDataAPIFactory.getRoamingDataAPI();
            configs = settings.getBundleConfigurations();

            if (configs != null) {
                if (getLogger().isLoggable(Level.FINEST)) {
                    Object[] args = {Long.toString(configs.length)};
                    getLogger().logFinest(CLASS_NAME, "collectBundlePreferences",
                            "This roaming bundle configuration has {0} bundles", args);
                }

                // Cancellation is checked before each configuration. A canceled run still reports
                // success for the bundles processed so far.
                for (int i = 0; i < configs.length && monitor.isCanceled() != true; i++) {
                    bundle = Platform.getBundle(configs[i].getBundleID());
                    if (bundle == null) {
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {configs[i].getBundleID()};
                            getLogger()
                                    .logFinest(CLASS_NAME, "collectBundlePreferences",
                                            "Skipping collect preferences from bundle \"{0}\" it does not exist in this runtime",
                                            args);
                        }
                        // Continue this loop
                        continue;
                    }

                    // Unlike restore, the installed-bundle check comes first, so uninstalled
                    // bundles are logged even when they do not roam preferences.
                    if (configs[i].getRoamPreferences() == false) {
                        // Just continue on to next bundle
                        continue;
                    }

                    // Reset for each bundle so a null result for this bundle cannot reuse the
                    // previous bundle's map.
                    bundlePrefs = null;
                    if (configs[i].getRoamAllPreferences() == true) {
                        bundlePrefs = getAllBundlePreferences(configs[i].getBundleID());

                    } else {
                        String[] preferenceKeysToRoam = configs[i].getPreferenceKeysToRoam();
                        bundlePrefs = getBundlePreferences(configs[i].getBundleID(), preferenceKeysToRoam);
                    }

                    // Add the bundle's collected preferences to it's data documents.
                    if (bundlePrefs != null && bundlePrefs.size() != 0) {
                        // Only a non-empty map is written. A bundle whose preferences are all gone
                        // leaves any previously stored preferences in its document unchanged.
                        bundleDataDoc = lookupRoamingDataDocument(bundle, api, configs[i], true);
                        if (bundleDataDoc == null) {
                            Object[] args = {configs[i].getBundleID()};
                            getLogger().logError(CLASS_NAME, "collectBundlePreferences",
                                    Messages.error_create_bundle_preferences, args);
                            continue;
                        }
                        bundleDataDoc.putBundlePreferences(bundlePrefs);
                        bundleDataDoc.save();

                        // Bundle data doc is once good source of data, clean up
                        bundleDataDoc.dispose();

                    } else {
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {configs[i].getBundleID()};
                            getLogger().logFinest(
                                    CLASS_NAME,
                                    "collectBundlePreferences",
                                    "Skipping bundle \"{0}\" it does not have any prefs",
                                    args);
                        }
                    }
                }
            } else {
                getLogger()
                        .logFinest(CLASS_NAME, "collectBundlePreferences", "Roaming bundle configurations is null", null);
            }

            // Reached even when individual bundles were skipped or their document could not be
            // created. Those cases are only logged.
            operationResult.setResult(true);

            if (PerformanceStats.ENABLED) {
                stats.endRun();
            }

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "collectBundlePreferences", e);
        } finally {
            if (api != null) {
                api.dispose();
            }
            NotesThread.stermThread();
            getLogger().logTraceExit(CLASS_NAME, "collectBundlePreferences");
        }

        return operationResult;
    }

    /**
     * Return all of the preferences for the given bundle ID.
     * 
     * @param bundleID
     *            The bundle ID.
     * @return The map of preferences.
     */
    public HashMap getAllBundlePreferences(String bundleID) {
        HashMap map = null;
        IEclipsePreferences prefs = null;

        String[] keys = null;
        String value = null;

        try {
            getLogger().logTraceEnter(CLASS_NAME, "getAllBundlePreferences");

            // Get the bundle's preference node associated with the bundle's Id.
            prefs = getPreferenceNode(bundleID);
            if (prefs != null) {
                keys = prefs.keys();
                // A node with no keys returns null rather than an empty map, so
                // collectBundlePreferences writes nothing for that bundle.
                if (keys != null && keys.length > 0) {
                    // Allocate the capacity of the hash map based on the size of the key array.
                    map = new HashMap(keys.length);

                    if (getLogger().isLoggable(Level.FINEST)) {
                        Object[] args = {bundleID, Long.toString(keys.length)};
                        getLogger().logFinest(CLASS_NAME, "collectBundlePreferences",
                                "Collecting preferences from bundle \"{0}\" with {1} prefs", args);
                    }

                    for (int i = 0; i < keys.length; i++) {
                        // Missing keys read as the empty string, and all keys are kept, including
                        // empty values. getBundlePreferences drops empty values instead.
                        value = prefs.get(keys[i], "");
                        map.put(keys[i], value);
                    }
                }
            }

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "getAllBundlePreferences", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "getAllBundlePreferences");
        }

        return map;
    }

    /**
     * Return the preferences for the given bundle ID as defined by the given preference keys.
     * 
     * @param bundleID
     *            The bundle ID.
     * @param keys
     *            The preference keys for the bundle.
     * @return The map of perferences.
     */
    public HashMap getBundlePreferences(String bundleID, String[] keys) {
        HashMap map = null;
        IEclipsePreferences prefs = null;
        String value = null;

        try {
            getLogger().logTraceEnter(CLASS_NAME, "getBundlePreferences");

            prefs = getPreferenceNode(bundleID);
            // keys must be non-null. A null array throws before the map is created, and null is
            // returned.
            if (prefs != null) {
                // Allocate the capacity of the hash map based on the size of the key array.
                map = new HashMap(keys.length);

                for (int i = 0; i < keys.length; i++) {
                    value = prefs.get(keys[i], "");

                    // Keys with an empty or unset value are left out, so they are never sent.
                    if (value != null && value.length() > 0) {
                        map.put(keys[i], value);
                    }
                }
            }

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "getBundlePreferences", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "getBundlePreferences");
        }

        return map;
    }

    /**
     * Gather data from the local workbench to save to the master copy.
     */
    public IRoamingOperationResult collectBundleData(IRoamingOperationSettings settings, IProgressMonitor monitor) {
        RoamingOperationResult operationResult = new RoamingOperationResult();
        Bundle bundle = null;
        IRoamingBundleConfiguration[] configs = null;

        IRoamingDataDocument bundleDataDoc = null;
        File bundleDataDir = null;
        File workingDir = null;
        File bundleZipFile = null;
        long lastModTime = 0;
        IRoamingDataAPI api = null;
        PerformanceStats stats = null;
        ZipUtilities zUtil = new ZipUtilities();

        try {
            if (PerformanceStats.ENABLED) {
                stats = PerformanceStats.getStats(CLASS_NAME + "/collectBundleData",
                        this);
                stats.startRun();
            }

            getLogger().logTraceEnter(CLASS_NAME, "collectBundleData");

            NotesThread.sinitThread();

            api = RoamingDataAPIFactory.getRoamingDataAPI();
            configs = settings.getBundleConfigurations();
            if (configs != null) {
                // One temp working directory is shared by all bundles in this run.
                workingDir = NotesFileUtils.getTempWorkingDir(true);

                // Same cancellation rule as collectBundlePreferences: the loop stops early but the
                // result is still true.
                for (int i = 0; i < configs.length && monitor.isCanceled() != true; i++) {

                    if (configs[i].getRoamBundleData() == false) {
                        // Continue to next bundle config
                        continue;
                    }

                    bundle = Platform.getBundle(configs[i].getBundleID());
                    if (bundle == null) {
                        // We go on if the bundle doesn't exist. We could be roaming
                        // bundle configurations that are shared between a set of bundles
                        // and only a subset are installed in the runtime.
                        // Continue on.
                        continue;
                    }

                    // Collect bundle data only if the enable data collection flag is set.
                    if (configs[i].getEnableDataCollection() == false) {
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {bundle.getSymbolicName()};
                            getLogger().logFinest(CLASS_NAME, "collectBundleData",
                                    "Skipping collect bundle data from bundle \"{0}\" it is disabled to be collected",
                                    args);
                        }
                        // Continue back to the top of the for, looking at next bundle config.
                        continue;
                    }

                    // Search for bundle's data directory. If no data directory exists, just
                    // continue as there is no data to save for this bundle.
                    bundleDataDir = BundleUtils.getBundleDataDir(configs[i].getBundleID(), false);
                    // Collect passes false for the second argument and handles a null directory.
                    // restoreData passes true and uses the result directly.
                    if (bundleDataDir == null) {
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {bundle.getSymbolicName()};
                            getLogger().logFinest(CLASS_NAME, "collectBundleData",
                                    "Skipping bundle {0} it does not have any bundle data", args);
                        }
                        // Continue back to the top of the for, looking at next bundle config.
                        continue;
                    }

                    // Check to see if the bundle's data directory exists.
                    if (bundleDataDir.exists() == false) {
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {bundle.getSymbolicName()};
                            getLogger().logFinest(CLASS_NAME, "collectBundleData",
                                    "Skipping bundle {0} it does not have any bundle data", args);
                        }
                        // Continue back to the top of the for, looking at next bundle config.
                        continue;
                    }

                    // Check to see if the bundle's data directory is empty.
                    if (NotesFileUtils.isDirectoryEmpty(bundleDataDir)) {
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {bundle.getSymbolicName()};
                            getLogger().logFinest(CLASS_NAME, "collectBundleData",
                                    "Skipping bundle {0} it does not have any bundle data", args);
                        }
                        continue;
                    }

                    if (getLogger().isLoggable(Level.FINEST)) {
                        Object[] args = {bundle.getSymbolicName()};
                        getLogger().logFinest(CLASS_NAME, "collectBundleData",
                                "Collecting bundle data for bundle {0}", args);
                    }

                    // Get an existing or new data document to hold the last modified
                    // watermark time and the bundle zip file.
                    bundleDataDoc = lookupRoamingDataDocument(bundle, api, configs[i], true);
                    if (bundleDataDoc == null) {
                        Object[] args = {configs[i].getBundleID()};
                        getLogger().logError(CLASS_NAME, "collectBundleData", Messages.error_create_bundle_data, args);
                        continue;
                    }

                    // Get the bundle data document's last modified time.
                    lastModTime = bundleDataDoc.getBundleDataLastModifiedTime();
                    // This mirrors the restore check in restoreData. A zero watermark never
                    // matches, so a document without a timestamp is always recollected. A non-zero
                    // watermark equal to the directory's current lastModified means nothing
                    // changed since the last save.
                    if (lastModTime != 0 && lastModTime == bundleDataDir.lastModified()) {
                        // The last modified time hasn't changed between the local system and
                        // the stored bundle data document. Skip collection in this case.
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {bundle.getSymbolicName(), new Date(bundleDataDir.lastModified()),
                                    new Date(lastModTime)};
                            getLogger()
                                    .logFinest(
                                            CLASS_NAME,
                                            "collectBundleData",
                                            "Skipping collection of bundle data for bundle {0}, last modified time for the bundle data dir {1} is the same as the watermark {2}",
                                            args);
                        }
                        bundleDataDoc.dispose();
                        continue;
                    }

                    // Create a temp zip file that will be used to commit data to the bundle's
                    // data document.
                    bundleZipFile = createBundleZipFile(workingDir, bundle.getSymbolicName());
                    // Zip either all of the bundle's data or only the configured files.
                    if (configs[i].getRoamAllBundleData() == true) {
                        // Zip all files in the data directory
                        zUtil.zipFiles(bundleDataDir, null, bundleZipFile);

                    } else {

                        // Only zip and roam the bundle's data specified list.
                        zUtil.zipFiles(bundleDataDir, configs[i].getBundleDataFilesToRoam(), null, bundleZipFile);
                    }

                    // Save the zipped file into the bundle's data document.
                    if (bundleZipFile.exists() == true && bundleZipFile.length() > 0) {
                        // The directory's lastModified is stored with the zip as the new
                        // watermark. Both collect and restore later compare it against the local
                        // directory time to decide whether to skip.
                        bundleDataDoc.putBundleData(bundleZipFile, bundleDataDir.lastModified());
                        bundleDataDoc.save();
                    }

                    // Remove the temp zip file and close document.
                    bundleZipFile.delete();
                    // Bundle data doc is once good source of data, clean up
                    bundleDataDoc.dispose();

                }
            } else {
                if (getLogger().isLoggable(Level.FINEST)) {
                    getLogger().logFinest(CLASS_NAME, "collectBundleData",
                            "Roaming bundle configurations is null", null);
                }
            }

            operationResult.setResult(true);

            if (PerformanceStats.ENABLED) {
                stats.endRun();
            }

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "collectBundleData", e);
        } finally {
            if (api != null) {
                api.dispose();
            }
            NotesThread.stermThread();
            getLogger().logTraceExit(CLASS_NAME, "collectBundleData");
        }

        return operationResult;
    }

    /**
     * Uses the roaming data API to lookup a bundle roaming data document.
     * 
     * @param bundle
     *            The bundle to lookup the roaming data document for.
     * @return The bundle data document to use.
     */
    private IRoamingDataDocument lookupRoamingDataDocument(Bundle bundle, IRoamingDataAPI api,
            IRoamingBundleConfiguration config, boolean createDoc) {
        IRoamingDataDocument bundleDataDoc = null;
        Version[] versionList = null;
        int compVersion = 0;

        try {
            getLogger().logTraceEnter(CLASS_NAME, "lookupRoamingDataDocument");

            // Check to see to see if the bundle configuration has compatible versions
            versionList = config.getCompatibleVersions();
            // The createDoc flag decides whether a missing document is created. Collect passes
            // true and restore passes false, so restore never creates documents.
            if (versionList != null) {
                // Only the first compatible version is used, and only its major part is compared.
                // An empty array throws, which is caught and leaves the result null. Results other
                // than -1, 0 or 1 also leave it null.
                compVersion = BundleUtils.compareBundleMajorVersion(BundleUtils.getBundleVersion(bundle),
                        versionList[0]);
                // The third argument differs between the equal and greater cases (false versus
                // true). Which versioned document the API returns for each is decided by the data
                // API.
                if (compVersion == 0) {
                    // The bundle's major version matches the compatible version of the
                    // bundle configurations, so use the matching document version or create
                    // base document off version found in bundle configuration.
                    bundleDataDoc = api.getRoamingDataDocumentByVersion(config.getBundleID(), versionList[0], false,
                            createDoc);
                } else if (compVersion == -1) {
                    // The bundle's major version is less than the bundle configuration
                    // compatible version, so use or create the base document.
                    bundleDataDoc = api.getRoamingDataDocument(config.getBundleID(), createDoc);
                } else if (compVersion == 1) {
                    // The bundle's major version is greater than the bundle configuration
                    // compatible version
                    bundleDataDoc = api.getRoamingDataDocumentByVersion(config.getBundleID(), versionList[0], true,
                            createDoc);
                }
            } else {
                // Lookup or create a bundle data document.
                bundleDataDoc = api.getRoamingDataDocument(config.getBundleID(), createDoc);
            }

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "lookupRoamingDataDocument", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "lookupRoamingDataDocument");
        }

        return bundleDataDoc;
    }

    /**
     * Returns a temporary bundle zip file with the given file name of the bundle ID plus the .zip
     * extension.
     * 
     * @param workingDir
     *            The temp working directory where the zip file is to be created.
     * @param bundleID
     *            The bundle ID of the bundle's files to be zipped.
     * @return The zip file.
     */
    private File createBundleZipFile(File workingDir, String bundleID) {
        File bundleZipFile = null;

        try {
            getLogger().logTraceEnter(CLASS_NAME, "createBundleZipFile");

            // For example, bundle "com.example.b" gives "com.example.b.zip" in the working
            // directory. Collect names the file after the symbolic name, restore after the
            // document's bundle ID.
            bundleZipFile = new File(workingDir, bundleID + ".zip");

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "createBundleZipFile", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "createBundleZipFile");
        }
        return bundleZipFile;
    }

    /**
     * Restores the preferences saved in the bundle data document to the API. Anything already set
     * in the preference store will be overwritten.
     * 
     * <P>
     * Calling EclipsePreferences.put(key,value) sets the value in a local map, and if the current
     * value is not being set as default, adds the key to a changed keys collection. The flush
     * method saves the entire internal Properties object, which overwrites any setting in the
     * users' plugin preference file not already set by our API.
     * 
     * @param bundleDataDoc
     *            The data document to restore the bundle preferences from.
     * @return False if the bundle ID is missing or restoring failed, true otherwise.
     */
    private boolean restorePreferences(IRoamingDataDocument bundleDataDoc) {
        boolean retVal = false;
        String bundleID = null;
        IEclipsePreferences prefs = null;

        HashMap map = null;
        String value = null;
        Set keys = null;
        Iterator it = null;
        String key = null;

        try {
            getLogger().logTraceEnter(CLASS_NAME, "restorePreferences");

            // Get the bundle Id from the bundle data document.
            bundleID = bundleDataDoc.getBundleID();
            // The callers ignore the returned flag. A false result only shows up in the trace.
            if (bundleID == null || bundleID.length() == 0) {
                // If we can't find the bundle name, though it is highly unlikey that this
                // case would even make it this far. Include this check anyway, just in case.
                return retVal;
            }

            // Get the bundle's preference node associated with the bundles Id.
            prefs = getPreferenceNode(bundleID);

            // Get the map of perferences from the bundles data document.
            map = bundleDataDoc.getBundlePreferences();
            // prefs is null if the node lookup failed. sync then throws, and the method returns
            // false.
            if (map != null) {
                // Sync reloads the current perferences for the bundle before they are
                // overwritten below.
                prefs.sync();

                // Get all the preference keys (hash keys) of the perferences map.
                keys = map.keySet();
                it = keys.iterator();

                // Loop through the keyset of the perference table.
                while (it.hasNext()) {
                    // Get the key and use it to get the value from the map.
                    key = (String) it.next();
                    // Values must be non-null. A null value throws here, which ends the loop
                    // before flush, so the changes are not flushed and false is returned.
                    value = (String) map.get(key);

                    // A value equal to "$$RemovedPrefKey", in any letter case, removes the key
                    // locally instead of storing that text.
                    if (value.equalsIgnoreCase("$$RemovedPrefKey")) {
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {key, bundleID};
                            getLogger().logFinest(CLASS_NAME, "restorePreferences",
                                    "Removing preference {0} for bundle {1}", args);
                        }
                        prefs.remove(key);
                    } else {
                        if (getLogger().isLoggable(Level.FINEST)) {
                            Object[] args = {key, value, bundleID};
                            getLogger().logFinest(CLASS_NAME, "restorePreferences",
                                    "Setting preference {0}={1} for bundle {2}", args);
                        }
                        prefs.put(key, value);
                    }
                }

                // Saves the in-memory set to the preference store
                prefs.flush();

                // If we got this far, then we have successfully restored this bundles prefs.
                retVal = true;

            } else {
                // Nothing to restore
                retVal = true;
            }

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "restorePreferences", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "restorePreferences");
        }
        return retVal;
    }

    /**
     * Creates the local replica of the source database.
     * 
     * @param remoteHostName
     *            the path to the remote Domino Server.
     * @param filePath
     *            the Domino DB file path.
     * @return true if the creation of the local Domino DB replica was successful, false otherwise.
     */
    private boolean createLocalReplica(String remoteHostName, String filePath) {
        boolean retVal = false;
        PerformanceStats stats = null;

        try {
            if (PerformanceStats.ENABLED) {
                stats = PerformanceStats.getStats(CLASS_NAME + "/createLocalReplica", this);
                stats.startRun("Server =" + remoteHostName + " database =" + filePath);
            }

            getLogger().logTraceEnter(CLASS_NAME, "createLocalReplica");

            // The same adapter is reused across calls until dispose clears it.
            retVal = getNotesAdapter().createLocalReplica(remoteHostName, filePath);
            if (retVal && getLogger().isLoggable(Level.FINEST)) {
                Object[] args = {filePath};
                getLogger().logFinest(CLASS_NAME, "createLocalReplica",
                        "local replica for {0} is successfully created", args);
            }

            if (PerformanceStats.ENABLED) {
                stats.endRun();
            }
        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "createLocalReplica", e);
            // An exception counts as a failed creation, so the caller treats the file as absent.
            retVal = false;
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "createLocalReplica");
        }

        return retVal;
    }

    /**
     * Replicates the source database. Replication is performed from the remote host to the
     * workstation.
     * 
     * @param remoteHostName
     *            the path to the remote Domino Server.
     * @param filePath
     *            the Domino DB file path.
     * @param monitor
     *            the progress monitor.
     * @return true if the replication was successful, false otherwise.
     */
    private boolean replicateDB(String remoteHostName, String filePath, IProgressMonitor monitor) {

        boolean retVal = false;

        PerformanceStats stats = null;

        try {
            if (PerformanceStats.ENABLED) {
                stats = PerformanceStats.getStats(CLASS_NAME + "/replicateDB", this);
                stats.startRun("Server =" + remoteHostName + " database =" + filePath);
            }

            getLogger().logTraceEnter(CLASS_NAME, "replicateDB");

            // Returns false on failure instead of throwing, which is what drives the failover loop
            // in replicateTransportInternal.
            retVal = getNotesAdapter().replicateDB(remoteHostName, filePath);

            // Pseudo Domino mode passes an empty host, not null, so it is logged in the "{0}!!{1}"
            // form with an empty server part.
            if (getLogger().isLoggable(Level.FINEST) && retVal) {
                if (remoteHostName == null) {
                    Object[] args = {filePath};
                    getLogger().logFinest(CLASS_NAME, "replicateDB", "Replication is done for {0}", args);

                } else {
                    Object[] args = {remoteHostName, filePath};
                    getLogger().logFinest(CLASS_NAME, "replicateDB", "Replication is done for {0}!!{1}", args);
                }
            }
            if (PerformanceStats.ENABLED) {
                stats.endRun();
            }

        } catch (Exception e) {

            getLogger().printStackTrace(CLASS_NAME, "replicateDB", e);
            retVal = false;
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "replicateDB");
        }

        return retVal;
    }

    /**
     * Replicates the file between the source and destination specified in the settings.
     */
    public IRoamingOperationResult replicateTransport(IRoamingOperationSettings settings, IRoamingMode mode,
            IProgressMonitor monitor) {
        RoamingOperationResult operationResult = null;

        PerformanceStats stats = null;

        try {
            if (PerformanceStats.ENABLED) {
                stats = PerformanceStats.getStats(CLASS_NAME + "/replicateTransport", this);
                stats.startRun();
            }

            getLogger().logTraceEnter(CLASS_NAME, "replicateTransport");

            // A collect that is not flagged to replicate on shutdown reports success without
            // replicating anything.
            operationResult = new RoamingOperationResult();

            // In collect mode, only replicate if replicate on shutdown is set
            if (mode.equals(RoamingMode.ROAMING_MODE_COLLECT) && !PrefsUtils.isReplicateOnShutdown()) {
                if (getLogger().isLoggable(Level.INFO)) {
                    getLogger().logInfo(CLASS_NAME, "replicateTransport", Messages.no_repl_on_shutdown, null);
                }
                operationResult.setResult(true);
                return operationResult;
            }

            // Errors inside the internal method are caught there. Its result is returned as is, so
            // a failed replication reaches the caller as a false result rather than an exception.
            operationResult = replicateTransportInternal(settings, mode, monitor);

            if (PerformanceStats.ENABLED) {
                stats.endRun();
            }

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "replicateTransport", e);
        } finally {
            // Runs in finally, so the replicate-on-shutdown state is reset after every call,
            // including the early return and the exception path.
            PrefsUtils.resetReplicateOnShutdown();
            getLogger().logTraceExit(CLASS_NAME, "replicateTransport");

        }

        return operationResult;
    }

    private void removeBundleData(IRoamingOperationSettings settings) {
        IRoamingBundleConfiguration[] configs = null;
        // Used to remove bundle data docs of versions (in the transport) that should not roam
        // at the latest version of the bundle. This runs during a collect.
        Version[] bundleVersionsToRemove = null;
        IRoamingDataDocument bundleDataDoc = null;
        String bundleID = null;
        IRoamingDataAPI api = null;

        try {
            getLogger().logTraceEnter(CLASS_NAME, "removeBundleData");

            // A null settings object or a null configuration array removes nothing.
            if (settings != null) {
                configs = settings.getBundleConfigurations();
                if (configs != null) {
                    api = RoamingDataAPIFactory.getRoamingDataAPI();
                    // Each configuration may name versions to delete. An exception stops all
                    // remaining removals but is not reported to the caller.
                    for (int i = 0; i < configs.length; i++) {
                        bundleVersionsToRemove = configs[i].getRemoveVersions();
                        if (bundleVersionsToRemove != null) {
                            bundleID = configs[i].getBundleID();
                            for (int j = 0; j < bundleVersionsToRemove.length; j++) {

                                if (getLogger().isLoggable(Level.FINEST)) {
                                    Object[] args = {bundleID, bundleVersionsToRemove[j].toString()};
                                    getLogger().logFinest(CLASS_NAME, "removeBundleData",
                                            "Bundle configuration {0} specified to remove verison {1} ", args);

                                }

                                // Search for bundle data doc by bundle id and version. An empty
                                // version means the base data document, which is looked up
                                // without a version.
                                if (bundleVersionsToRemove[j].equals(Version.emptyVersion)) {
                                    bundleDataDoc = api.getRoamingDataDocument(bundleID, false);
                                } else {
                                    bundleDataDoc = api.getRoamingDataDocumentByVersion(bundleID,
                                            bundleVersionsToRemove[j], false, false);
                                }

                                if (bundleDataDoc != null) {
                                    if (getLogger().isLoggable(Level.FINEST)) {
                                        Object[] args = {bundleID, bundleVersionsToRemove[j].toString()};
                                        getLogger().logFinest(CLASS_NAME, "removeBundleData",
                                                "Removing bundle data doc for \'{0}\' verison:{1} ", args);

                                    }
                                    // Deletes the stored document for that bundle and version from
                                    // the roaming data database.
                                    bundleDataDoc.delete();
                                }
                            }
                        }
                    }
                } else {
                    if (getLogger().isLoggable(Level.FINEST)) {

                        getLogger().logFinest(CLASS_NAME, "removeBundleData",
                                "No roaming bundle configurations found, nothing to remove", null);
                    }
                }
            }
        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "removeBundleData", e);
        } finally {
            if (api != null) {
                api.dispose();
            }
            getLogger().logTraceExit(CLASS_NAME, "removeBundleData");

        }
    }

    /**
     * The internal method to replicate the files between the source and destination specified in
     * the settings.
     */
    private RoamingOperationResult replicateTransportInternal(IRoamingOperationSettings settings, IRoamingMode mode,
            IProgressMonitor monitor) {
        RoamingOperationResult operationResult = new RoamingOperationResult();

        int i = 0;
        boolean replicationSuccessful = false;
        Vector notReplicatedFileList = new Vector();

        String remoteUserSubdir = null;
        String filePath = null;

        File localFile = null;
        String[] replicaServerList = null;

        File remoteFile = null;
        boolean remoteFileExists = false;

        String remoteHostName = null;
        String[] fileList = null;

        File remoteDataDirectory = null;
        File localDataDirectory = null;

        try {
            // Traces under the public method's name, so entries from both levels share one label.
            // This method does its own NotesThread init and term, separate from its caller's.
            getLogger().logTraceEnter(CLASS_NAME, "replicateTransport");

            NotesThread.sinitThread();

            // Removal of unwanted version documents runs on every collect, before the server name
            // is checked. It therefore still happens when replication itself is later refused.
            if (mode.equals(RoamingMode.ROAMING_MODE_COLLECT)) {
                // Remove any bundle data documents that are no longer wanted from the bundle's
                // configurations which should be removed when a collect occurs
                removeBundleData(settings);
            }

            // Domino roaming settings
            NotesRoamingSettings roamingSettings = NotesRoamingSettings.getNotesRoamingSettings();
            // A server name is required in both modes. Without one nothing is replicated.
            remoteHostName = roamingSettings.getRoamingServerName();
            if (remoteHostName == null) {
                operationResult.setResult(false);
                operationResult.setErrorMessage(Messages.server_name_missing);
                return operationResult;
            }

            // true == Domino roaming mode, files are replicated from the user's subdirectory on
            // the roaming server
            // false == files are replicated from the remote data directory
            boolean inDominoMode = roamingSettings.getRoamingInDominoMode();

            // In pseudo Domino mode the remote data directory must resolve, or the operation fails
            // with the server name and user subdirectory joined by "/" in the message.
            if (!inDominoMode) {
                // Psedo_Domino_Roaming mode

                // Check if the remote path exists.
                remoteDataDirectory = roamingSettings.getRemoteDataDirectory();
                if (remoteDataDirectory == null) {
                    operationResult.setResult(false);
                    Object[] args = {roamingSettings.getRoamingServerName() + "/"
                            + roamingSettings.getRoamingUserSubdir()};
                    operationResult.setErrorMessage(NLS.bind(Messages.invalid_server_loc, args));
                    return operationResult;
                }
                // In pseudo Domino mode the host is set to an empty string so replication works on
                // a file path instead of a server. A server name is still needed to get past the
                // null check above.
                remoteHostName = "";

                // Get the files to process. to preserve the pref and allowing replication of all
                // the files in the given list
                String[] prefFileList = roamingSettings.getRoamingFileList();

                // By default only the roaming data database is replicated in pseudo Domino mode.
                // REPLICATE_ALL_DBS switches to the full configured list, which may be null and is
                // then rejected below.
                if (PrefsUtils.getRoamingPreferenceBoolean("REPLICATE_ALL_DBS", false)) {
                    fileList = prefFileList;
                } else {
                    fileList = new String[1];
                    fileList[0] = "roamingdata.nsf";
                }
            } else {
                // Domino roaming mode

                remoteDataDirectory = null;
                remoteUserSubdir = roamingSettings.getRoamingUserSubdir();

                // Failover servers to replicate against if replication with the roaming
                // server fails
                replicaServerList = roamingSettings.getRoamingReplicaServerList();

                // In Domino roaming mode the file list depends on the mode, so collect and restore
                // may replicate different databases.
                fileList = roamingSettings.getDominoRoamingFileList(mode);

            }

            // Get local path
            localDataDirectory = roamingSettings.getNotesDataDir();

            // A null list is an error. An empty list replicates nothing and ends with a true
            // result.
            if (fileList == null) {
                operationResult.setResult(false);
                operationResult.setErrorMessage(Messages.src_files_to_repl_null);
                return operationResult;
            }

            // Process the source file list (check for valid filenames for now).
            for (i = 0; i < fileList.length; i++) {
                // Every name must end with the Notes database extension. The first bad name ends
                // the whole operation with a failure result, but files earlier in the list have
                // already been replicated by then. This early return also skips the
                // _roamingDataNotReplicated check below.
                if (fileList[i].endsWith(Constants.FILE_EXTENSION_NOTES_DB) == false) {
                    Exception e = new InvalidSourceFileException(fileList[i]);
                    operationResult.setResult(false);
                    operationResult.setException(e);
                    operationResult.setErrorMessage(e.getMessage());
                    return operationResult;
                }
                // Check whether local file exists, if not try to create it.
                boolean localFileExists = false;
                // The local replica is expected under the Notes data directory with the same
                // relative name as the list entry.
                localFile = new File(localDataDirectory, fileList[i]);
                localFileExists = localFile.exists();

                if (!inDominoMode) {
                    remoteFile = new File(remoteDataDirectory, fileList[i]);
                    remoteFileExists = remoteFile.exists();
                    filePath = remoteFile.getPath();
                } else {
                    // For example, a subdirectory "users/u1" and file "roamingdata.nsf" give
                    // "users/u1/roamingdata.nsf", which is resolved on remoteHostName.
                    filePath = remoteUserSubdir.concat("/").concat(fileList[i]);
                }

                // Collect never creates local replicas. Only restore tries to create one, and only
                // when the local file is missing.
                if (mode == RoamingMode.ROAMING_MODE_COLLECT) {
                    if (!inDominoMode && !remoteFileExists) {
                        notReplicatedFileList.add(filePath);

                        if (getLogger().isLoggable(Level.INFO)) {
                            Object[] args = {filePath};
                            getLogger().logInfo(CLASS_NAME, "replicateTransport",
                                    "failed to find replica {0}. Nothing to replicate ", args);
                        }
                        continue; // nothing to collect
                    }
                } // end COLLECT
                else if (mode == RoamingMode.ROAMING_MODE_RESTORE) {
                    if (!inDominoMode && !remoteFileExists) {
                        notReplicatedFileList.add(filePath);

                        if (getLogger().isLoggable(Level.INFO)) {
                            Object[] args = {filePath};
                            getLogger().logInfo(CLASS_NAME, "replicateTransport",
                                    "remote file {0} doesn't exist. Nothing to restore ", args);
                        }
                        continue; // nothing to resotre
                    }

                    if (!localFileExists) {
                        // In Domino mode this is "subdir/file". In pseudo Domino mode it is the
                        // full path of the remote file with an empty host name, so the replica is
                        // created from the file system path.
                        localFileExists = createLocalReplica(remoteHostName, filePath);
                    }

                } // end RESTORE section

                // Only files that already have a local replica, or had one just created in restore
                // mode, are replicated. In collect mode a missing local file is skipped without
                // being added to notReplicatedFileList. In restore mode a replica that could not
                // be created is skipped the same way.
                if (localFileExists) {
                    // only replicate local replicas
                    replicationSuccessful = replicateDB(remoteHostName, filePath, monitor);

                    // check for domino roaming failover server list, if exists replicate
                    // against those servers as well
                    //
                    if (!replicationSuccessful) {
                        // Failover servers are tried only in Domino roaming mode, in list order,
                        // stopping at the first success. The continue keeps the file from being
                        // added to the list a second time below.
                        if (inDominoMode && replicaServerList != null) {
                            for (int j = 0; j < replicaServerList.length; j++) {
                                replicationSuccessful = replicateDB(replicaServerList[j], filePath, monitor);
                                if (replicationSuccessful) {
                                    // After a failover server succeeds, remoteHostName stays set
                                    // to it. Every later file in this loop therefore tries that
                                    // server first, and falls back to the list only if that fails.
                                    remoteHostName = replicaServerList[j];
                                    break;
                                }
                            }
                            if (!replicationSuccessful) {
                                notReplicatedFileList.add(filePath);
                            }
                            // continue to next file
                            continue;
                        }
                        // Pseudo Domino mode, or Domino mode with no failover list: a single
                        // failed attempt marks the file as not replicated.
                        notReplicatedFileList.add(filePath);
                    }
                }
            }

            // Any file left in this list, for any reason, makes the whole result false, even
            // though the other files were replicated.
            if (notReplicatedFileList.isEmpty() == false) {
                // If we did not get a roaming data replica, then we know we do not need
                // to keep trying to restore bundle data and preferences.
                if (mode == RoamingMode.ROAMING_MODE_RESTORE) {
                    String fileName = null;

                    for (i = 0; i < notReplicatedFileList.size(); i++) {
                        fileName = (String) notReplicatedFileList.get(i);
                        // This flag is only ever set here, only in restore mode, and only when a
                        // path that failed ends with "roamingdata.nsf". Because it is static and
                        // never reset to false, every later restoreBundleData and
                        // restoreBundlePreferences call in the process skips its work unless
                        // _restoreWithoutReplication is set. A failed collect never sets it.
                        if (fileName != null && fileName.endsWith("roamingdata.nsf")) {
                            _roamingDataNotReplicated = true;
                            break;
                        }
                    }
                }

                operationResult.setResult(false);
                // The list is rendered with Vector.toString, for example "[a.nsf, b.nsf]", and
                // bound into the error message.
                Object[] args = {notReplicatedFileList.toString()};
                operationResult.setErrorMessage(NLS.bind(Messages.replication_failed, args));
                return operationResult;
            }

            operationResult.setResult(true);

        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "replicateTransport", e);
        } finally {
            NotesThread.stermThread();
            getLogger().logTraceExit(CLASS_NAME, "replicateTransport");
        }

        return operationResult;
    }

    /**
     * Executed after the transport has taken place.
     */
    public IRoamingOperationResult doPostTransport(IRoamingOperationSettings settings, IRoamingMode mode,
            IProgressMonitor monitor) {
        RoamingOperationResult operationResult = new RoamingOperationResult();
        PerformanceStats stats = null;

        try {
            if (PerformanceStats.ENABLED) {
                stats = PerformanceStats.getStats(CLASS_NAME + "/doPostTransport", this);
                stats.startRun();
            }

            getLogger().logTraceEnter(CLASS_NAME, "doPostTransport");
            // Always reports success. Nothing is done after the transport.
            operationResult.setResult(true);

            if (PerformanceStats.ENABLED) {
                stats.endRun();
            }
        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "doPostTransport", e);
            operationResult.setResult(false);
            operationResult.setException(e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "doPostTransport");
        }

        return operationResult;
    }

    /**
     * Executed before the transport operation call.
     */
    public IRoamingOperationResult doPreTransport(IRoamingOperationSettings settings, IRoamingMode mode,
            IProgressMonitor monitor) {
        RoamingOperationResult operationResult = new RoamingOperationResult();
        try {
            getLogger().logTraceEnter(CLASS_NAME, "doPreTransport");

            // Always reports success. Nothing is done before the transport.
            operationResult.setResult(true);
        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "doPreTransport", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "doPreTransport");
        }

        return operationResult;
    }

    /**
     * Cleanup after a restoreBundleData, restoreBundlePreferences, or collectBundleData call.
     */
    public IRoamingOperationResult doCleanup(IRoamingOperationSettings settings, IProgressMonitor monitor) {
        RoamingOperationResult operationResult = new RoamingOperationResult();
        try {
            getLogger().logTraceEnter(CLASS_NAME, "doCleanup");

            // Always reports success. There is nothing to clean up here.
            operationResult.setResult(true);
        } catch (Exception e) {
            getLogger().printStackTrace(CLASS_NAME, "doCleanup", e);
        } finally {
            getLogger().logTraceExit(CLASS_NAME, "doCleanup");
        }
        return operationResult;
    }
}
