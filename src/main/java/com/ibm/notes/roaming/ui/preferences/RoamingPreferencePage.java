/*
 * Builds and runs the roaming preference page: a box to upgrade to roaming, a box to turn roaming
 * off for now, and the file server, all read from and written to the provider plug-in's
 * preferences. Which controls appear is fixed by _isFSUpgradeByUser. When it is true, the server
 * is an editable field with a browse button, and the upgrade box drives enablement of the server
 * group and the disable box. When it is false, the server is a read-only label. Settings locked
 * through ManagedSettingsScope, or by RoamAllowDisable, keep their controls disabled. On OK the
 * server path is checked against the file system and Notes before values are stored and flushed.
 */
package com.ibm.notes.roaming.ui.preferences;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.NotesAdapter;
import com.ibm.notes.roaming.provider.plugin.ProviderActivator;
import com.ibm.notes.roaming.ui.Messages;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;
import com.ibm.rcp.roaming.service.operations.util.RemoteDirUtils;

import java.io.File;

import lotus.domino.NotesThread;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

//==========================================================================================
// Public class RoamingPreferencePage
//==========================================================================================
 
public class RoamingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    // Upgrade prefs
    private static final String PREF_UPGRADE_TO_ROAMING = "UPGRADE_TO_ROAMING";
    private static final boolean DEF_UPGRADE_TO_ROAMING = false;
    private static final String PREF_IS_ROAMING_DISABLED = "ROAMING_DISABLED";
    private static final boolean DEF_IS_ROAMING_DISABLED = false;
    
    // Preferences driven by PNAB, but essentially "readonly"
    private static final String PREF_ALLOW_DISABLE = "RoamAllowDisable";
    /**
     * When RoamAllowDisable is absent, turning roaming off is allowed.
     */
    private static final boolean DEF_ALLOW_DISABLE = true;
    /**
     * validateServer treats an empty value of this key the same as an absent one.
     */
    private static final String PREF_FS_SUBDIR = "RoamSubdirFromPNAB";

    private static final String PREF_FILE_SERVER = "RoamSrvrFromPNAB";
    private static final String DEF_FILE_SERVER = "";

    /**
     * Reports which keys of the roaming service node are locked by policy. A locked key keeps its
     * control disabled, and storeValues skips disabled controls.
     */
    ManagedSettingsScope _mss = new ManagedSettingsScope();

// -----------------------------------------------------------------------------------------	

	private Button _btnIsRoamingUserUpgrade = null;
	/**
	 * Some controls exist in only one mode. _btnIsRoamingUserUpgrade and _txtFileServer are
	 * created only when _isFSUpgradeByUser is true, and _lblFileServerValue only when it is false;
	 * in the other mode each stays null.
	 */
	private Button _btnTempDisable = null;
    private Group _groupFileServer = null;
    private Text _txtFileServer = null;
    private Label _lblFileServerValue = null;    // for read-only mode
    
    /**
     * Both flags are read once when the page object is built and stay fixed for its lifetime.
     * _allowTempDisable falls back to true when the key is unset.
     */
    private boolean _isFSUpgradeByUser = PrefsUtils.isFSUpgradeByUser();
    private boolean _allowTempDisable = getPreferences().getBoolean(PREF_ALLOW_DISABLE, DEF_ALLOW_DISABLE);

    /**
     * Set from the display only while building the locked notice; otherwise it stays false.
     */
    private boolean isHighContrast;
    private Composite lightGrayBlock;

// -----------------------------------------------------------------------------------------    

    private static final String CLASS_NAME = RoamingPreferencePage.class.getName();
    /**
     * Created on first use by getLogger and shared by every instance.
     */
    private static LoggingHelper _loggingHelper = null;
    
    private static LoggingHelper getLogger()
    {
        if (_loggingHelper == null)
        {
            _loggingHelper = new LoggingHelper(RoamingPreferencePage.class.getPackage().getName());
        }
        return _loggingHelper;
    }
    
