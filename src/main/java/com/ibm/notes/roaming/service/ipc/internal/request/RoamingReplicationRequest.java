/*
 * Builds roaming replication requests, sends them over IPC as XML and, for the briefcase-status
 * query, reads the reply back. Each public call checks its type code against the interface
 * constants, stores it in the instance, and serializes the instance with RoamingXmlExporter, whose
 * replication export reads getType and getDbList. The send is synchronous, and an error reader
 * present afterwards becomes an IpcErrorException. A class-wide flag, loaded from
 * ProviderActivator, gates both replicationRequest overloads, and isBriefCaseInited can refresh it
 * through handleResponse.
 */
package com.ibm.notes.roaming.service.ipc.internal.request;

import com.ibm.notes.roaming.provider.plugin.ProviderActivator;
import com.ibm.notes.roaming.service.ipc.exception.InvalidRequestException;
import com.ibm.notes.roaming.service.ipc.exception.IpcErrorException;
import com.ibm.notes.roaming.service.ipc.exception.IpcException;
import com.ibm.notes.roaming.service.ipc.internal.response.RoamingResponseReader;
import com.ibm.notes.roaming.service.ipc.internal.xml.RoamingXmlExporter;
import com.ibm.notes.roaming.service.ipc.request.IRoamingReplicationRequest;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class RoamingReplicationRequest extends Request implements
		IRoamingReplicationRequest {
	
	private String[] dbList;
	private String type;
	/**
	 * Shared by all instances; while false both replicationRequest overloads refuse to send, and
	 * isBriefCaseInited keeps asking until a reply sets it true.
	 */
	private static boolean inited = false;
	/**
	 * Two-slot array handed to every sendMessage call, allocated once and reused across requests.
	 */
	private byte[][] responseAndError;
	
	static {
		inited = ProviderActivator.getDefault().getBcaseInited();
	}
	
	public RoamingReplicationRequest() {
		dbList = null;
		type = null;
		responseAndError = new byte[2][];
	}
	
	@Override
	public void replicationRequest(String type) throws IpcException{
		if (type == null) {
			throw new InvalidRequestException("null type argument");
		}
		
		if (!inited){
			throw new IpcException("Briefcase has not been initialized");
		}
		
		// Only these four codes are accepted without database arguments; ADD_ROAMING_DB and
		// REMOVE_ROAMING_DB fall to the else branch and must use the File[] overload.
		if (DISABLE_ROAMING_REPLICATION.equals(type) ||
				 ENABLE_ROAMING_REPLICATION.equals(type) ||
				 	REPLICATE_ROAMING_DB.equals(type) ||
				 	IS_BCASE_INITED.equals(type)) {
			
			this.type = type;
		} else {
			throw new InvalidRequestException("A request type of " + type
					+ " requires arguments");
		}
		
		try {
			sendMessage(toXML(), responseAndError); // this is synchronous hence we can handle the response outside

			// A normal return means no error reader was left after the send.
			if(getErrorReader() != null){
				String errmsg = getErrorReader().getStatusMessage();
				throw new IpcErrorException(errmsg);
			}
							
		} catch (IOException ioe) {
			throw new IpcException("Error converting request to XML", ioe);
		}
		
		return;
	}

	@Override
	public void replicationRequest(String type, File[] dbs) throws IpcException{
		if (type == null) {
			throw new InvalidRequestException("null type argument");
		}
		
		if (dbs == null) {
			throw new InvalidRequestException("null dbs argument");
		}
		
		
		if (!inited){
			throw new IpcException("Briefcase has not been initialized");
		}
		
		if (ADD_ROAMING_DB.equals(type) ||
			REMOVE_ROAMING_DB.equals(type)) {
			
			this.type = type;
								
		} else {
			throw new InvalidRequestException("Unsupported arguments for request type: "+  type);
		}
		
		dbList = new String[dbs.length];
		// we got what we need so extract the absolute paths
		for (int k = 0; k < dbs.length; ++k) {
			// The first missing file aborts before anything is sent; with three files and the
			// second missing, dbList keeps only the first path and the exception names the second.
			if(dbs[k].exists()){
				dbList[k] = dbs[k].getAbsolutePath();
			} else {
				throw new IpcException("Fle " + dbs[k].getAbsolutePath() + " does not exist" + 
										". Request type = " + type);
			}
		}
		
		try {
			sendMessage(toXML(), responseAndError); // this is synchronous hence we can handle the response outside
			
			if(getErrorReader() != null){
				String errmsg = getErrorReader().getStatusMessage();
				throw new IpcErrorException(errmsg);
			}
							
		} catch (IOException ioe) {
			throw new IpcException("Error converting request to XML", ioe);
		}
		
		return;

	}
	
	/**
	 * Synchronized because it overwrites type and the shared flag; once the flag is true it
	 * returns without a round trip.
	 */
	public synchronized boolean isBriefCaseInited() throws IpcException {
		if (!inited) {
				this.type = IS_BCASE_INITED;
				
				try {
					sendMessage(toXML(), responseAndError); // this is synchronous hence we can handle the response outside
			
					if (getErrorReader() != null) {
						String errmsg = getErrorReader().getStatusMessage();
						throw new IpcErrorException(errmsg);
					}
					
					handleResponse();					
					
				} catch (IOException ioe) {
					throw new IpcException("Error converting request to XML", ioe);
				}
		}
		
		return inited;
	}

	
	@Override
	public String toXML() throws IOException {
		String result = "";

		RoamingXmlExporter exporter = new RoamingXmlExporter();
		exporter.resetStream();
		
		result = exporter.exportToString(this);
		
		return result;
	}

	@Override
	protected void handleResponse() {
		// Acts only for the briefcase-status query, which isBriefCaseInited sets by assigning the
		// constant itself; parse failures are printed and leave the flag unchanged.
		if (type == IS_BCASE_INITED) {
				RoamingResponseReader responseReader;
				try {
					responseReader = new RoamingResponseReader(
							getResponse().getStream());
					responseReader.Parse();
					Vector result = (Vector)responseReader.getResultObject();
					if (!result.isEmpty() && result.firstElement() != null) {
						Enumeration en = result.elements();
						String r = (String) en.nextElement();
						// Only a literal true or false first value updates both the activator and
						// the static flag; any other string, such as a status message, is ignored.
						if(r.equals("true") || r.equals("false")) {
							ProviderActivator.getDefault().setBcaseInited(Boolean.valueOf(r));
							inited = Boolean.valueOf(r).booleanValue();
						}
					}
				} catch (ParserException e) {
					e.printStackTrace();
				}							

		}
	}	

	public String[] getDbList() {
		return dbList;
	}
	
	public String getType() {
		return this.type;
	}

}
