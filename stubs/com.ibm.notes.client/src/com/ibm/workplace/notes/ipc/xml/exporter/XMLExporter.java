/*
 * Stand-in for the client's IPC XML support (not the real product): export(o) calls the subclass's
 * method export<SimpleClassName>(o), which writes the XML to this exporter's stream.
 */
package com.ibm.workplace.notes.ipc.xml.exporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public abstract class XMLExporter {

	private ByteArrayOutputStream stream = new ByteArrayOutputStream();

	public void resetStream() {
		stream = new ByteArrayOutputStream();
	}

	protected void writeToStream(String text) throws IOException {
		stream.write(text.getBytes(StandardCharsets.UTF_8));
	}

	public OutputStream export(Object o) throws IOException {
		String name = "export" + o.getClass().getSimpleName();
		for (Method m : getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(o)) {
				try {
					m.invoke(this, o);
					return stream;
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IOException(e);
				}
			}
		}
		throw new IOException("No method " + name + " to export " + o.getClass().getName());
	}
}
