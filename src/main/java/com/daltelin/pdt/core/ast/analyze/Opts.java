/*
 * Integer option codes OPTIONAL, CLOSURE, DEFAULT and POSITIVE, valued 0 to 3.
 */
package com.daltelin.pdt.core.ast.analyze;

public interface Opts
{
    int OPTIONAL = 0;
    int CLOSURE  = 1;
    int DEFAULT  = 2;
    int POSITIVE = 3;
}
