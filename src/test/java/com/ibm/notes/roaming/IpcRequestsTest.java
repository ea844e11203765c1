/*
 * Drives the IPC request objects against the test host's dispatcher, which records each outgoing
 * request as an XML string, and checks the exact text sent and how replies and error codes are
 * read. Methods run in @Order sequence because later ones rely on the first: it delivers
 * "BCaseInited", and from then on replication requests go out at once instead of being held. Each
 * check either compares the newest recorded request through last() or compares request counts from
 * before and after, to prove that nothing was sent.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.provider.notesadapter.NotesIPCAdapter;
import com.ibm.notes.roaming.provider.notesadapter.RoamingUserInfo;
import com.ibm.notes.roaming.provider.plugin.ProviderActivator;
import com.ibm.notes.roaming.service.ipc.IpcObjectFactory;
import com.ibm.notes.roaming.service.ipc.exception.AuthorizationException;
import com.ibm.notes.roaming.service.ipc.exception.DocumentNotFoundException;
import com.ibm.notes.roaming.service.ipc.exception.InvalidRequestException;
import com.ibm.notes.roaming.service.ipc.exception.IpcErrorException;
import com.ibm.notes.roaming.service.ipc.exception.IpcException;
import com.ibm.notes.roaming.service.ipc.exception.ServerUnavailableException;
import com.ibm.notes.roaming.service.ipc.internal.request.RoamingReplicationRequest;
import com.ibm.notes.roaming.service.ipc.request.IAdminPRequest;
import com.ibm.notes.roaming.service.ipc.request.IRoamingJournalRequest;
import com.ibm.notes.roaming.service.ipc.request.IRoamingNabRequest;
import com.ibm.notes.roaming.service.ipc.request.IRoamingReplicationRequest;
import com.ibm.notes.roaming.service.ipc.response.ErrorReader;
import com.ibm.notes.roaming.service.ipc.response.IpcResult;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 3: requests to the client. */
@Order(10)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IpcRequestsTest {

	/**
	 * Every request object in these tests comes from this one factory.
	 */
	static final IpcObjectFactory FACTORY = IpcObjectFactory.getInstance();

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	/**
	 * Returns the newest request the dispatcher recorded. It throws IndexOutOfBoundsException if
	 * nothing has been sent yet, so call it only after a request has gone out.
	 */
	static String last() {
		List<String> sent = TestHost.dispatcher().getRequests();
		return sent.get(sent.size() - 1);
	}

	/**
	 * Builds the exact text of a replication request that has only a function number. For example,
	 * replication("4") gives <request><RoamingReplication
	 * function="4"></RoamingReplication></request>.
	 */
	static String replication(String function) {
		return "<request><RoamingReplication function=\"" + function + "\"></RoamingReplication></request>";
	}

	/**
	 * Replication calls made before the briefcase has started must be held. The request count is
	 * unchanged after enable and replicate run. Delivering "BCaseInited" then sets both started
	 * flags and sends the held requests, so functions 3 and 5 both appear among the new ones.
	 */
	@Test
	@Order(1)
	void replicationRequestsWaitForTheBriefCase() throws Exception {
		NotesIPCAdapter ipc = NotesIPCAdapter.getNotesIPCAdapter();
		int before = TestHost.dispatcher().getRequests().size();
		assertFalse(ipc.getIsBriefcaseStarted());
		// The lambda has to yield a value, so it returns null.
		TestHost.restartNativeSide(() -> {
			ipc.enableRoamingReplication();
			ipc.replicateRoamingDBs();
			return null;
		});
		assertEquals(before, TestHost.dispatcher().getRequests().size());

		TestHost.dispatcher().deliver("BCaseInited");
		assertTrue(ipc.getIsBriefcaseStarted());
		assertTrue(ProviderActivator.getDefault().getBcaseInited());
		// The view covers only requests added since 'before', so traffic from earlier tests cannot
		// satisfy the check; contains is used because the order of 3 and 5 is not fixed.
		List<String> sent = TestHost.dispatcher().getRequests().subList(before, TestHost.dispatcher().getRequests().size());
		assertTrue(sent.contains(replication("3")) && sent.contains(replication("5")), sent.toString());

		// With the briefcase started, disabling is sent at once as function 4.
		assertTrue(ipc.disableRoamingReplication());
		assertEquals(replication("4"), last());
		// A request object fetched afresh from the factory also reports the briefcase as started;
		// it is cast to the internal class to read the flag.
		assertTrue(((RoamingReplicationRequest) FACTORY.getRequestObject(IRoamingReplicationRequest.class)).isBriefCaseInited());
	}

	@Test
	@Order(2)
	void requestsGoOutAsXmlAndRepliesAreRead() throws Exception {
		RoamingUserInfo info = new RoamingUserInfo();
		// Server, subdir, the one backup server and the mode go out as the FSName, FSDataDir,
		// BackupFSName and Mode attributes, in that order.
		info.setRoamingServerName("/srv");
		info.setRoamingUserSubDir("jane");
		info.setRoamingReplicaServerList(new String[] { "/backup" });
		info.setFSAccessMode("1");
		NotesIPCAdapter.getNotesIPCAdapter().upgradeUserToFSRoaming(info);
		assertEquals("<request><RoamingAdminp function=\"1\" FSName=\"/srv\" FSDataDir=\"jane\" BackupFSName=\"/backup\" Mode=\"1\">"
				+ "</RoamingAdminp></request>", last());
		NotesIPCAdapter.getNotesIPCAdapter().downgradeUserFromFSRoaming();
		assertEquals("<request><RoamingAdminp function=\"2\"></RoamingAdminp></request>", last());

		((IRoamingNabRequest) FACTORY.getRequestObject(IRoamingNabRequest.class)).nabRequest(IRoamingNabRequest.PUSH_INI_PREFS);
		assertEquals("<request><RoamingNAB function=\"7\"></RoamingNAB></request>", last());
		// The template must exist in the test data directory: the third test shows that a file
		// which does not exist is refused before sending.
		File db = new File(TestHost.data, "roamingdata.ntf");
		((IRoamingReplicationRequest) FACTORY.getRequestObject(IRoamingReplicationRequest.class)).replicationRequest("2", new File[] { db });
		assertEquals("<request><RoamingReplication function=\"2\"><DB name=\"" + db.getAbsolutePath() + "\"/></RoamingReplication></request>", last());
		// The '&' in the name checks escaping: the path is expected with '&' written as "&amp;".
		// The file is created first so that it passes the existence check.
		File rd = new File(TestHost.data, "R&D.nsf");
		rd.createNewFile();
		((IRoamingReplicationRequest) FACTORY.getRequestObject(IRoamingReplicationRequest.class)).replicationRequest("1", new File[] { rd });
		assertEquals("<request><RoamingReplication function=\"1\"><DB name=\"" + rd.getAbsolutePath().replace("&", "&amp;") + "\"/></RoamingReplication></request>", last());

		IRoamingJournalRequest journal = (IRoamingJournalRequest) FACTORY.getRequestObject(IRoamingJournalRequest.class);
		journal.journalRequest(IRoamingJournalRequest.ROAMING_JOURNAL_REQUEST_GET_NAME);
		// After the get-name request, the journal file name must point at a file that exists.
		assertTrue(new File(journal.getJournalFileName()).exists());

		IRoamingNabRequest nab = (IRoamingNabRequest) FACTORY.getRequestObject(IRoamingNabRequest.class);
		// Function "9" gets past the local checks, unlike "x" in the next test, and fails with
		// IpcErrorException, whose message names the function and the request type.
		IpcErrorException error = assertThrows(IpcErrorException.class, () -> nab.nabRequest("9"));
		assertEquals("Function 9 of RoamingNAB is not supported", error.getMessage());
		// The same request object sent again with a good function succeeds.
		nab.nabRequest(IRoamingNabRequest.PUSH_INI_PREFS);
	}

	/**
	 * Each malformed call must throw before anything reaches the dispatcher, and the unchanged
	 * count at the end proves it. The cases are a null or non-numeric NAB function, admin
	 * functions given argument lists they refuse, replication with no files, an empty array or
	 * null, and journal function "2".
	 */
	@Test
	@Order(3)
	void badArgumentsAreRefusedBeforeAnythingIsSent() throws Exception {
		int before = TestHost.dispatcher().getRequests().size();
		IRoamingNabRequest nab = (IRoamingNabRequest) FACTORY.getRequestObject(IRoamingNabRequest.class);
		IAdminPRequest admin = (IAdminPRequest) FACTORY.getRequestObject(IAdminPRequest.class);
		IRoamingReplicationRequest repl = (IRoamingReplicationRequest) FACTORY.getRequestObject(IRoamingReplicationRequest.class);
		IRoamingJournalRequest journal = (IRoamingJournalRequest) FACTORY.getRequestObject(IRoamingJournalRequest.class);
		assertThrows(InvalidRequestException.class, () -> nab.nabRequest(null));
		assertThrows(InvalidRequestException.class, () -> nab.nabRequest("x"));
		assertThrows(InvalidRequestException.class, () -> admin.adminpRequest("1"));
		assertThrows(InvalidRequestException.class, () -> admin.adminpRequest("2", "s", "d", "b", "m"));
		assertThrows(InvalidRequestException.class, () -> admin.adminpRequest("3", "s", "d", "b", "m", null));
		assertThrows(InvalidRequestException.class, () -> repl.replicationRequest("1"));
		assertThrows(InvalidRequestException.class, () -> repl.replicationRequest("3", new File[0]));
		assertThrows(InvalidRequestException.class, () -> repl.replicationRequest("1", null));
		assertThrows(InvalidRequestException.class, () -> journal.journalRequest("2"));
		// A file that does not exist is refused with a plain IpcException, not
		// InvalidRequestException, and it is still refused before sending.
		IpcException missing = assertThrows(IpcException.class, () -> repl.replicationRequest("1", new File[] { new File("/no/such.nsf") }));
		assertFalse(missing instanceof InvalidRequestException);
		// Asking for a type the factory has no request object for throws IpcException.
		assertThrows(IpcException.class, () -> FACTORY.getRequestObject(String.class));
		assertEquals(before, TestHost.dispatcher().getRequests().size());
	}

	/**
	 * Builds a one-element error reply for the given code, parses it, and returns the exception
	 * the reader picks. For example, 99 gives error="99" statusmsg="m99" displayed="true".
	 */
	static IpcException exceptionFor(int code) throws Exception {
		ErrorReader reader = new ErrorReader("<response error=\"" + code + "\" statusmsg=\"m" + code + "\" displayed=\"true\"/>");
		reader.Parse();
		return reader.newServiceException();
	}

	@Test
	@Order(4)
	void errorCodesBecomeTheirExceptionsAndTwoPartRepliesSplit() throws Exception {
		// Each of these codes maps to its own exception class: two codes each for authorization
		// and server unavailable, and one for document not found.
		assertSame(AuthorizationException.class, exceptionFor(0x0246).getClass());
		assertSame(AuthorizationException.class, exceptionFor(0x1935).getClass());
		assertSame(ServerUnavailableException.class, exceptionFor(0x0803).getClass());
		assertSame(ServerUnavailableException.class, exceptionFor(0x1C63).getClass());
		assertSame(DocumentNotFoundException.class, exceptionFor(0x0B45).getClass());
		// An unmapped code gives a plain IpcException whose message is the statusmsg and whose
		// displayed flag comes from the reply.
		IpcException other = exceptionFor(99);
		assertSame(IpcException.class, other.getClass());
		assertEquals("m99", other.getMessage());
		assertTrue(other.isDisplayed());

		// A two-part reply is split. The first part is read as the error reply (2051 is 0x0803,
		// mapped above to ServerUnavailableException), and the second is kept unchanged as the
		// response text.
		IpcResult result = new IpcResult(new byte[][] { "<response error=\"2051\" statusmsg=\"down\"/>".getBytes(),
				"<response path=\"/j.jnl\"/>".getBytes() });
		assertEquals(2051, result.getErrorReader().getError());
		assertEquals("down", result.getErrorReader().getStatusMessage());
		assertEquals("<response path=\"/j.jnl\"/>", result.getResponse().toString());
	}
}
