/*
 * Decides what kind of client has connected by peeking at the first bytes of its input stream,
 * then hands the connection to one handler. The stream is marked once and reset after each probe,
 * so every probe and the chosen handler read from the first byte. A leading byte of -2 goes to the
 * AVM handler; the text prefixes "IDE", "GET", "POST" and "WEB" select the IDE, web or Webspeed
 * handler; anything else is closed. IDE requests are answered by an interpreter looked up through
 * the Eclipse extension registry by its greeting.
 */
package com.daltelin.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class RuntimeServerConnection implements Runnable
{
	/**
	 * Extension point searched by getInterpreter; its "runtime" elements carry a "greeting"
	 * attribute to match and a "class" attribute to instantiate.
	 */
	private static final String			INTERPRETER_EXTENSION_POINT	= "com.daltelin.pdt.core.interpreter";

	private IClientConnection			clientConnection		= null;
	/**
	 * Mark limit for the input stream; the probes read at most four bytes past the mark, well
	 * inside this limit, so each reset still returns to the start.
	 */
	private static final int			READ_AHEAD_LENGTH		= 8192;
	
	public RuntimeServerConnection(IClientConnection clientConnection)
	{
		this.clientConnection = clientConnection;
	}
	
    public void run()
    {
        try
        {
            // Marking here lets every probe below reset to the start, so the selected handler sees
            // the whole stream.
            clientConnection.getInputStream().mark(READ_AHEAD_LENGTH);
            
            //Read the first byte to detect a reset connection and the connection type.
            boolean connectionReset = false; 
            byte[] test = new byte[1];
            try{    
                // A reset peer shows up as a SocketException. On an empty stream read returns -1
                // and test[0] stays 0, so the text probes run, none match, and the connection is
                // closed.
                clientConnection.getInputStream().read(test);
                clientConnection.getInputStream().reset();
            }
            catch( SocketException se ){
                connectionReset = true;
            }
            
    		if(connectionReset) {
    			clientConnection.close();
    		} else if(test[0] == -2) {  
    			handleAVMConnection(clientConnection);
    		}else {
    			// Each probe rereads from the mark, so the checks do not consume input and their
    			// order only sets precedence; "GET" and "POST" both reach the web handler.
    			test = new byte[3];
    			clientConnection.getInputStream().read(test); //first 3 bytes to figure out if this is an IDE connection
    			clientConnection.getInputStream().reset(); 
    
    			String ideTest = new String(test);
    			if (ideTest.equals("IDE"))
    			{
    				handleIDEConnection(clientConnection);
    			}
    			else
    			{
    				test = new byte[3];
    				clientConnection.getInputStream().read(test);
    				clientConnection.getInputStream().reset();
    				
    				String getTest = new String(test);
    				if (getTest.equals("GET"))
    				{
    					handleWebConnection(clientConnection);
    				}
    				else
    				{
    					test = new byte[4];
    					clientConnection.getInputStream().read(test);
    					clientConnection.getInputStream().reset();
    					
    					String postTest = new String(test);
    					if (postTest.equals("POST"))
    					{
    						handleWebConnection(clientConnection);
    					}
    					else
    					{
    						test = new byte[3];
    						clientConnection.getInputStream().read(test);
    						clientConnection.getInputStream().reset();
    						
    						String webTest = new String(test);
    						if (webTest.equals("WEB"))
    						{
    							handleWebspeedConnection(clientConnection);
    						}
    						else
    						{
    							clientConnection.close();
    						}
    					}
    				}
    			}
    		}
    	}
        catch (IOException ioe)
        {
            // Any I/O failure, including one inside a handler, is logged and the connection
            // closed; a failure while closing is logged too.
            OECommonServicesPlugin.log(ioe, "com.daltelin.pdt.core");
            try
            {
                clientConnection.close();
            }
            catch (Exception e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
            }
        }        
    }

    /**
     * Handles an incoming Webspeed connection
     * 
     * @param clientConnection2
     * @throws IOException 
     */
    private void handleWebspeedConnection(IClientConnection clientConnection2) throws IOException
    {
        clientConnection2.close();
    }
    
	private void handleAVMConnection(IClientConnection clientConnection)
    {
	    AVMConnectionRequestHandler avmHandler = new AVMConnectionRequestHandler(clientConnection);
	    avmHandler.run();
    }
	
	/**
	 * Because the stream was reset, the line read still starts with "IDE" and goes to the
	 * interpreter unchanged. A missing interpreter or a null result sends "ERROR". The reply has
	 * no line terminator, and the connection is closed after the flush.
	 */
	private void handleIDEConnection(IClientConnection client)
		throws IOException
	{
		BufferedReader in = 
				new BufferedReader(new InputStreamReader(client.getInputStream()));
		String connectionData = in.readLine();
		
		IRuntimeInterpreter interpreter = getInterpreter("IDE");
		String result = null;
		if (interpreter != null) 
			result = interpreter.processCommand(connectionData);
		
		if (interpreter == null || result == null)
			result = "ERROR";
		
		client.getOutputStream().write(result.getBytes());
		client.getOutputStream().flush();
		client.close();
	}
	
	/**
	 * The reader starts at the mark, so the request line begins with its method word. Address and
	 * port fields are set only when the underlying connection is a Socket, with ports as decimal
	 * strings.
	 */
	private void handleWebConnection(IClientConnection clientConnection) 
			throws IOException
	{
		BufferedReader in = 
			new BufferedReader(new InputStreamReader(clientConnection.getInputStream()));		
		WebRequestHandler webRequest = 
			new WebRequestHandler(in, new BufferedOutputStream(clientConnection.getOutputStream()));
		
		if (clientConnection.getConnection() instanceof Socket)
		{
			Socket client = (Socket)clientConnection.getConnection();
			webRequest.setRemoteAddr(client.getInetAddress().getHostAddress());
			webRequest.setRemotePort(String.valueOf(client.getPort()));
			webRequest.setLocalHostname(client.getLocalAddress().getHostName());
			webRequest.setLocalAddr(client.getLocalAddress().getHostAddress());
			webRequest.setLocalPort(String.valueOf(client.getLocalPort()));
		}
		
		webRequest.serviceRequest();
		clientConnection.close();
	}
	
	/**
	 * Returns the first "runtime" element, across all extensions, whose greeting equals the
	 * argument and whose class is an IRuntimeInterpreter. A wrong type or a failed creation is
	 * logged and the search goes on. Returns null if the point is absent or nothing matches.
	 */
	private IRuntimeInterpreter getInterpreter(String greeting)
	{
	    IExtensionRegistry registry = Platform.getExtensionRegistry();
	    IExtensionPoint ept = registry.getExtensionPoint(INTERPRETER_EXTENSION_POINT);
	    if (ept != null)
	    {
		    IExtension[] extensions = ept.getExtensions();
		    for (IExtension element : extensions)
		    {
		    	IConfigurationElement[] ce = element.getConfigurationElements();
		    	for (IConfigurationElement element2 : ce)
		    	{
		            if ("runtime".equals(element2.getName()))
		            {
		                try 
		                {
		                	String extGreeting = element2.getAttribute("greeting");
		                    if (greeting.equals(extGreeting))
		                    {
			                    Object extension = element2.createExecutableExtension("class");
			                    if (extension instanceof IRuntimeInterpreter)
			                        return (IRuntimeInterpreter)extension;
			                    else 
			                    {
			                        String id = element2.getAttribute("id");
			                        throw new Exception(id + " is not of type " + IRuntimeInterpreter.class.toString());
			                    }
		                    }
		                } 
		                catch (Exception e) 
		                {
		                	OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		                }
		            }
		    	}
		    }
		    
		    return null;
	    }	
	    else
	    	return null;
	}
}
