/*
 * Three scope kinds: statement, block and free.
 */
package com.daltelin.pdt.core.ast.analyze;

public enum Scope
{
    STATEMENT,
    BLOCK,
    FREE
}
