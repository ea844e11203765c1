package com.ibm.notes.roaming.provider.notesadapter;

import com.ibm.notes.roaming.service.ipc.RoamingIpcListener;

// Listener that ignores every IPC event.
public class RoamingIpcStartupListener implements RoamingIpcListener {

    public RoamingIpcStartupListener() {
    }
    
    /**
     * Every event code is ignored, including unknown ones.
     */
    @Override
    public void notified(int event) {
        // do nothing
    }
}
