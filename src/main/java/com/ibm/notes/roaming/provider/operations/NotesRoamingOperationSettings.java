package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.configuration.NotesRoamingConfigurationProcessor;
import com.ibm.rcp.roaming.service.interfaces.IRoamingBundleConfiguration;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationSettings;
import com.ibm.rcp.roaming.service.interfaces.IRoamingProvidersConfiguration;
import com.ibm.rcp.roaming.service.operations.RoamingOperationSettings;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This class defines the Notes specific roaming settings. It extends the Roaming service
 * RoamingOperationSettings. 
 *
 */
public class NotesRoamingOperationSettings extends RoamingOperationSettings implements IRoamingOperationSettings{
    private static final String CLASS_NAME=NotesRoamingOperationSettings.class.getName();

    /**
     * The logger is created on first use and shared through the static field.
     */
    private static LoggingHelper _loggingHelper=null;
    private LoggingHelper getLogger(){
    		if(_loggingHelper == null){
    			_loggingHelper=new LoggingHelper(NotesRoamingOperationSettings.class.getPackage().getName());        		
        		}    		
    		return _loggingHelper;
    	}

	/**
	 * The settings are cached after the first successful load. While they stay null, each call
	 * tries the load again.
	 */
	private RoamingOperationSettings _ros =null;

	/**
	* Returns a set of Roaming operation settings.
     * @return Roaming operation settings
     */
	private synchronized RoamingOperationSettings getRoamingOperationSettings() {
    	File roamingConfigFile = null;
    	try{
    		getLogger().logTraceEnter(CLASS_NAME,"getRoamingOperationSettings");
    		
			// Synchronisation ensures the configuration file is processed at most once per
			// successful load.
			if (_ros == null){
				NotesRoamingConfigurationProcessor rcp = new NotesRoamingConfigurationProcessor();
				URL overrideURL = getRoamingConfigOverrideURL();      	
				// Only an override URL whose protocol starts with "file" is used. Any other URL
				// falls back to the bundled file.
				if(overrideURL != null && overrideURL.getProtocol().startsWith("file")) {
					try{
						// The path is decoded and any query part dropped. For example,
						// "file:/c:/my%20dir/x.xml" gives "/c:/my dir/x.xml". The file's existence
						// is not checked here.
						String path = overrideURL.toURI().getPath();
						roamingConfigFile= new File(path);
					}catch (Exception e){
						getLogger().printStackTrace(CLASS_NAME,"getRoamingOperationSettings",e);						
						//ignore, config file is unspecified
					}      	
				}			
				//use the bundled config file
				if (roamingConfigFile == null) {
					roamingConfigFile = getRoamingConfigFile();
				}
				_ros =rcp.processRoamingConfigurationFile(roamingConfigFile);
			}
    	}catch(Exception e){
			getLogger().printStackTrace(CLASS_NAME,"getRoamingOperationSettings",e);
		}finally{
    		getLogger().logTraceExit(CLASS_NAME,"getRoamingOperationSettings");			
		}
		return _ros;
	}

	/** 
	 * {@inheritDoc} 
	 */
	@Override
	public IRoamingBundleConfiguration[] getBundleConfigurations() 	{
		// Null when the settings could not be loaded.
		RoamingOperationSettings ros = getRoamingOperationSettings();
		return ros == null ? null : ros.getBundleConfigurations();
    }

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public IRoamingProvidersConfiguration getRoamingProvidersConfiguration() {
		RoamingOperationSettings ros = getRoamingOperationSettings();
		return ros == null ? null : ros.getRoamingProvidersConfiguration();
    }

    /**
     * Returns the roaming config file. 
     * @return File
     */
    private File getRoamingConfigFile(){ 
    	File cfs = null;
    	try{
    		getLogger().logTraceEnter(CLASS_NAME,"getRoamingConfigFile");    		
    		cfs = getPluginFile("com.ibm.notes.roaming.provider", 
    				"configuration/roamingconfiguration.xml");    		
	    }catch(Exception e){
	  		getLogger().printStackTrace(CLASS_NAME,"getRoamingConfigFile",e);
	  	}finally{
			getLogger().logTraceExit(CLASS_NAME,"getRoamingConfigFile");			
		}
		return cfs;
    }
    
    /**
     * Finds a file in the plugin 
     * @param pluginId
     * @param filePath
     * @return File
     */
    private File getPluginFile(String pluginId, String filePath){
    	File cfs=null;
    	URL fileURL=null;
    	try{
    		getLogger().logTraceEnter(CLASS_NAME,"getPluginFile");
    		// If the bundle or the entry is missing, the call throws. The exception is logged and
    		// null is returned.
    		Bundle bundle = Platform.getBundle(pluginId);
    		URL bundleURL = bundle.getEntry(filePath);
    		// FileLocator.toFileURL gives a local file URL, extracting the entry when the bundle
    		// is packed.
    		fileURL = FileLocator.toFileURL(bundleURL);
    		cfs = new File(fileURL.getPath());
    	}catch(Exception e){
			getLogger().printStackTrace(CLASS_NAME,"getPluginFile",e);
		}finally{
			getLogger().logTraceExit(CLASS_NAME,"getPluginFile");
		}  
		return cfs;
    }  

    /**
     * Returns the URL from the roaming preference "roaming.config.url"
     * that overrides the roaming configuration, or null if unset or malformed.
     * @return URL
     */
    protected URL getRoamingConfigOverrideURL(){
    	URL overrideURL=null;
    	String urlAsString="";
   	   	try{
   			getLogger().logTraceEnter(CLASS_NAME,"getRoamingConfigOverrideURL");    			
   			// A null default means an unset preference leads to a null URL and the bundled
   			// configuration.
   			urlAsString = PrefsUtils.getRoamingPreferenceString("roaming.config.url", null);
   			if(urlAsString != null) {
   				try {
   					overrideURL = new URL(urlAsString);
   				} catch (MalformedURLException e) {   				
   					getLogger().printStackTrace(CLASS_NAME,"getRoamingConfigOverrideURL",e);
   				}           	
   			}   		
       	}catch(Exception e){
    		getLogger().printStackTrace(CLASS_NAME,"getRoamingConfigOverrideURL",e);
		}finally{
			getLogger().logTraceExit(CLASS_NAME,"getRoamingConfigOverrideURL");
		}
	   	return overrideURL;        
    }

}
