/*
 * Holds the display text for a code element: a label, a longer description and an optional SWT
 * image. The text getters turn null into an empty string, while the image is returned as stored.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IElementDescriptor;

import org.eclipse.swt.graphics.Image;

/**
 * Default implementation of {@link IElementDescriptor}
 */
public class ElementDescriptor implements IElementDescriptor {

	private static final long serialVersionUID = 1L;

	private String label = null;
	private String fullDescription = null;

	private Image image = null;

	/**
	 * The shorter constructors pass null for whatever is left out, which the getters then show as
	 * an empty string.
	 */
	public ElementDescriptor(String label) {
		this(label, null);
	}

	public ElementDescriptor(String label, String fullDescription) {
		this(label, fullDescription, null);
	}

	public ElementDescriptor(String label, String fullDescription, Image image) {
		this.fullDescription = fullDescription;
		this.label = label;
		this.image = image;
	}
	
	@Override
	public String getFullDescription() {
		return (fullDescription == null ? "" : fullDescription); //$NON-NLS-1$ 
	}
	
	@Override
	public Image getImage() {
		return image;
	}
	
	@Override
	public String getLabel() {
		return (label == null ? "" : label); //$NON-NLS-1$
	}
	
	@Override
	public String toString() {
		// Shows only the label, so a descriptor built without a label prints as an empty string.
		return getLabel();
	}
}
