package com.daltelin.pdt.core.ast.analyze;

import com.daltelin.pdt.core.ast.Keywords;

import java.util.ArrayList;

/**
 * This data structure stores 'one of many' possible
 * expansions of a given ABL element.
 * 
 */
public class SearchWord {

	private ArrayList<String>            words   = null;
	private ArrayList<String>            upWords = null;
	private boolean                 isValue = false;
	

	/**
	 * 
	 * True unless the word this element was created from starts with CHR__.
	 */
	public boolean isValue() {
		return this.isValue;
	}
	
	private ArrayList<String> actualValues = new ArrayList<String>();

	
	/**
	 * Creates an element with no words.
	 */
	public SearchWord() {
		words   = new ArrayList<String>();
		upWords = new ArrayList<String>();
	}

	/**
	 * 
	 * @param word the word to search for
	 */
	public SearchWord(String word) {
		this();
		// A null word, or one starting with CHR__ in any case, leaves isValue false.
		if(word != null && !word.toUpperCase().startsWith("CHR__")) {
			this.isValue = true;
		}
		
		add(word);
	}
	
	public void add(String word) {
		// Null and duplicate words are ignored. upWords stays parallel to words for
		// case-insensitive lookup.
		if (word != null && !words.contains(word)) {
			words.add(word);
			upWords.add(word.toUpperCase());

			String expanded = Keywords.getExpandedKeyword(word);
			// The expanded keyword is stored as well unless it differs only in case, so either
			// spelling matches.
			if(!word.equalsIgnoreCase(expanded)) {
				if (!words.contains(expanded)) {
					words.add(expanded);
					upWords.add(expanded.toUpperCase());
				}
			}

		}
	}

	
	public int getLength() {
		return words.size();
	}
	
	public boolean contains(String name) {
		return words.contains(name);
	}

	/**
	 * Comparison is on upper-cased text, and a null name throws NullPointerException.
	 */
	public boolean containsIgnoreCase(String name) {
		return upWords.contains(name.toUpperCase());
	}

	public boolean isEmpty() {
		return words.isEmpty();
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("(");
		for (String word : words) {
			buf.append(word);
			buf.append(", ");
		}
		buf.append(")");
		return buf.toString();
	}

	public ArrayList<String> getActualValues() {
		return actualValues;
	}

	public void addValue(String val) {

		if(val == null) {
			return;
		}
		// Null or blank values are dropped.
		if(val.trim().length() <= 0) {
			return;
		}
		actualValues.add(val);
	}
}
