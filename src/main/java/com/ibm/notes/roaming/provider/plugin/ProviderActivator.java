/*
 * Tracks this plug-in's shared instance and waits for the IPC dispatcher service to become
 * available. On start it adds a service listener, and when the dispatcher from the client bundle
 * is registered, initService fetches it, attaches the roaming IPC listener for category 43, and
 * notifies the queued startup listeners with IPC_INITIALIZED. registerStartupListener either
 * notifies a caller at once, if the dispatcher is already held, or queues it in a static list.
 * RoamingIpcListenerImpl reads that same list through getIpcStartupListeners to pass on later
 * roaming events. Preferences are built on first use from a managed settings scope.
 */
package com.ibm.notes.roaming.provider.plugin;

import com.ibm.notes.roaming.service.ipc.RoamingIpcListener;
import com.ibm.notes.roaming.service.ipc.internal.RoamingIpcListenerImpl;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.workplace.notes.ipc.IDispatcherService;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class ProviderActivator extends Plugin {

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.ibm.notes.roaming.provider"; //$NON-NLS-1$

	/** Preference node for the IPC service settings */
	public static final String PREF_NODE = "com.ibm.rcp.roaming.service"; //$NON-NLS-1$
	
	private final String CLASS_NAME = ProviderActivator.class.getName();

	private BundleContext _bc = null;

	private static IEclipsePreferences preferences = null;
	
	private static Logger logger = Logger.getLogger(PLUGIN_ID);

	private IDispatcherService dispatcherService = null;
	/**
	 * Static and shared by every instance, and never emptied here, so a listener queued before
	 * initialization also receives every later event that RoamingIpcListenerImpl passes on.
	 */
	private static ArrayList ipcStartupListeners = new ArrayList();
	
	private static boolean bcaseInited = false;
	
	// The shared instance
	private static ProviderActivator plugin;
	/**
	 * Milliseconds that initService sleeps before its single retry of the lookup, so 10000 is ten
	 * seconds.
	 */
	private final long SERVICE_WAIT_TIMEOUT = 10000;
	
	/**
	 * The constructor
	 */
	public ProviderActivator() {
		// Publishes the instance that getDefault returns, and stop sets it back to null.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		logger.entering(CLASS_NAME, "start"); //$NON-NLS-1$

		_bc = context;
		
        // The listener is added without a filter, so it receives every service event in the
        // framework and picks out the dispatcher itself.
        _bc.addServiceListener(new ServiceListener() {
            
            public void serviceChanged(ServiceEvent event) {
                logger.entering(CLASS_NAME, "serviceEvent"); 
                // Both tests must pass: the owning bundle's symbolic name must be exactly
                // com.ibm.notes.client, and the reference's string form must contain the
                // dispatcher interface name.
                if (event.getServiceReference().getBundle().getSymbolicName().equals("com.ibm.notes.client") &&
                		event.getServiceReference().toString().indexOf("com.ibm.workplace.notes.ipc.IDispatcherService") != -1) {
                	// Only REGISTERED starts setup, so dispatcherService is not cleared here when
                	// the service is modified or unregistered.
                	if (event.getType() == ServiceEvent.REGISTERED)
                		initService();
                }
                logger.exiting(CLASS_NAME, "serviceEvent");
                
            }
        });

		logger.exiting(CLASS_NAME, "start");
	}

	public BundleContext getBundleContext() {
		return _bc;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ProviderActivator getDefault() {
		return plugin;
	}
	
	public synchronized void registerStartupListener(RoamingIpcListener listener) {
		 // Both methods lock this instance, so a caller either finds dispatcherService already set
		 // or is queued before initService runs its notification loop, and is not missed in
		 // between.
		 if (getDefault().dispatcherService != null) {
			listener.notified(RoamingIpcListener.IPC_INITIALIZED);
		} else {
			ipcStartupListeners.add(listener);
		}
	}
	
	/**
	 * Returns the global preferences node
	 * 
	 * @return IEclipsePreferences
	 */
	public IEclipsePreferences getPreferences() 
	{
		// The node is created on the first call and cached in a static field that every instance
		// shares.
		if (preferences == null)
		{
			ManagedSettingsScope scope = new ManagedSettingsScope();
			preferences = scope.getNode(PREF_NODE);
		}	
		return preferences;
	}
	/**
	 * Returns the global logger
	 * 
	 * @return Logger
	 */
	public static Logger getLogger(){
		return logger;
	}
	
	public IDispatcherService getDispatcherService() {
		return dispatcherService;
	}
	
	private synchronized void initService() {
		logger.entering(CLASS_NAME, "initService");
		
		// Once the dispatcher is held, any further REGISTERED events change nothing.
		if (dispatcherService == null) {
	    	ServiceReference objServiceDispatcherRef = _bc.getServiceReference(IDispatcherService.class.getName());
	    	if (null == objServiceDispatcherRef) {
	    		try {
					// This sleep holds the lock and the event thread for up to ten seconds, and an
					// interrupt only ends it early, after which the second lookup still runs.
					Thread.sleep(SERVICE_WAIT_TIMEOUT);
				} catch (InterruptedException e) {
		        }
		    	objServiceDispatcherRef = _bc.getServiceReference(IDispatcherService.class.getName());
	    	}
    		// If the retry also finds nothing, queued listeners stay waiting until another
    		// matching REGISTERED event arrives.
    		if (null != objServiceDispatcherRef) {
    			dispatcherService = (IDispatcherService) _bc.getService(objServiceDispatcherRef);
    	    	
    			// 43 is the roaming IPC event category
    			dispatcherService.addListener(43, RoamingIpcListenerImpl.getInstance());
    	    	
				// Listeners are notified in the order they were added, while the lock is still
				// held.
				for (int i=0; i < ipcStartupListeners.size(); i++) {
					RoamingIpcListener rl = ((RoamingIpcListener)ipcStartupListeners.get(i));
					rl.notified(RoamingIpcListener.IPC_INITIALIZED);
				}
    		} 
		}

		logger.exiting(CLASS_NAME, "initService");
	}

	public boolean getBcaseInited() {
		return bcaseInited;
	}
	
	public void setBcaseInited(boolean b) {
		bcaseInited = b;
	}

	public ArrayList getIpcStartupListeners() {
		return ipcStartupListeners;
	}
}
