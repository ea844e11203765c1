package com.ibm.notes.roaming.adapter.logging;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * Wraps one java.util.logging Logger, created on first use for the given package name. Every
 * level-specific method checks isLoggable before formatting, so disabled levels cost no
 * MessageFormat work.
 */
public class LoggingHelper {

	private String _packageName = null;
	private Logger _logger = null;
	
	/**
	 * packageName may be null; getLogger then falls back to this class's own package name.
	 */
	public LoggingHelper(String packageName) {
		_packageName = packageName;
	}
	
	/**************************************************************************
	 * Creates the logger object to be used by the application. Also, override
	 * the logging level if the logging.finest preference is set.
	 * 
	 * @return Logger
	 */
	synchronized private Logger getLogger() {
		// The logger is created once per helper. Later calls return the same instance, and this
		// method is synchronized so two threads cannot both create it.
		if (_logger == null) {

			if (_packageName == null) {
				_packageName = LoggingHelper.class.getPackage().getName();
			}
			_logger = Logger.getLogger(_packageName);

			// The order matters here. _logger is assigned before this call, so the getLogger()
			// inside overrideLoggingLevel returns the new logger instead of recursing. The same
			// thread can re-enter because Java monitors are reentrant.
			overrideLoggingLevel();
		}
		
		return _logger;
	}
	
