/*
 * Wraps one socket for a RuntimeServer, creates buffered streams on first request and tears
 * everything down on close. fLock guards the socket and stream state. After close the socket field
 * is null, so isConnected returns false and both stream getters throw IllegalStateException.
 */
package com.daltelin.core.runtime;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ClientConnection implements IClientConnection
{
    private Socket socket;
    private RuntimeServer server;
    private BufferedInputStream inputStream;
    private BufferedOutputStream outputStream;
    private Object fLock;

    public ClientConnection(Socket socket, RuntimeServer server)
    {
        this.socket = socket;
        this.server = server;
        this.fLock = new Object();
    }

    public RuntimeServer getRuntimeServer()
    {
        return server;
    }

    /**
     * Closing twice, or closing a socket that is already closed, returns at once. The fields are
     * cleared in finally, so even if a shutdown call throws, the connection counts as
     * disconnected.
     */
    public void close() throws IOException
    {
        synchronized (fLock)
        {
            if (socket == null || socket.isClosed())
            {
                return;
            }

            try
            {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            }
            finally
            {
                inputStream = null;
                outputStream = null;
                socket = null;
            }

        }

    }

    public BufferedInputStream getInputStream() throws IOException
    {
        synchronized (fLock)
        {
            if (socket == null)
            {
                throw new IllegalStateException("This connection is disconnected.");
            }

            // The stream is created once and later calls return the same buffered instance, so
            // buffered data is not split across wrappers.
            if (inputStream == null)
            {
                inputStream = new BufferedInputStream(socket.getInputStream());
            }
        }
        return inputStream;
    }

    public BufferedOutputStream getOutputStream() throws IOException
    {
        synchronized (fLock)
        {
            if (socket == null)
            {
                throw new IllegalStateException("This connection is disconnected.");
            }

            if (outputStream == null)
            {
                outputStream = new BufferedOutputStream(socket.getOutputStream());
            }
        }
        return outputStream;
    }

    public boolean isConnected()
    {
        synchronized (fLock)
        {
            if (socket == null)
            {
                return false;
            }
            return socket.isConnected();
        }
    }

    /**
     * Returns the socket itself, which is null after close.
     */
    public Object getConnection()
    {
        return socket;
    }
}
