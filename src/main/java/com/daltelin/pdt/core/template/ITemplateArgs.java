/*
 * Named tag values passed to a template generator, with a collection mode that records requested
 * tag names.
 */
package com.daltelin.pdt.core.template;

import java.util.List;

public interface ITemplateArgs {

	String get(String tagName);
	void set(String tagName, Object tagValue);
	Object getObj(String tagName);
	void collectUIInfo(boolean startCollection);
	List getGeneratedUIInfo();
	List getTagNames();
		
}
