package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.galletro.ipccom.IPCException;
import com.galletro.ipccom.IPCList;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a list of all the expression elements which can be sent over IPC.
 */
public final class IPCExpressionList extends IPCList 
{
	protected static final Map<Class, Short> registry = new HashMap<Class, Short>();
    protected static final Map<Short, Class> reverse = new HashMap<Short, Class>();
    
	static
    {
		// Copy the list of primitive classes into this class' list
		reverse.putAll(IPCPrimitiveList.reverse);
		
	 	// The primitive entries were copied once at class load. Later additions to
	 	// IPCPrimitiveList.reverse are not seen here.
	 	for (Short key : reverse.keySet())
    	{
	 		registry.put(reverse.get(key), key);
    	}
    }

	public IPCExpressionList()
    {
        super();
        
        try
		{
			setRegistry(registry, reverse);
		} 
        catch (IPCException e)
		{
			// Failure is only logged, without the exception details, and construction continues.
			OECommonServicesPlugin.log("com.daltelin.pdt.core");
		}        
    }
}
