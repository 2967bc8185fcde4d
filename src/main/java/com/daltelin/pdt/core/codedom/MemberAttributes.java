package com.daltelin.pdt.core.codedom;

/**
 * Constants carry no numeric values of their own. Any numeric form is the ordinal, which changes
 * if constants are reordered or inserted, masks included.
 */
public enum MemberAttributes 
{
	//
	// Summary:
	//     The member is abstract.
	Abstract,
	//
	// Summary:
	//     A bitmask to select the access of the member.
	AccessMask,
	//
	// Summary:
	//     The member is accessible within the assembly.
	Assembly,
	//
	// Summary:
	//     The member is constant.
	Const,
	//
	// Summary:
	//     The member is accessible by subclasses.
	Family,
	//
	// Summary:
	//     The member is accessible by subclasses and accessible within the assembly.
	FamilyAndAssembly,
	//
	// Summary:
	//     The member is accessible by subclasses or accessible within the assembly.
	FamilyOrAssembly,
	//
	// Summary:
	//     The member is final.
	Final,
	//
	// Summary:
	//     The member is newly introduced.
	New,
	//
	// Summary:
	//     The member is overloaded.
	Overloaded,
	//
	// Summary:
	//     The member is an override of a base member.
	Override,
	//
	// Summary:
	//     The member is private.
	Private,
	//
	// Summary:
	//     The member is public.
	Public,
	//
	// Summary:
	//     A bitmask to select the scope of the member.
	ScopeMask,
	//
	// Summary:
	//     The member is static.
	Static,
	//
	// Summary:
	//     A bitmask to select the virtability of a member.
	VTableMask
}
