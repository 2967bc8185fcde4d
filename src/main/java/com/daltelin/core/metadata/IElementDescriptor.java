/*
 * Supplies a label, a full description and an SWT image for displaying an element.
 */
package com.daltelin.core.metadata;

import org.eclipse.swt.graphics.Image;

public interface IElementDescriptor {
	
	public String getLabel();
	
	public String getFullDescription();
	
	public Image getImage();

}
