/*
 * Field used as a parameter, adding a mode and a settable position.
 */
package com.daltelin.pdt.core.ast.model;

public interface IParameter extends IField {
	
	public int getMode ();
	
	public void setPosition(int aPosition);
	
	public int getPosition ();


}
