package com.daltelin.pdt.core.codedom;

/**
 * Binary Operator Type: the operation a <xref href="BinaryOperatorExpression"></xref> performs,
 * indexed by its operator code.
 * 
 */
public enum BinaryOperatorType
{
	Add,
	Subtract,
	Multiply,
	Divide,
	Modulus,
	Assign,
	IdentityInequality,
	IdentityEquality,
	ValueEquality,
	BitwiseOr,
	BitwiseAnd,
	BooleanOr,
	BooleanAnd,
	LessThan,
	LessThanOrEqual,
	GreaterThan,
	GreaterThanOrEqual;
}
