/*
 * Holds tag values for template generation and offers a collection mode in which reads record the
 * tag names a generator asks for instead of returning values.
 */
package com.daltelin.pdt.core.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class TemplateArgsImpl implements ITemplateArgs {
	
	private Hashtable tagInfo = new Hashtable();

	private List tagList = new ArrayList();
	
	private boolean collectTagInfo = false;
	
	/**
	 * by setting to true, the tag info is collected, and not set
	 * @param startCollection
	 */
	public void collectUIInfo(boolean startCollection) {
		// Starting collection discards earlier recorded names; stopping keeps them for
		// getGeneratedUIInfo.
		collectTagInfo = startCollection;
		if (startCollection) {
			tagList = new ArrayList();			
		}
	}
	public String get(String tagName) {
		if (collectTagInfo) {
			tagList.add(tagName);
			return "";
		}
		Object val = tagInfo.get(tagName);
		return val == null ? "" : val.toString(); //$NON-NLS-1$
	}	
	public List getGeneratedUIInfo() {
		return tagList;
	}
	public Object getObj(String tagName) {
		if (collectTagInfo) {
			tagList.add(tagName);
			return null;
		}
		return tagInfo.get(tagName);
	}
	public void set(String tagName, Object tagValue) {
		if (collectTagInfo) {
			return;
		}
		// Hashtable rejects null, so a null name or value throws NullPointerException.
		tagInfo.put(tagName, tagValue);
	}
	public List getTagNames() {
		// Returns a copy of the keys of set values, in hash order.
		return Collections.list(tagInfo.keys());
	}	
}
