/*
 * Stand-in for the client's native side behind the IPC dispatcher (not the real product). It answers
 * each roaming request as the client does, keeps the requests it was sent, and delivers the client's
 * roaming events (category 43: the message bytes and one trailing byte) to its listeners.
 */
package com.ibm.workplace.notes.ipc.internal;

import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class Dispatcher implements IDispatcherService {

	public static final int ROAMING_CATEGORY = 43;

	/** The highest function code of each request the client knows. */
	private static final Map<String, Integer> FUNCTIONS = Map.of("RoamingReplication", 6, "RoamingNAB", 8,
			"RoamingAdminp", 2, "RoamingJournalRequest", 1);

	private final Map<Integer, List<IpcListener>> listeners = new ConcurrentHashMap<>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private volatile boolean briefCaseInited;

	public void addListener(int category, IpcListener listener) {
		listeners.computeIfAbsent(category, c -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public int sendMessageToBackgroundThread(String message, byte[][] responseAndError) {
		requests.add(message);
		String reply;
		int code = 0;
		try {
			Element request = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8))).getDocumentElement()
					.getElementsByTagName("*").item(0);
			String name = request.getTagName();
			int function = Integer.parseInt(request.getAttribute("function"));
			if (!FUNCTIONS.containsKey(name) || function < 1 || function > FUNCTIONS.get(name)) {
				code = 1;
				reply = "<response error=\"1\" statusmsg=\"Function " + function + " of " + name + " is not supported\"/>";
			} else if (name.equals("RoamingJournalRequest")) {
				File journal = File.createTempFile("roaming", ".jnl");
				reply = "<response path=\"" + journal.getAbsolutePath() + "\"/>";
			} else if (name.equals("RoamingReplication") && function == 6) {
				reply = "<response unspecified=\"" + briefCaseInited + "\"/>";
			} else {
				reply = "<response statusmsg=\"OK\"/>";
			}
		} catch (Exception e) {
			code = 2;
			reply = "<response error=\"2\" statusmsg=\"Bad request\"/>";
		}
		responseAndError[0] = reply.getBytes(StandardCharsets.UTF_8);
		return code;
	}

	void removeListeners() {
		listeners.clear();
	}

	/** The requests sent so far, oldest first. */
	public List<String> getRequests() {
		return new ArrayList<>(requests);
	}

	/** Delivers a roaming event such as "BCaseInited" to the listeners of category 43. */
	public void deliver(String message) {
		if (message.equals("BCaseInited")) {
			briefCaseInited = true;
		}
		byte[] text = message.getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[text.length + 1];
		System.arraycopy(text, 0, data, 0, text.length);
		for (IpcListener l : listeners.getOrDefault(ROAMING_CATEGORY, List.of())) {
			l.handleEvent(new IpcEvent(ROAMING_CATEGORY, data));
		}
	}
}