//==========================================================================================
// PreferencePage class overridden methods
//==========================================================================================

    @Override
    protected Control createContents(Composite parent)
    {
        Composite mainComp = new Composite(parent, SWT.NONE);
        
        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 10;
        mainComp.setLayout(gl);
        mainComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));

        Label description = new Label( mainComp, SWT.WRAP );
        description.setText( Messages.prefs_description );
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        // Gives the wrapping label a fixed width to wrap at.
        gd.widthHint = 200;
        description.setLayoutData( gd);

        //
        // Only non-roaming users can "upgrade" to roaming, then, only if the
        // corresponding feature is enabled
        //
        if (_isFSUpgradeByUser)
        {
            boolean isRoamingUpgrade = getPreferences().getBoolean(PREF_UPGRADE_TO_ROAMING, DEF_UPGRADE_TO_ROAMING);
            _btnIsRoamingUserUpgrade = new Button(mainComp, SWT.CHECK);
            _btnIsRoamingUserUpgrade.setText(Messages.prefs_isRoamingUpgrade);
            _btnIsRoamingUserUpgrade.setSelection(isRoamingUpgrade);
            // A policy lock on the key leaves the box showing the stored value but unchangeable,
            // and storeValues then skips it.
            if (_mss.isReadOnly("com.ibm.rcp.roaming.service", PREF_UPGRADE_TO_ROAMING))
            {
                _btnIsRoamingUserUpgrade.setEnabled(false);
            }
            _btnIsRoamingUserUpgrade.addSelectionListener(new SelectionAdapter ()
            {
                public void widgetSelected(SelectionEvent e) 
                {
                    onIsRoamingUpgradeChange();
                }
            });
        }
        
        //
        // Both kinds of users (roaming or not) get this guy.
        //
        boolean isRoamingDisabled = getPreferences().getBoolean(PREF_IS_ROAMING_DISABLED, DEF_IS_ROAMING_DISABLED);
        _btnTempDisable = new Button(mainComp, SWT.CHECK);
        _btnTempDisable.setText(Messages.prefs_isRoamingDisabled);
        _btnTempDisable.setSelection(isRoamingDisabled);
        // If "RoamAllowDisable" equals false, the button cannot be enabled.  
        if (!_allowTempDisable) {_btnTempDisable.setEnabled(false);}


        //
        // File server group
        //
        _groupFileServer = new Group(mainComp, SWT.NONE);
        _groupFileServer.setText(Messages.prefs_fileServer);
        if (_isFSUpgradeByUser)
        {
            // Three columns hold the label, the text field and the browse button; the read-only
            // mode needs only the label and the value.
            _groupFileServer.setLayout(new GridLayout(3, false));
        }
        else
        {
            _groupFileServer.setLayout(new GridLayout(2, false));
        }
        _groupFileServer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label labelFileServer = new Label(_groupFileServer, SWT.NONE);
        labelFileServer.setText(Messages.prefs_serverName);
        

        // The server value from the preference node, or empty when unset, fills whichever control
        // this mode uses.
        String sFileServer = getPreferences().get(PREF_FILE_SERVER, DEF_FILE_SERVER);
        if (_isFSUpgradeByUser)
        {
            _txtFileServer = new Text(_groupFileServer, 6144);
            _txtFileServer.setText(sFileServer);
            _txtFileServer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        	Button btnFileServer = new Button(_groupFileServer, SWT.PUSH);
		    btnFileServer.setText(Messages.prefs_serverBrowse);
		    // The listener writes the chosen directory back into this text field.
		    btnFileServer.addSelectionListener(new BrowseServerListener(_txtFileServer));
		    
		    // If this prefs item cannot be modified, disable the field and button.
		    if (_mss.isReadOnly("com.ibm.rcp.roaming.service", PREF_FILE_SERVER)) {
		    	_txtFileServer.setEnabled(false);
		    	btnFileServer.setEnabled(false);
		    }
		    
        }
        else
        {
            _lblFileServerValue = new Label(_groupFileServer, SWT.NONE);
            _lblFileServerValue.setText(sFileServer);
        }
        
        //
        // If the "Disable" button is disabled ("RoamAllowDisable" = false), 
        // display the locked control at the bottom of the page using  
        // DefaultSystemColors if we're in HighContrast mode, else, a gray. 
        //
        if (!_btnTempDisable.isEnabled()) {
        	Color lightGrey;
            isHighContrast = this.getShell().getDisplay().getHighContrast();
        	
        	if (isHighContrast) {
        		lightGrayBlock = new Composite(mainComp, SWT.FLAT | SWT.LEFT | SWT.BORDER);
            	
        	} else {
        		lightGrayBlock = new Composite(mainComp, SWT.LEFT);
            	
        	}

            lightGrayBlock.setLayout(new GridLayout());
        	GridData gdLGB = new GridData(GridData.FILL_HORIZONTAL);
        	gdLGB.widthHint = 200;
        	// The grey, RGB 235 on each channel, is created in both modes but used only outside
        	// high contrast.
        	lightGrey = new Color(parent.getDisplay(),235,235,235);
        	if (isHighContrast) {
        		// In high contrast the system widget background is used instead, so the block
        		// follows the user's colour scheme.
        		lightGrayBlock.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        	}  else {
            	lightGrayBlock.setBackground(lightGrey);
        	}
            lightGrayBlock.setLayoutData(gdLGB);

            Label lightGrayText = new Label(lightGrayBlock, SWT.LEFT);
            lightGrayText.setText(Messages.prefs_locked_by_admin);
        	if (isHighContrast) {
        		lightGrayText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        	} else {
        		lightGrayText.setBackground(lightGrey);
        	}
            lightGrayText.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
            // The colour is released with the block that shows it.
            lightGrayBlock.addDisposeListener(e -> lightGrey.dispose());
        	
        }

        
        //
        // Contents enablement must be set after controls are created.
        //
        if (_isFSUpgradeByUser)
        {
            // Applies the upgrade box's current state to the server group and the disable box. It
            // reads _btnIsRoamingUserUpgrade, so it may run only in upgrade mode.
            onIsRoamingUpgradeChange();
        }
        
        mainComp.pack();
        
        return mainComp;
    }

