package com.daltelin.core.pp;

/**
 * Preprocessor types. 
 */
public enum PPType {
	/**
	 * Ordinals 1 to 8 match the native codes, but PPToken.setType maps them explicitly.
	 */
	NOTDEFINED,
	
	GLOBAL_DEFINE,
	SCOPED_DEFINE,

	GLOBAL_UNDEF,
	SCOPED_UNDEF,

	CONDITIONAL_ACTIVE,
	CONDITIONAL_IGNORE, //ignored (inactive)
	
	NUMBERED_PARAM,
	NAMED_PARAM,
	
	INTERNAL_IF,
	INTERNAL_ELSE,
	INTERNAL_ELSEIF,
	INTERNAL_ENDIF,
	
	INCLUDE //Include file reference. PPToken holds the include in includeToken variable
}
