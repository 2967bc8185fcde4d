package com.daltelin.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Command class used to send commands to and get the result from progress
 * 
 * 
 */
public class ProgressCommand {
	// runnable to execute on command complete
	private Runnable runnable;

	/** Command not yet run. **/
	public static final int STATUS_NOT_RUN = 0;
	/** Command has completed. **/
	public static final int STATUS_COMPLETED = 1;
	/** Command has failed for some unspecified reason. **/
	public static final int STATUS_FAILED = 2;
	/** Command was cancelled by the user. **/
	public static final int STATUS_CANCELLED = 3;
	/** Message sent to server. **/
	public static final int STATUS_SENT = 4;

	/**
	 * Field tags; getBytes writes each as a 4-byte value ahead of that field's length and bytes.
	 */
	public static final int COMMAND_PROGRAM = 1;
	public static final int COMMAND_PARAMETERS = 2;
	public static final int COMMAND_SCOPE = 3;
	public static final int COMMAND_USES_LONGCHAR = 4;

	private static final int SHIFT_24 = 24;
	private static final int SHIFT_16 = 16;
	private static final int SHIFT_8 = 8;

	private static final int INT_MASK = 0xFF;
	private static final int LONG_MASK = 0xFF;

	private boolean expectResponse;

	public static final int SYNC_COMMAND = 0;
	public static final int ASYNC_COMMAND = 1;

	private int mode = SYNC_COMMAND;

	private String cmd;

	private String parameters;

	private String scope;

	private String result;

	private int requestId;

	private boolean rushDelivery;

	/**
	 * Volatile because getCompletionStatus reads it without the lock. The wait loops below
	 * re-check it on every wake-up.
	 */
	private volatile int completionStatus = STATUS_NOT_RUN;

	private boolean useLongCharParams;

	/**
	 * Splits cmd at its first space. A null cmd throws NullPointerException before checkParams
	 * runs. The "UNDEFINED" scope must be registered or checkParams throws.
	 */
	@Deprecated
	public ProgressCommand(int mode, String cmd) {
		this.mode = mode;
		splitCommand(cmd);
		this.expectResponse = true;
		this.scope = "UNDEFINED";
		checkParams();
	}

	@Deprecated
	public ProgressCommand(int mode, String cmd, boolean expectResponse) {
		this.mode = mode;
		splitCommand(cmd);
		this.expectResponse = expectResponse;
		this.scope = "UNDEFINED";
		checkParams();
	}

	@Deprecated
	public ProgressCommand(int mode, String cmd, String parameters) {
		this(mode, cmd, parameters, false);
	}

	@Deprecated
	public ProgressCommand(int mode, String cmd, String parameters, boolean expectResponse) {
		// The delegated constructor validates the arguments and sets mode to SYNC_COMMAND, so mode
		// must be assigned after it.
		this(cmd, parameters, "UNDEFINED", expectResponse);

		this.mode = mode;
	}

	/**
	 * The most common constructor since it uses the "default" command scope.
	 * This is the one that should be used in nearly all cases.
	 * 
	 * @param cmd
	 *            The Progress command to be executed
	 * @param parameters
	 *            Parameters for the command
	 */
	public ProgressCommand(String cmd, String parameters) {
		this(cmd, parameters, "DEFAULT");
	}

	public ProgressCommand(String cmd, String parameters, boolean expectResponse) {
		this(cmd, parameters, "DEFAULT", expectResponse);
	}

	/**
	 * 
	 * @param cmd
	 *            The command to be run
	 * @param parameters
	 *            Parameters for the command
	 * @param scope
	 *            Command scope
	 */
	public ProgressCommand(String cmd, String parameters, String scope) {
		this(cmd, parameters, scope, true);
	}

	/**
	 * 
	 * @param cmd
	 *            The command to be run
	 * @param parameters
	 *            Paramters for the command
	 * @param scope
	 *            Command scope
	 * @param expectResponse
	 *            True if the client is waiting for a response from the server
	 */
	public ProgressCommand(String cmd, String parameters, String scope, boolean expectResponse) {
		this.mode = SYNC_COMMAND;
		this.cmd = cmd;
		this.parameters = parameters;
		this.expectResponse = expectResponse;
		this.scope = scope;
		checkParams();
	}