// -----------------------------------------------------------------------------------------
	
	private void onIsRoamingUpgradeChange() 
	{
		// With the box unticked, the server group becomes disabled, and so does the disable box
		// unless RoamAllowDisable is false; ticking the box enables them again.
		boolean isRoamingUpgrade = _btnIsRoamingUserUpgrade.getSelection();
        // If the fileserver prefs cannot be changed, leave the contents as they are.
		if (!_mss.isReadOnly("com.ibm.rcp.roaming.service", PREF_FILE_SERVER)) {
			toggleEnablement(_groupFileServer, isRoamingUpgrade);
		}
		// If the disable button cannot be changed, based on the RoamAllowDisable pref,
		// leave the contents as they are.
		if (_allowTempDisable) {_btnTempDisable.setEnabled(isRoamingUpgrade);}
	}

// -----------------------------------------------------------------------------------------
	
	private void toggleEnablement(Composite composite, boolean isEnabled) 
	{
		// Only direct children are changed; controls nested inside a child composite keep their
		// own enabled flag.
		for (Control control : composite.getChildren())
		{
			control.setEnabled(isEnabled);
		}
		composite.setEnabled(isEnabled);
	}

// -----------------------------------------------------------------------------------------	
	/**
	 * Returns the preferences of the provider plug-in
	 */
	public static IEclipsePreferences getPreferences()
	{
	    // Each call fetches the node afresh from the activator, and every read and write on this
	    // page goes through it.
	    return ProviderActivator.getDefault().getPreferences();
	}
	
// -----------------------------------------------------------------------------------------

    public void init(IWorkbench workbench)
	{
		// Nothing to do here		
	}

// -----------------------------------------------------------------------------------------

    @Override
	public boolean performOk()
    {
    	// In read-only mode _txtFileServer is null and validation passes. A failed check returns
    	// false, which keeps the page open with its error message shown.
    	if (!validateServer( _txtFileServer )) {
    		return false;
    	}
    	// Values are stored only after validation passes. A flush failure is logged inside
    	// storeValues, and OK still succeeds.
    	storeValues();
        return true;
    }

// -----------------------------------------------------------------------------------------
    
    private boolean validateServer( Text serverField )
    {
    	final String METHOD_NAME = "validateServer";
    	
	    	NotesAdapter na = null;
	    	try {
	    		getLogger().logTraceEnter(CLASS_NAME, METHOD_NAME);
	    		// The Notes thread is set up before any check, so the finally block can always
	    		// pair it with stermThread, even on the early returns below.
	    		NotesThread.sinitThread();

	    		if (serverField == null) {
	    			return true;
	    		}
	    		// A server field disabled by policy or by an unticked upgrade box is not checked,
	    		// since storeValues will not save it either.
	    		if (!serverField.getEnabled()) {
	    			return true;
	    		}
	    		String sServerText = serverField.getText();
	    		// Only an empty string is rejected here; text made of spaces goes on to the
	    		// existence test.
	    		if (sServerText.length() == 0) {
	    			this.setErrorMessage(Messages.error_fileserver_required);
	    			return false;
	    		}
	    		// Environment variables in the text are expanded before the path is tested.
	    		File serverFile = new File(RemoteDirUtils.resolveEnvVars( sServerText ));
	    		if (!serverFile.exists())
	    		{
	    			this.setErrorMessage(Messages.error_fileserver_not_reachable);
	    			serverField.setFocus();
	    			return false;
	    		}
	    		// An empty sub-directory preference counts as unset, so both "" and a missing key
	    		// lead to the Notes user name below.
	    		String subDirectory = getPreferences().get(PREF_FS_SUBDIR, null);
	    		if (subDirectory != null) {
		    		if (subDirectory.length() == 0) {
		    			subDirectory = null;
		    		}
	    		}
	    		// If the sub-directory pref has not been set, get the user name from Domino.
	    		if (null == subDirectory) {
	    			na = new NotesAdapter();
	    			subDirectory = na.getNotesEnvironment().getUserName();
	    		}
	
	            // The data directory is found from the absolute server path and the sub-directory.
	            // The check passes only when validateRemoteDataDir accepts that directory.
	            File dataFile = RemoteDirUtils.locateRemoteDataDirectory(serverFile.getAbsolutePath(), subDirectory);
	    		if (RemoteDirUtils.validateRemoteDataDir( dataFile )) {
	    			return true;
	    		}
	           	// The error message names the data directory path that failed.
	           	this.setErrorMessage(NLS.bind(Messages.error_fileserver_no_rights,dataFile.getAbsolutePath()));
	    	}catch (Exception e) {
	    		getLogger().printStackTrace(CLASS_NAME,METHOD_NAME,e);   		
	    		return true;
	    	} finally {
	    		// The adapter exists only when the user name was looked up, so it is disposed only
	    		// in that case.
	    		if (null != na)
	    			na.dispose();
	    		NotesThread.stermThread();
	    		getLogger().logTraceExit(CLASS_NAME, METHOD_NAME);
    		
	    	}
    	// Reached only after the rights check fails and its message has been set.
    	return false;
    }
    
