/*
 * Writes IPC requests as XML text: each exportXxx method wraps one element in a request pair
 * through the header and footer methods and puts the request's code in a function attribute. Where
 * a request carries database paths, it adds one DB child per path. exportToString collects the
 * export in a byte stream and decodes it as UTF-8, and RoamingReplicationRequest.toXML resets a
 * fresh exporter before each use.
 */
package com.ibm.notes.roaming.service.ipc.internal.xml;

import com.ibm.notes.roaming.service.ipc.internal.request.AdminPRequest;
import com.ibm.notes.roaming.service.ipc.internal.request.Request;
import com.ibm.notes.roaming.service.ipc.internal.request.RoamingJournalRequest;
import com.ibm.notes.roaming.service.ipc.internal.request.RoamingNabRequest;
import com.ibm.notes.roaming.service.ipc.internal.request.RoamingReplicationRequest;
import com.ibm.notes.roaming.service.ipc.request.IAdminPRequest;
import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class RoamingXmlExporter extends XMLExporter {
	
	/**
	 * The cast requires export to return a ByteArrayOutputStream; every Java platform must support
	 * UTF-8, so the catch only rewraps the checked exception.
	 */
	public String exportToString(Object o) throws IOException {
		try {
			ByteArrayOutputStream bout = (ByteArrayOutputStream) export(o);
            				
			return bout.toString("UTF-8"); //$NON-NLS-1$
		} catch(UnsupportedEncodingException uee) {
			throw new RuntimeException("can't convert UTF-8-encoded ByteArrayOutputStream to String"); //$NON-NLS-1$
		}
	}

	/**
	 * Escapes a value written inside a double-quoted attribute.
	 */
	private String escapeAttribute(String value) {
		// Ampersand is replaced first so the entities added for < and " are not escaped again; for
		// example a"b&c becomes a&quot;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * Both wrapper methods ignore their Request argument and write the same tags for every request
	 * kind.
	 */
	protected void exportXMLRequestHeader( Request r) throws IOException {
	    writeToStream("<request>"); //$NON-NLS-1$
	}

	protected void exportXMLRequestFooter( Request r) throws IOException {
		writeToStream("</request>"); //$NON-NLS-1$
	}
	
	/**
	 * For type "1" and the path /data/a.nsf this writes <request><RoamingReplication
	 * function="1"><DB name="/data/a.nsf"/></RoamingReplication></request>; a null list gives an
	 * element with no children.
	 */
	public void exportRoamingReplicationRequest(RoamingReplicationRequest r) throws IOException {
		exportXMLRequestHeader(r);
		writeToStream("<RoamingReplication function=\""); //$NON-NLS-1$				
		writeToStream(r.getType());
		writeToStream("\">"); //$NON-NLS-1$			
		
		String [] list = r.getDbList();
		if ( list != null ) {
			int l = list.length;
			for(int k=0; k<l; k++) {
				writeToStream("<DB name=\""); //$NON-NLS-1$
				writeToStream(escapeAttribute(list[k]));
				writeToStream("\"/>"); //$NON-NLS-1$
			}
		}
				
		writeToStream("</RoamingReplication>"); //$NON-NLS-1$
		exportXMLRequestFooter(r);		
	}
	
	/**
	 * NAB requests carry only the function code, so the element has no content.
	 */
	public void exportRoamingNabRequest(RoamingNabRequest r) throws IOException {
		exportXMLRequestHeader(r);
		writeToStream("<RoamingNAB function=\""); //$NON-NLS-1$				
		writeToStream(r.getType());
		writeToStream("\">"); //$NON-NLS-1$							
		writeToStream("</RoamingNAB>"); //$NON-NLS-1$
		exportXMLRequestFooter(r);
	}
	
	public void exportAdminPRequest(AdminPRequest r) throws IOException {
		exportXMLRequestHeader(r);
		writeToStream("<"); //$NON-NLS-1$				
		writeToStream("RoamingAdminp"); //$NON-NLS-1$
		writeToStream(" function=\""); //$NON-NLS-1$				
		writeToStream(r.getType());
		writeToStream("\""); //$NON-NLS-1$
		
		// Extra attributes are written only for the upgrade code "1", and each only when its
		// getter returns non-null.
		if(IAdminPRequest.ROAMING_UPGRADE_USER.equals(r.getType())) {
			if (r.getFileServerName() != null) {
				writeToStream(" FSName=\"");  //$NON-NLS-1$
				writeToStream(escapeAttribute(r.getFileServerName()));
				writeToStream("\""); //$NON-NLS-1$
			}
							
			if(r.getFsDataDir() != null) {
				writeToStream(" FSDataDir=\"");  //$NON-NLS-1$
				writeToStream(escapeAttribute(r.getFsDataDir()));
				writeToStream("\""); //$NON-NLS-1$
			}
						
			if (r.getBackupFsName() != null) {
				writeToStream(" BackupFSName=\"");  //$NON-NLS-1$
				writeToStream(escapeAttribute(r.getBackupFsName()));
				writeToStream("\""); //$NON-NLS-1$
			}
							
			if (r.getMode() != null) {
				writeToStream(" Mode=\""); //$NON-NLS-1$
				writeToStream(r.getMode());
				writeToStream("\""); //$NON-NLS-1$
			}
			
			if (r.getIdInNab() != null) {
				writeToStream(" IdInNAB=\""); //$NON-NLS-1$
				writeToStream(r.getIdInNab());
				writeToStream("\""); //$NON-NLS-1$
			}
			
			if (r.getCleanUpOption() != null) {
				writeToStream(" CleanupOption=\"");
				writeToStream(r.getCleanUpOption());
				writeToStream("\"");
			}
			
			if (r.getCleanUpDays() != null) {
				writeToStream(" CleanupNDays=\"");
				writeToStream(r.getCleanUpDays());
				writeToStream("\""); 
			}
		}
		// The opening tag is closed only after the optional attributes, so any other type code
		// gets just the function attribute.
		writeToStream(">"); //$NON-NLS-1$			
		
		String [] list = r.getDbList();
		if ( list != null ) {
			int l = list.length;
			for(int k=0; k<l; k++) {
				writeToStream("<DB name=\""); //$NON-NLS-1$
				writeToStream(escapeAttribute(list[k]));
				writeToStream("\"/>"); //$NON-NLS-1$
			}
		}
		
		writeToStream("</");
		writeToStream("RoamingAdminp"); //$NON-NLS-1$							
		writeToStream(">"); //$NON-NLS-1$
		exportXMLRequestFooter(r);
	}
	
/**
 * Journal requests take their code from getFunction rather than getType and have no children.
 */
public void exportRoamingJournalRequest(RoamingJournalRequest r) throws IOException {
	exportXMLRequestHeader(r);
	writeToStream("<RoamingJournalRequest function=\""); //$NON-NLS-1$				
	writeToStream(r.getFunction());
	writeToStream("\">"); //$NON-NLS-1$							
	writeToStream("</RoamingJournalRequest>"); //$NON-NLS-1$
	exportXMLRequestFooter(r);
}
	
}
