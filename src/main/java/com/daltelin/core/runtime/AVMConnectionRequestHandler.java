package com.daltelin.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.IOException;

/**
 * Handles one accepted connection: reads the greeting, then binds the connection to the named
 * runtime or closes it.
 */
public class AVMConnectionRequestHandler implements Runnable {
	
	private IClientConnection clientConnection;
	
	public AVMConnectionRequestHandler(IClientConnection clientConnection) {
		this.clientConnection = clientConnection;
	}

	/**
	 * This method reads the project name from the socket to find the correct
	 * AVMClient which will service this client's requests.
	 */
	public void run() {
		AVMConnection avmConnection = new AVMConnection(this.clientConnection);
		
		// The client sends us a special message so that we can determine the
		// type of client which is trying to connect.
		String responseString = null;
		try {
			// The first message must be the greeting. If the stream ends first, the null reply
			// throws here and the connection is closed.
			responseString = avmConnection.readIncomingMessage().getResult();
		} catch(Exception e) {
			// a problem occurred reading the response from the OpenEdge AVM.
			try {
				this.clientConnection.close();
			} catch (IOException e1) {
				// there is a small chance something bad happened
			}
			return;
		}
		// Only a "CLIENT:name" greeting is accepted; anything else closes the connection.
		if(responseString.startsWith("CLIENT:")) {
			String []connectionGreeting = responseString.split(":");
			// Requires exactly one colon. "CLIENT:" and "CLIENT:a:b" both give a blank name and
			// are rejected.
			String avmConnectionName = connectionGreeting.length == 2 ? connectionGreeting[1] : "";

			
			if("".equals(avmConnectionName)) {
				System.err.println("Runtime Client Thread: The project name read was blank.");
				try {
					this.clientConnection.close();
				} catch (IOException e) {
					// there is a small chance something bad happened
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
				}
				return;
			}
			else {
				IAVMClient avm = (IAVMClient)OECommonServicesPlugin.getDefault().getRuntimeManager().getAVMRuntime(avmConnectionName);
				
				if(avm == null) {
					System.err.println("Invalid connection: the project associated with this runtime " +
							"is not ready for connections.");
					try {
						this.clientConnection.close();
					} catch (IOException e) {
						// there is a small chance something bad happened
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
					}
					return;
				}
				
				// The reader thread starts before the runtime receives the connection.
				avmConnection.initialize(avmConnectionName);
				
				avm.connect(avmConnection);
				
			}
		} else {
			try {
				this.clientConnection.close();
			} catch (IOException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}
		
	}	
}
