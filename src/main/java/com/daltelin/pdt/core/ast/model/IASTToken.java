/*
 * Read-only view of a lexed token: text, type, offset, length, column and source file, with links
 * to adjacent hidden tokens and to its include or preprocessor token.
 */
package com.daltelin.pdt.core.ast.model;

public interface IASTToken 
{

   public IASTToken getHiddenNext();
   
   public IASTToken getHiddenPrevious();
   
   public String getText () ;
   
   public int getType () ;
   
   public int getTokenStart () ;
   
   public int getTokenLength () ;
   
   public int getColumn () ;
   
   public String getFileName () ;
   
   public boolean isTokenInMainFile ();
   
   public IASTToken getIncludeToken () ;
   
   public IASTToken getPPToken ()  ;
   
   public boolean isPPToken ();
   
   public boolean isPPInactive () ;
   
}
