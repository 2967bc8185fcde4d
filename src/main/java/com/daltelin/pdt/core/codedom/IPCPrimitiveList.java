/*
 * Sets up an IPCList whose element types are limited to a fixed table of boxed primitives, their
 * arrays and String, each tied to a short code. The static block fills both lookup maps once, and
 * every constructor hands the same two shared maps to setRegistry.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.galletro.ipccom.IPCException;
import com.galletro.ipccom.IPCList;

import java.util.HashMap;
import java.util.Map;

public class IPCPrimitiveList extends IPCList
{

	protected static final Map<Class, Short> registry;
    protected static final Map<Short, Class> reverse;

    static {
    	registry = new HashMap<Class, Short>();
    	reverse = new HashMap<Short, Class>();
    	
    	reverse.put((short)100, String.class);

        reverse.put((short)101, Short.class);
        reverse.put((short)102, Short[].class);
        reverse.put((short)103, Integer.class);
        reverse.put((short)104, Integer[].class);
        reverse.put((short)105, Long.class);
        reverse.put((short)106, Long[].class);

        reverse.put((short)107, Boolean.class);
        reverse.put((short)108, Boolean[].class);
    	
        reverse.put((short)109, Float.class);
        reverse.put((short)110, Float[].class);
        
        reverse.put((short)111, Double.class);
        reverse.put((short)112, Double[].class);
        
        reverse.put((short)113, Byte.class);
        reverse.put((short)114, Byte[].class);
        
        reverse.put((short)115, Character.class);

        // Builds registry as the exact inverse of reverse; this is one-to-one because no class
        // appears twice among the sixteen codes 100 to 115.
        for (Short key : reverse.keySet())
        {
            registry.put(reverse.get(key), key);
        }
    }

    public IPCPrimitiveList()
    {
    	super();
    	try {
			setRegistry(registry, reverse);
		} catch (IPCException e) {
			OECommonServicesPlugin.log("com.daltelin.pdt.core");
		}
    }
}
