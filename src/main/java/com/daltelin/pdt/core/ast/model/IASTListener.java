package com.daltelin.pdt.core.ast.model;

/**
 * Callbacks around an AST's lifetime: one after an AST is created, one before it is disposed.
 */
public interface IASTListener 
{

   /**
    * Notification about a created AST.
    * 
    * @param astNode the created AST node
    */
   void astCreated(IASTNode astNode);
   /**
    * Notification that the AST is about to be disposed.
    */
   void aboutToDispose();

}
