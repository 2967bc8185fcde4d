/*
 * Orders objects, cast to IParameter, by ascending position.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IParameter;

import java.util.Comparator;

/**
 * Compare parameters based on position
 * 
 */
public class ParameterComparator implements Comparator {

	public int compare(Object param1, Object param2) {
		if (((IParameter) param1).getPosition() < ((IParameter) param2)
				.getPosition()) {
			// Equal positions also return 1, so this never returns 0; positions 2 and 2 give 1.
			return -1;
		} else
			return 1;
	}
}
