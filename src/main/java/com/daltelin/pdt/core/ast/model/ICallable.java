package com.daltelin.pdt.core.ast.model;

/**
 * Common interface for callable declarations.
 */
public interface ICallable extends ISymbolDeclaration 
{

}
