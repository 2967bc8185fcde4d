/*
 * Holds no data and defines only a protected no-argument constructor.
 */
package com.daltelin.core.reflect;

//1 procedure/method parameter
public class SendParameterDescriptor {

	protected SendParameterDescriptor(){
		super();		
	}
}
