/*
 * Describes one preprocessor item: its kind, name, value, source offsets and lines, file and
 * target names, and links to AST tokens. Other classes in the package write the package-private
 * fields directly; IncludeScopes builds INCLUDE tokens this way by setting type, includeToken and
 * startOffset. The protected setters fill the remaining values. setType turns an integer code into
 * a PPType, and setEndOffset derives length from the offsets.
 */
package com.daltelin.core.pp;

import com.daltelin.pdt.core.ast.model.IASTToken;

public class PPToken {
	PPType type;
	String name;
	String value;
	int startOffset;
	int endOffset;
	int length;
	String fileName;
	String targetName;
	int startLine;
	int endLine;
	IASTToken definingToken;
	IASTToken includeToken;
	int inactiveStart;
	int inactiveEnd;
		
	public String getName() {
		return name;
	}
	
	protected void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		return value;
	}
	
	protected void setValue(String value) {
		this.value = value;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	protected void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getTargetName() {
		return targetName;
	}
	
	protected void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	public PPType getType() {
		return type;
	}
	
	/**
	 * Codes 1 to 8 follow the enum order after NOTDEFINED, and every other code, 0 included, gives
	 * NOTDEFINED. The INTERNAL_* and INCLUDE kinds cannot be produced here; INCLUDE is only
	 * assigned directly to the field.
	 */
	protected void setType(int code) {
		switch (code) {
		case 1: type = PPType.GLOBAL_DEFINE; break;
		case 2: type = PPType.SCOPED_DEFINE; break;

		case 3: type = PPType.GLOBAL_UNDEF; break;
		case 4: type = PPType.SCOPED_UNDEF; break;

		case 5: type = PPType.CONDITIONAL_ACTIVE; break;
		case 6: type = PPType.CONDITIONAL_IGNORE; break;
		
		case 7: type = PPType.NUMBERED_PARAM; break;
		case 8: type = PPType.NAMED_PARAM; break;
		
		default: type = PPType.NOTDEFINED;
		}		
	}
	
	public int getStartOffset() {
		return startOffset;
	}
	
	protected void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}
	
	public int getEndOffset() {
		return endOffset;
	}
	
	/**
	 * length uses whatever startOffset holds at this moment, so set the start first; changing
	 * startOffset later does not update length. With start 10 and end 25, length is 15; with start
	 * 10 and end 5 the negative result is clamped to 0.
	 */
	protected void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
		length = endOffset - startOffset;
		if (length < 0) {
			length = 0;
		}
	}
	
	public int getLength() {
		return length;
	}
	
	public int getStartLine() {
		return startLine;
	}
	
	protected void setStartLine(int startLine) {
		this.startLine = startLine;
	}
	
	public int getEndLine() {
		return endLine;
	}
	
	protected void setEndLine(int endLine) {
		this.endLine = endLine;
	}
	
	/**
	 * Builds a single-line debug string with short labels, escaping CR and LF in the value so they
	 * stay on one line. Any file name containing ".metadata" is shown as "main".
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		
		buf.append("strt:"); buf.append(startOffset);
		buf.append(", end:"); buf.append(endOffset);
		buf.append(", len:"); buf.append(length);
		buf.append(", sl:"); buf.append(startLine);
		buf.append(", el:"); buf.append(endLine);
		buf.append(", tp:"); buf.append(type);
		buf.append(", nm:"); buf.append(name);
		buf.append(", vl:"); 
		if (value != null)
			buf.append(value.replace("\n", "\\n").replace("\r", "\\r"));
		else
			buf.append(value);
		buf.append(", fn:");
		if (fileName!=null && fileName.contains(".metadata"))
			buf.append("main");
		else
			buf.append(fileName);
		buf.append(", tn:"); buf.append(targetName);
		buf.append(", def:"); buf.append(definingToken);
		buf.append(", incl:"); buf.append(includeToken);
		
		return buf.toString();
	}

}
