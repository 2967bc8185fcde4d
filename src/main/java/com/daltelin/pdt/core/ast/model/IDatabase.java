/*
 * Marker for database declarations; adds nothing to ISymbolDeclaration.
 */
package com.daltelin.pdt.core.ast.model;

public interface IDatabase extends ISymbolDeclaration {

}