	/**
	 * The scope must be non-blank and known to the runtime manager, so the common services plugin
	 * must already be running when a command is built.
	 */
	private void checkParams() {
		if (cmd == null || cmd.length() == 0) {
			throw new IllegalArgumentException("Command must not be null or blank.");
		}

		if (parameters == null) {
			throw new IllegalArgumentException("Parameters must not be null.");
		}

		if (scope == null) {
			throw new IllegalArgumentException("Scope may not be null.");
		} else if (scope.length() == 0) {
			throw new IllegalArgumentException("Scope may not be blank.");
		} else {
			ICommandScope s = OECommonServicesPlugin.getDefault().getRuntimeManager().getCommandScope(scope);
			if (s == null) {
				String msg = MessageFormat.format("Scope {0} is not defined.", scope);
				throw new IllegalArgumentException(msg);
			}
		}
	}

	/**
	 * Example: "RUN a b" gives cmd "RUN" and parameters "a b". With no space, parameters is "".
	 * Only the first space splits, so "RUN  x" gives parameters " x".
	 */
	private void splitCommand(String cmd) {
		String parms;

		int splitter = cmd.indexOf(" ");
		if (splitter > -1) {
			this.cmd = cmd.substring(0, splitter);
			parms = cmd.substring(splitter + 1);
		} else {
			this.cmd = cmd;
			parms = "";
		}

		parameters = parms;
	}

	public String getCommand() {
		return cmd;
	}

	public String getScope() {
		return scope;
	}

	public String getParameters() {
		return parameters;
	}

	public synchronized int getMode() {
		return mode;
	}

	public synchronized void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	/**
	 * Sets the request ID for this command.
	 * 
	 * @param requestId
	 */
	protected synchronized void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	/**
	 * @return request ID for this command
	 */
	protected int getRequestId() {
		return requestId;
	}

	/**
	 * Waits for the result of a command to be sent back from the runtime.
	 * 
	 * @throws InterruptedException
	 */
	public void waitforResult() throws InterruptedException {
		synchronized (this) {
			// Returns on any status other than NOT_RUN or SENT. The loop guards against spurious
			// wake-ups. Without a timeout it returns only after another thread changes the status
			// and calls notify on this object.
			while (completionStatus != STATUS_CANCELLED
					&& (completionStatus == STATUS_NOT_RUN || completionStatus == STATUS_SENT)) {
				this.wait();
			}
		}
	}

	/**
	 * Waits for the result of a command to be sent back from the runtime.
	 * 
	 * @param timeout
	 * @throws InterruptedException
	 */
	public void waitforResult(int timeout) throws InterruptedException {
		// Timeout is in milliseconds. A zero or negative timeout returns at once, which also
		// prevents wait(0), since that would block with no limit. On return, check
		// getCompletionStatus to tell a timeout from completion.
		synchronized (this) {
			long startTime = System.currentTimeMillis();
			long timeLeft = timeout;

			while (completionStatus != STATUS_CANCELLED
					&& (completionStatus == STATUS_NOT_RUN || completionStatus == STATUS_SENT)) {
				if (timeLeft <= 0) {
					return;
				}
				this.wait(timeLeft);

				timeLeft = (startTime + timeout) - System.currentTimeMillis();
			}
		}
	}

	/**
	 * Waits for the result of a command to be sent back from the runtime.
	 * 
	 * @param timeToWait
	 * @param shell
	 *            Make this the busy shell
	 * @param showBusyCursor
	 *            True if a busy cursor should be set on shell
	 * @throws InterruptedException
	 */
	public void waitforResult(int timeToWait, Shell shell, boolean showBusyCursor) throws InterruptedException {
		// Checked up front because the cursor is created before the wait loop.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}

		Display display = null;
		Cursor busyCursor = null;
		if (shell != null && !shell.isDisposed()) {
			display = shell.getDisplay();

			if (showBusyCursor) {
				busyCursor = new Cursor(display, SWT.CURSOR_WAIT);
			}
		}

		try {
			synchronized (this) {
				long startTime = System.currentTimeMillis();
				long timeLeft = timeToWait;

				while (completionStatus != STATUS_CANCELLED
						&& (completionStatus == STATUS_NOT_RUN || completionStatus == STATUS_SENT)) {
					if (timeLeft <= 0) {
						return;
					}
					// Short waits so the display's event queue is pumped between status checks.
					// readAndDispatch must run on the display's own thread. The lock is released
					// only while waiting, not while events are dispatched.
					this.wait(10);

					if (display != null && !display.isDisposed() && !shell.isDisposed()) {
						display.readAndDispatch();

						if (busyCursor != null) {
							shell.setCursor(busyCursor);
						}
					}
					timeLeft = (startTime + timeToWait) - System.currentTimeMillis();
				}
			}
		} finally {
			// Restore the shell's default cursor and dispose the SWT cursor, which holds a native
			// resource, on every exit path including interrupts.
			if (busyCursor != null) {

				if (shell != null && !shell.isDisposed()) {
					shell.setCursor(null);
				}
			}

			if (busyCursor != null) {
				busyCursor.dispose();
			}
		}
	}