	/**************************************************************************
	 * Helper method to override the logging level if the logging.finest
	 * preference is set.
	 */
	private void overrideLoggingLevel() {
		
		// The override is read from the provider plug-in's preference node, not from the logger's
		// package name.
		final String preferenceId = "com.ibm.notes.roaming.provider";
		
		// Throwable is caught so that a preference failure never stops logger creation. The logger
		// then keeps whatever level it already had.
		try {
			IEclipsePreferences preferences = getPreferencesNode(preferenceId); 
		
			if (null != preferences) {
				// If the preference is absent, the default false leaves the level untouched.
				boolean loggingFinest = preferences.getBoolean("logging.finest", false);
				
				// This can only raise the level to FINEST. A false value never lowers a level set
				// elsewhere.
				if (loggingFinest) {
					getLogger().setLevel(java.util.logging.Level.FINEST);
				}
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the node cannot be obtained; the caller then skips the override.
	 */
	private IEclipsePreferences getPreferencesNode(String pluginId) {	
		IEclipsePreferences preferencesNode = null;
		IScopeContext scopeContext = null;
		try {
			// DefaultScope reads plug-in default values, not values set in the instance or
			// configuration scope.
			scopeContext = new DefaultScope();
			preferencesNode = scopeContext.getNode(pluginId);
		} catch (Exception e) {		
			e.printStackTrace();
		}
		return preferencesNode;
	}
	/**************************************************************************
	 * Log method called when entering a method.
	 * 
	 * @param className
	 * @param methodName
	 */
	public synchronized void logTraceEnter(String className, String methodName) {

		// Enter and exit traces are written at FINER. The logging.finest override (FINEST)
		// therefore also enables them.
		if (getLogger().isLoggable(java.util.logging.Level.FINER)) {
			// The method name is passed as parameter {0}. The logger's formatter fills it into the
			// bundle text, not buildMessage.
			Object args[] = { methodName };
			getLogger().logp(java.util.logging.Level.FINER, className, methodName, LoggingMessages.finest_entering, args);
		}
	}

	/**************************************************************************
	 * Log method called when exiting a method.
	 * 
	 * @param className
	 * @param methodName
	 */
	public synchronized void logTraceExit(String className, String methodName) {

		if (getLogger().isLoggable(java.util.logging.Level.FINER)) {
			Object args[] = { methodName };
			getLogger().logp(java.util.logging.Level.FINER, className, methodName, LoggingMessages.finest_exiting, args);
		}
	}

	/**************************************************************************
	 * Log the message with FINEST.
	 * 
	 * @param className
	 * @param methodName
	 * @param messagePattern
	 * @param messageObjects
	 */
	public void logFinest(String className, String methodName, String messagePattern, Object[] messageObjects) {
		// A null throwable selects the logp overload that carries no exception.
		logFinest(className, methodName, messagePattern, messageObjects, null);
	}

	/**************************************************************************
	 * Log the message with FINEST.
	 * 
	 * @param className
	 * @param methodName
	 * @param messagePattern
	 * @param messageObjects
	 * @param t
	 */
	synchronized public void logFinest(String className, String methodName, String messagePattern,
			Object[] messageObjects, Throwable t) {

		String formattedMessage = null;

		try {

			// The message is built only after the level check, so disabled FINEST calls skip
			// formatting entirely.
			if (getLogger().isLoggable(java.util.logging.Level.FINEST)) {
				formattedMessage = buildMessage(messagePattern, messageObjects);

				if (t != null) {
					getLogger().logp(java.util.logging.Level.FINEST, className, methodName, formattedMessage, t);
				} else {
					getLogger().logp(java.util.logging.Level.FINEST, className, methodName, formattedMessage);
				}
			}
		} catch (Exception e) {
			// A failure while formatting or logging is reported at SEVERE and never propagated to
			// the caller. Errors, as opposed to Exceptions, still escape.
			printStackTrace("LogHelper", "logFinest", e);
		}
	}

	/**************************************************************************
	 * Indicates if the specified level would cause a message to be logged.
	 * 
	 * @param level
	 * @return
	 */
	public boolean isLoggable(java.util.logging.Level level) {
		// Callers use this to skip building argument arrays when the level is off.
		return getLogger().isLoggable(level);
	}

	/**************************************************************************
	 * Log the message with SEVERE.
	 * 
	 * @param className
	 * @param methodName
	 * @param messagePattern
	 * @param messageObjects
	 */
	public synchronized void logError(String className, String methodName, String messagePattern, Object[] messageObjects) {
		logError(className, methodName, messagePattern, messageObjects, null);
	}

	/**************************************************************************
	 * Log the message with SEVERE.
	 * 
	 * @param className
	 * @param methodName
	 * @param messagePattern
	 * @param messageObjects
	 * @param t
	 */
	synchronized public void logError(String className, String methodName, String messagePattern,
			Object[] messageObjects, Throwable t) {

		String formattedMessage = null;

		try {

			if (getLogger().isLoggable(java.util.logging.Level.SEVERE)) {
				formattedMessage = buildMessage(messagePattern, messageObjects);

				if (t != null) {
					getLogger().logp(java.util.logging.Level.SEVERE, className, methodName, formattedMessage, t);
				} else {
					getLogger().logp(java.util.logging.Level.SEVERE, className, methodName, formattedMessage);
				}
			}
		} catch (Exception e) {
			printStackTrace("LogHelper", "logError", e);
		}
	}

	/**************************************************************************
	 * Prints stack trace and the specified exception.
	 * 
	 * @param className
	 * @param methodName
	 * @param t
	 */
	public void printStackTrace(String className, String methodName, Throwable t) {
		// There is no isLoggable guard; the Logger's own level check decides. This method is used
		// from catch blocks throughout, so it must not throw for ordinary input.
		getLogger().logp(java.util.logging.Level.SEVERE, className, methodName, LoggingMessages.error_exception_caught, t);
	}

	/**************************************************************************
	 * Log the message with WARNING.
	 * 
	 * @param className
	 * @param methodName
	 * @param messagePattern
	 * @param messageObjects
	 * @param t
	 */
	synchronized public void logWarning(String className, String methodName, String messagePattern,
			Object[] messageObjects, Throwable t) {

		String formattedMessage = null;

		try {

			if (getLogger().isLoggable(java.util.logging.Level.WARNING)) {
				formattedMessage = buildMessage(messagePattern, messageObjects);

				if (t != null) {
					getLogger().logp(java.util.logging.Level.WARNING, className, methodName, formattedMessage, t);
				} else {
					getLogger().logp(java.util.logging.Level.WARNING, className, methodName, formattedMessage);
				}
			}
		} catch (Exception e) {
			printStackTrace("LogHelper", "logWarning", e);
		}
	}

	/**************************************************************************
	 * Log the message with INFO.
	 * 
	 * @param className
	 * @param methodName
	 * @param messagePattern
	 * @param messageObjects
	 */
	public void logInfo(String className, String methodName, String messagePattern, Object[] messageObjects) {
		logInfo(className, methodName, messagePattern, messageObjects, null);
	}

	/**************************************************************************
	 * Log the message with INFO.
	 * 
	 * @param className
	 * @param methodName
	 * @param messagePattern
	 * @param messageObjects
	 * @param t
	 */
	synchronized public void logInfo(String className, String methodName, String messagePattern,
			Object[] messageObjects, Throwable t) {

		String formattedMessage = null;

		try {

			if (getLogger().isLoggable(java.util.logging.Level.INFO)) {
				formattedMessage = buildMessage(messagePattern, messageObjects);

				if (t != null) {
					getLogger().logp(java.util.logging.Level.INFO, className, methodName, formattedMessage, t);
				} else {
					getLogger().logp(java.util.logging.Level.INFO, className, methodName, formattedMessage);
				}
			}
		} catch (Exception e) {
			printStackTrace("LogHelper", "logInfo", e);
		}
	}

	/**************************************************************************
	 * 
	 * Log the specified error with SEVERE, then create an exception, set the
	 * cause and throw it.
	 * 
	 * @param className
	 * @param methodName
	 * @param t
	 * @throws Exception
	 */
	synchronized public void logAndThrowError(String className, String methodName, Throwable t) throws Exception {
		// If t is null or has no localized message, nothing is logged and the method returns
		// normally without throwing.
		Exception e = null;
		String message = null;

		if (t != null && t.getLocalizedMessage() != null) {
			// Passing null arguments keeps the exception text verbatim, so braces or quotes in it
			// are not parsed by MessageFormat.
			message = buildMessage(t.getLocalizedMessage(), null);

			logError(className, methodName, message, null, t);

			e = new Exception(message);
			// The original throwable is kept as the cause so its stack trace travels with the new
			// exception.
			e.initCause(t);
			throw e;
		}
	}

	/**************************************************************************
	 * 
	 * Log the specified error with SEVERE, then create an exception and
	 * throw it.
	 * 
	 * @param className
	 * @param methodName
	 * @param messagePattern
	 * @throws Exception
	 */
	synchronized public void logAndThrowError(String className, String methodName, String messagePattern)
			throws Exception {
		String message = null;

		// With no arguments the pattern is used as the message unchanged.
		message = buildMessage(messagePattern, null);

		logError(className, methodName, message, null, null);

		throw new Exception(message);
	}

	/**************************************************************************
	 * 
	 * Log the specified error with SEVERE, then create an exception and
	 * throw it.
	 * 
	 * @param className
	 * @param methodName
	 * @param messagePattern
	 * @param messageObjects
	 * @throws Exception
	 */
	synchronized public void logAndThrowError(String className, String methodName, String messagePattern,
			Object[] messageObjects) throws Exception {
		String message = null;

		message = buildMessage(messagePattern, messageObjects);

		logError(className, methodName, message, null, null);

		throw new Exception(message);
	}

	/**************************************************************************
	 * Build a proper message from a pattern and array of objects.
	 * 
	 * @param messagePattern
	 * @param messageObjects
	 * @return
	 */
	private String buildMessage(String messagePattern, Object[] messageObjects) {
		// Returns the pattern itself when there are no arguments or when formatting fails, so the
		// result is null only when the pattern is null. Example: "Opening DB \"{0}\" on server
		// \"{1}\"" with {"roamingdata.nsf", ""} gives Opening DB "roamingdata.nsf" on server "".
		// When arguments are given, MessageFormat quoting applies, so a literal single quote must
		// be written as two.
		String formattedMessage = null;
		MessageFormat mf = null;

		// Build the log message
		try {

			if (messageObjects == null) {
				formattedMessage = messagePattern;
			} else {
				mf = new MessageFormat(messagePattern);
				formattedMessage = mf.format(messageObjects);

				if (formattedMessage == null) {
					formattedMessage = messagePattern;
				}
			}
		} catch (Exception e) {
			formattedMessage = messagePattern;
		}

		return formattedMessage;
	}
}
