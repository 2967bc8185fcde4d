/*
 * Enumerates four direction kinds, in ordinal order In, Out, Ref, InOut.
 */
package com.daltelin.pdt.core.codedom;

/**
 * Field Direction
 * 
 */
public enum FieldDirection
{
	In,
	Out,
	Ref,
	InOut;
}
