package com.daltelin.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Socket server of the runtime link: listens on the first free port of its
 * range and hands each accepted connection (an AVM, an IDE interpreter line
 * or a web browser) to a {@link RuntimeServerConnection} running in its own thread.
 */
public class RuntimeServer implements Runnable
{
    private int minPort;
    private int maxPort;
    private volatile ServerSocket serverSocket;
    private volatile boolean disposed;

    public void setMinPort(int minPort)
    {
        this.minPort = minPort;
    }

    public void setMaxPort(int maxPort)
    {
        this.maxPort = maxPort;
    }

    /**
     * @return the port the server listens on, or -1 while it is not listening
     */
    public int getPort()
    {
        ServerSocket socket = serverSocket;
        return socket == null ? -1 : socket.getLocalPort();
    }

    public void run()
    {
        for (int port = minPort; port <= maxPort && serverSocket == null; port++)
        {
            try
            {
                serverSocket = new ServerSocket(port);
            }
            catch (IOException e)
            {
                // port taken, try the next one
            }
        }
        if (serverSocket == null)
        {
            OECommonServicesPlugin.log("Runtime server: no free port between " + minPort + " and " + maxPort);
            return;
        }
        if (disposed)
        {
            dispose();
        }
        while (!disposed)
        {
            try
            {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(new RuntimeServerConnection(new ClientConnection(socket, this)));
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                if (!disposed)
                {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                }
            }
        }
    }

    public void dispose()
    {
        disposed = true;
        ServerSocket socket = serverSocket;
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
            }
        }
    }
}
