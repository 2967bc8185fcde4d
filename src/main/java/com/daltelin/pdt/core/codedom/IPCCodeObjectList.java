/*
 * Gives an IPC list a fixed two-way mapping between code object classes and their IPC message type
 * ids. A static block fills the id-to-class map once per class load, then derives the class-to-id
 * map by inverting it. Each new instance hands both shared maps to IPCList.setRegistry.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.galletro.ipccom.IPCException;
import com.galletro.ipccom.IPCList;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a list of all the code object elements which can be sent over IPC.
 */
public class IPCCodeObjectList extends IPCList 
{
	protected static final Map<Class, Short> registry = new HashMap<Class, Short>();
    protected static final Map<Short, Class> reverse = new HashMap<Short, Class>();
    
	static
    {
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_OBJECT, CodeObject.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_TYPE_REFERENCE, TypeReference.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_TYPE_DECLARATION, DOMTypeDeclaration.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_TYPE_PARAMETER, TypeParameter.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_MEMBER_PROPERTY, MemberProperty.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_MEMBER_METHOD, MemberMethod.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_MEMBER_EVENT, MemberEvent.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_NAMESPACE_IMPORT, NamespaceImport.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_NAMESPACE, Namespace.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_MEMBER_FIELD, MemberField.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_ENTRY_POINT_METHOD, EntryPointMethod.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_CONSTRUCTOR, DOMConstructor.class);
		reverse.put(IPCCodeDomMessageIds.CODEDOM_CODE_DESTRUCTOR, DOMDestructor.class);

	 	// Runs after every reverse entry is added, so the inversion is complete. Ids must map to
	 	// distinct classes, because a repeated class would keep only one of its ids here.
	 	for (Short key : reverse.keySet())
    	{
	 		registry.put(reverse.get(key), key);
    	}
    }

	public IPCCodeObjectList()
    {
        super();
        
        try
		{
			setRegistry(registry, reverse);
		} 
        catch (IPCException e)
		{
			// A registry failure is logged and not rethrown, so construction still completes.
			OECommonServicesPlugin.log("com.daltelin.pdt.core");
		}        
    }
}
