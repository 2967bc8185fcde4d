package com.daltelin.pdt.core.codedom;

/**
 * These constants have no numeric values of their own. The entries named as masks are plain
 * constants and cannot be applied with bitwise operators; hold several attributes in a set
 * instead. If anything stores name() or ordinal(), renaming or reordering changes what was stored.
 */
public enum TypeAttributes {

	/**
	 * Whether a class has an abstract (MustInherit in Visual Basic) declaration modifier.
	 */
	Abstract,

	/**
	 * Whether a class has an AnsiClass string format (String format attribute) declaration
	 * modifier.
	 */
	AnsiClass,

	/**
	 * Whether a class has an Auto string format (String format attribute) declaration modifier.
	 */
	AutoClass,

	/**
	 * Specifies that the common language runtime controls the layout of the type's fields.
	 */
	AutoLayout,

	BeforeFieldInit,

	/**
	 * Whether a type is a class; that is, not a value type or interface.
	 */
	Class,

	/**
	 * Whether a type is a class or a value type; that is, not an interface.
	 */
	ClassSemanticsMask,

	/**
	 * Whether a class has a custom string format (String format attribute) declaration
	 * modifier.
	 */
	CustomFormatClass,

	/**
	 * Gets a value that is used to read custom format information from the TypeAttributes
	 * bitmask.
	 */
	CustomFormatMask,

	/**
	 * Whether a class has ExplicitLayout.
	 */
	ExplicitLayout,

	HasSecurity,

	/**
	 * Whether a class has the Import attribute.
	 */
	Import,

	/**
	 * Whether a type is an interface; that is, not a class or value type.
	 */

	Interface,

	/**
	 * Gets a value that is used to read layout information from the TypeAttributes bitmask.
	 */
	LayoutMask,

	/**
	 * Whether a class is nested with assembly visibility and is thus accessible only by methods
	 * within its assembly.
	 */
	NestedAssembly,

	/**
	 * Whether a class is nested with assembly and family visibility, and is thus accessible
	 * only by methods lying in the intersection of its family and assembly.
	 */
	NestedFamANDAssem,

	/**
	 * Whether a class is nested with family visibility, and is thus accessible only by methods
	 * within its family.
	 */
	NestedFamily,

	/**
	 * Whether a class is nested with family or assembly visibility, and is thus accessible only
	 * by methods lying in the union of its family and assembly.
	 */
	NestedFamORAssem,

	/**
	 * Whether a class is nested with private visibility.
	 */
	NestedPrivate,

	/**
	 * Whether a class is nested with public visibility.
	 */
	NestedPublic,

	/**
	 * Whether the class has no public scope.
	 */
	NotPublic,

	/**
	 * Whether the class has public scope.
	 */
	Public,

	/**
	 * Attributes reserved for runtime use.
	 */
	ReservedMask,

	/**
	 * Whether the common language runtime should check the encoding of the name.
	 */
	RTSpecialName,
	/**
	 * Whether the class is concrete and cannot be extended.
	 */
	Sealed,
	/**
	 * Specifies that the class fields are laid out sequentially, in the order that the fields
	 * were emitted to the metadata.
	 */
	SequentialLayout,
	/**
	 * Whether the class can be serialized.
	 */
	Serializable,
	/**
	 * Whether the type is a special type.
	 */
	SpecialName,
	/**
	 * Specifies that string data is interpreted using a string format that is appropriate to the
	 * underlying platform.
	 */
	StringFormatMask,
	/**
	 * Whether a class has a Unicode string format (String format attribute) declaration
	 * modifier.
	 */
	UnicodeClass,
	/**
	 * Used to retrieve visibility information.
	 */
	VisibilityMask;
}