// -----------------------------------------------------------------------------------------
	
    @Override
	protected void performDefaults()
	{	
        // Resets the controls only; nothing reaches the preference node until OK runs storeValues.
        if (_isFSUpgradeByUser)
        {
            _btnIsRoamingUserUpgrade.setSelection(false);
        }
        
        // If the fileserver prefs cannot be changed, leave them as they are.
		if (!_mss.isReadOnly("com.ibm.rcp.roaming.service", PREF_FILE_SERVER)) {
            if (_isFSUpgradeByUser)
            {
                _txtFileServer.setText(DEF_FILE_SERVER);
            }
            else
            {
                // In read-only mode the label is blanked unless the server key is locked.
                _lblFileServerValue.setText(DEF_FILE_SERVER);
            }
        }

        // If the disable button cannot be changed, based on the RoamAllowDisable pref,
        // leave it as it is.
        if (_allowTempDisable) {_btnTempDisable.setSelection(false);}

        if (_isFSUpgradeByUser)
        {
            // Reapplies enablement because the upgrade box was just cleared. This disables the
            // server group and the disable box wherever they are not locked.
            onIsRoamingUpgradeChange();
        }
	}
	
// -----------------------------------------------------------------------------------------	
	
	private void storeValues()
    {
        final String methodName = "storeValues";
        // If the disable button cannot be changed, based on the RoamAllowDisable pref,
        // leave it as it is.
        if (_allowTempDisable) {
        	// The disabled flag is written only when RoamAllowDisable permits it.
        	getPreferences().putBoolean(PREF_IS_ROAMING_DISABLED, _btnTempDisable.getSelection());
        }

        // The server is saved only when its field exists and is enabled. A policy lock or an
        // unticked upgrade box therefore keeps the stored value.
        if (_txtFileServer != null && _txtFileServer.isEnabled()) {
            getPreferences().put(PREF_FILE_SERVER, _txtFileServer.getText());
        }
        
        // Saves the upgrade choice unless the key is locked, the only case in which that box is
        // disabled.
        if (_isFSUpgradeByUser && _btnIsRoamingUserUpgrade.isEnabled()) 
    	{
        	getPreferences().putBoolean(PREF_UPGRADE_TO_ROAMING, _btnIsRoamingUserUpgrade.getSelection());
    	}
        
        try {
			// The puts change only the in-memory node; flush writes them to the backing store.
			getPreferences().flush();
		} catch (BackingStoreException e) {
            getLogger().printStackTrace(CLASS_NAME, methodName, e);
            // A failed save is traced and logged as an error, but the page is not told.
            getLogger().logError(CLASS_NAME, methodName, Messages.error_save_failed, null, e);
		}

    }  
	
// -----------------------------------------------------------------------------------------
    
    public class BrowseServerListener extends SelectionAdapter
    {
    	private Text _directoryTextBox;
    	
    	BrowseServerListener(Text dirtext)
    	{
    		_directoryTextBox = dirtext;
    	}
    	
    	public void widgetSelected(SelectionEvent e)
    	{
    		// The dialog opens over the active shell and starts at the path currently in the
    		// field.
    		Shell shell = Display.getDefault().getActiveShell();
    		DirectoryDialog dlg = new DirectoryDialog(shell);
    		dlg.setText(Messages.prefs_dlg_fileServer_title);
    		dlg.setFilterPath(_directoryTextBox.getText());
    		dlg.setMessage(Messages.prefs_dlg_fileServer_desc);
    		
    		String dir = dlg.open();
    		// Cancel returns null and leaves the field as it was, and so does an empty result; any
    		// other path replaces the text.
    		if (dir == null) {
    		} else if (dir.length()==0){
    		} else {
    			_directoryTextBox.setText(dir);
    		}
    	}
    }
    
}