	/**
	 * Return the state of the command response. Should be one of
	 * <code>STATUS_COMPLETED STATUS_FAILED</code> or
	 * <code>STATUS_CANCELLED</code>.
	 * 
	 * @return
	 * 
	 * @see #STATUS_COMPLETED
	 * @see #STATUS_FAILED
	 * @see #STATUS_CANCELLED
	 * @see #STATUS_SENT
	 * @see #STATUS_NOT_RUN
	 */
	public int getCompletionStatus() {
		return completionStatus;
	}

	public synchronized void setCompletionStatus(int completionStatus) {
		this.completionStatus = completionStatus;
	}

	protected synchronized void setHighPriority() {
		rushDelivery = true;
	}

	protected boolean getHighPriority() {
		return rushDelivery;
	}

	/**
	 * Returns true if this command expects a response.
	 * 
	 * @return TRUE or FALSE
	 */
	public boolean getExpectResponse() {
		return expectResponse;
	}

	/**
	 * Layout: a leading COMMAND_USES_LONGCHAR tag, then records of tag, length and bytes for
	 * scope, program, parameters and the long-char flag, in that fixed order. Lengths are byte
	 * counts in the platform default charset, not character counts. Example: scope "DEFAULT" gives
	 * 03 00 00 00, 07 00 00 00, then 7 bytes.
	 */
	protected byte[] getBytes() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		try {
			byteStream.write(intToDWord(COMMAND_USES_LONGCHAR));
			byteStream.write(intToDWord(COMMAND_SCOPE));
			byteStream.write(intToDWord(scope.getBytes().length));
			byteStream.write(scope.getBytes());

			byteStream.write(intToDWord(COMMAND_PROGRAM));
			byteStream.write(intToDWord(cmd.getBytes().length));
			byteStream.write(cmd.getBytes());

			byteStream.write(intToDWord(COMMAND_PARAMETERS));
			byteStream.write(intToDWord(parameters.getBytes().length));
			byteStream.write(parameters.getBytes());

			byteStream.write(intToDWord(COMMAND_USES_LONGCHAR));
			// Sent as the text "true" or "false".
			String usesLongChar = String.valueOf(resultUsesLongChar());
			byteStream.write(intToDWord(usesLongChar.getBytes().length));
			byteStream.write(usesLongChar.getBytes());
		} catch (IOException ioe) {
		}

		return byteStream.toByteArray();
	}

	/**
	 * Little-endian: the low byte comes first. Example: 258 gives {0x02, 0x01, 0x00, 0x00}.
	 */
	private static byte[] intToDWord(int i) {
		byte[] dword = new byte[4];
		dword[3] = (byte) ((i >> SHIFT_24) & INT_MASK);
		dword[2] = (byte) ((i >> SHIFT_16) & INT_MASK);
		dword[1] = (byte) ((i >> SHIFT_8) & INT_MASK);
		dword[0] = (byte) ((i >> 0) & INT_MASK);
		return dword;
	}

	/**
	 * Sets a runnable to be executed after the command has been executed.
	 * 
	 * @param runnable
	 */
	public synchronized void setPostExecuteRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	/**
	 * Returns the currently set runnable that will be executed after the
	 * command has run.
	 * 
	 * @return
	 */
	public synchronized Runnable getPostExecuteRunnable() {
		return runnable;
	}

	public void setResultUsesLongChar(boolean b) {
		useLongCharParams = b;
	}

	public boolean resultUsesLongChar() {
		return useLongCharParams;
	}
}
