/*
 * List of items where every operation, even size and lookup, may throw IPCException. clearRegistry
 * is a separate call from clear.
 */
package com.galletro.ipccom;

public interface IIPCList {

	public boolean add(Object item) throws IPCException;

	public void add(int idx , Object item) throws IPCException;

	public void clear() throws IPCException;

	public Object get(int idx) throws IPCException;

	public int indexOf(Object item) throws IPCException;

	public int size() throws IPCException;

	public Object remove(int idx) throws IPCException;

	public void clearRegistry() throws IPCException;	
	
}
