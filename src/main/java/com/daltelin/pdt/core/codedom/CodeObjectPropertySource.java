/*
 * Exposes a map of named values as a read-only property source for the Eclipse properties view,
 * while still being a CodeObject that a CodeDomVisitor can walk. The constructor makes one text
 * descriptor per map key, using the key as both id and display name, and getPropertyValue reads
 * from that same map. Edits and resets are ignored, and the type and wire methods throw, so this
 * object cannot be sent over IPC.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;


public class CodeObjectPropertySource extends CodeObject implements
		IPropertySource2 {
	private List<IPropertyDescriptor> _descriptors;
	private Map<String, Object> _values;

	public CodeObjectPropertySource(Map<String, Object> properties) {
		_descriptors = new ArrayList<IPropertyDescriptor>();
		// The map is kept by reference, so later changes to its values show through
		// getPropertyValue, but keys added later get no descriptor.
		_values = properties;
		Set<String> keys = properties.keySet();
		Iterator<String> iter = keys.iterator();
		while(iter.hasNext()) {
			String name = iter.next();
			_descriptors.add(new TextPropertyDescriptor(name, name));
		}
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return _descriptors.toArray(new IPropertyDescriptor[_descriptors.size()]);
	}

	public Object getPropertyValue(Object id) {
		return _values.get(id);
	}

	public boolean isPropertyResettable(Object id) {
		return false;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public Object getEditableValue() {
		return null;
	}

	public void resetPropertyValue(Object id) {

	}

	public void setPropertyValue(Object id, Object value) {

	}

	public void accept(CodeDomVisitor visitor) {
		boolean visit = visitor.preVisit(this);
		if (visit && !visitor.isDone()) {
			visit = visitor.visit(this);
			if (visit && !visitor.isDone()) {
				// Children are visited in order; once the visitor reports done, the remaining
				// children and postVisit are skipped.
				for (CodeObject element : getChildren()) {
					if (element != null) {
						element.accept(visitor);
					}
					if (visitor.isDone()) {
						break;
					}
				}
			}
			if (!visitor.isDone()) {
				visitor.postVisit(this);
			}
		}
	}

	public short getType() {
		// Throws rather than returning a type code, so any marshalling of this object fails.
		throw new NotImplementedException();
	}

	public void marshall(IIPCOutputMessage outMessage) throws IPCException {
		throw new NotImplementedException();
	}

	public void unmarshall(IIPCInputMessage inMessage) throws IPCException {
		throw new NotImplementedException();
	}
}
