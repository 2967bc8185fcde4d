/*
 * Holds a success flag and an ordered list of distinct int positions. reset() clears both.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.ArrayList;

public class SearchStatus {

	boolean                 success       = false;        
	private ArrayList<Integer>  nextPositions = new ArrayList<Integer>();
	
	public SearchStatus(boolean initalValue) {
		success = initalValue;
	}

	public void addPosition(int val) {
		// contains compares the boxed val by value, so a repeated position is kept once, in
		// first-seen order.
		if (!nextPositions.contains(val)) {
			nextPositions.add(Integer.valueOf(val));
		}
	}
	
	public ArrayList<Integer> getPositions() {
		return nextPositions;
	}
	
	public void reset() {
		success = false;
		nextPositions.clear();
	}
	
	public String toString() {
		return success + ":" + nextPositions;
	}

}
