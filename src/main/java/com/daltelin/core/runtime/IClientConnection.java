/*
 * Abstracts one client connection: its streams, owning RuntimeServer, closing and connected check;
 * ClientConnection returns its Socket from getConnection.
 */
package com.daltelin.core.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IClientConnection
{
    public InputStream getInputStream() throws IOException;

    public OutputStream getOutputStream() throws IOException;

    public RuntimeServer getRuntimeServer();

    public void close() throws IOException;

    boolean isConnected();

    public Object getConnection();
}
