package com.daltelin.pdt.core.ast.model;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.platform.Proversion;

/**
 * Project settings an AST is built with: propath, version, database access, and whether
 * preprocessing applies.
 */
public interface IASTContext 
{

   /**
    * Gets associated <code>IPropath</code> for the project.
    * @return <code>IPropath</code> for project.
    */
   public IPropath getPropath();
   /**
    * Gets associated <code>Proversion</code> for the project.
    * 
    * @return <code>Proversion</code> for the project.
    */
   public Proversion getProversion();
   /**
    * Gets associated <code>IDatabaseContext</code> for project.<p>
    * <code>IDatabaseContext</code> gives access to the databases
    * associated with project.
    * 
    * @return <code>IDatabaseContext</code> for the project.
    */
   public IDatabaseContext getDatabaseContext();
   /**
    * Gets status of preprocessor. <code>true</code> if compiler
    * preprocessing is enabled for current AST model.
    * @return status of preprocessing.
    */
   public boolean isPreprocessEnabled();
	
}
