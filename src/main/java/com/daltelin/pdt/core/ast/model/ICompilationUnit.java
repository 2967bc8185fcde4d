package com.daltelin.pdt.core.ast.model;

import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.SymbolTable;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TriggerPhrase;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.List;

/**
 * Root of the AST for a compilation unit, giving access to
 * its declarations, scopes and tokens.
 */
public interface ICompilationUnit extends IBlockStatement , IASTNode {	

	/**
	 * Accept a visitor.
	 * 
	 * @param aVisitor
	 *            The visitor
	 */
	@Override
	public void accept (ASTVisitor aVisitor) ;
	
	/**
	 * The unit is both a block statement and a node. Members declared in both parents with
	 * identical signatures are implemented once.
	 */
	public SymbolTable getSymbolTable ();
	
	public void computeBindings ();

    public IScope getScopeAtOffset (int theOffset);
	
	 public TypeDeclaration getTypeDeclaration ();
	 public TypeName getTypeName ();
		
     /**
      * Raw List, so elements come back as Object and callers must cast.
      */
     public List getAllErrors ();
	 
	 /**
	  * Two-argument form of the locateNode overloads below, which return null when nothing is
	  * found.
	  */
	 public IASTNode locateNode (int anOffset, int aLength) ;

    /**
     * locate the node on the given position
     * @param anOffset the offset position
     * @param aLength length of the node
     * @param includeInactiveBlocks whether inactive blocks are searched too
     * @return the found ASTNode, or null if none
     */
    public IASTNode locateNode (int anOffset, int aLength, boolean includeInactiveBlocks) ;
    
    /**
     * locate the token on the given position
     * @param anOffset the offset position
     * @param aLength length of the node
     * @return the found ASTNode, or null if none
     */
    public IASTNode locateToken (int anOffset, int aLength);

    /**
     * locate the token on the given position
     * @param anOffset the offset position
     * @param aLength length of the node
     * @param allowEOF  allow EOF token in search
     * @return the found token, or null if none
     */
    public IASTToken locateToken (int anOffset, int aLength, boolean allowEOF);

    /**
     * locate the token on the given position
     * @param anOffset the offset position
     * @param aLength length of the node
     * @param allowEOF  allow EOF token in search
     * @param onlyMainFile only return tokens that is in the main source code file (tokens from included files are ignored) 
     * @return the found token, or null if none
     */
    public IASTToken locateToken (int anOffset, int aLength, boolean allowEOF, boolean onlyMainFile);

	
	/**
	 * Raw List, so elements come back as Object.
	 */
	public List getFoldingBlocks ();
	
	/**
	 * Typed lists of the declarations gathered for this unit, one getter per declaration kind.
	 */
	public List<ConstructorDeclaration> getConstructors ();
	
	public List<DatasetDeclaration> getDatasets ();
	
	/**
	 * Returns a List, like the other declaration getters.
	 */
	public List<DestructorDeclaration> getDestructor ();
	
	public List<FunctionDeclaration> getFunctions ();
		
	public List<FunctionDeclaration> getFunctionPrototypes ();
	
	public List<FunctionDeclaration> getFunctionImpls ();
	
	public List<MethodDeclaration> getMethods ();
	
	public List<ProcedureDeclaration> getProcedures ();
	
	public List<TemptableDeclaration> getTempTables ();
	
	public List<VariableDeclarationStatement> getVariables ();
	
	public List<PropertyDeclaration> getProperties ();
	  
	public List<IncludeReference> getIncludes ();
	
	public List<ParameterDeclaration> getParameters ();
	 
	public void dispose ();
	
	public List<BufferDeclaration> getBuffers ();
	
	public List<TriggerBlock> getTriggers ();

	public List<TriggerPhrase> getTriggerPhrases ();

	public List<UsingDeclaration> getUsingDeclarations ();	
	
	public List<EventDeclaration> getEvents ();
	
	public List<UIDeclaration> getWidgets ();

    public List<DatasourceDeclaration> getDatasources ();

	public List<QueryDeclaration> getQueries ();

	public List<StreamDeclaration> getStreams ();
	
	/**
	 * Find a declaration in the given offset.
	 * Look up in the compile unit scope.
	 * 
	 * @param anOffset
	 *            The offset.
	 * @param aName
	 *            the name of the identifier
	 * @return the symbol instance
	 */		
	public ISymbolDeclaration findDeclaration (int anOffset, String aName);

	/**
	 * Unlike findDeclaration, it also takes aType and params, and returns a CallableDeclaration
	 * rather than an ISymbolDeclaration.
	 */
	public CallableDeclaration findCallableDeclaration(int anOffset, String aName, String aType, String params);
		
	/**
	 * Offset adjustments are keyed by source offset. getOffsetAdjustment returns a primitive int,
	 * so a missing adjustment cannot come back as null.
	 */
	public void removeOffsetAdjustment (Integer theOffset);
	public void removeOffsetAdjustmentRange (Integer theStart, Integer theEnd);
	public int getOffsetAdjustment (Integer theOffset);
	public void addOffsetAdjustment(Integer theOffset, Integer adjustOffsetValue);
		
	public int getDLevel ();

	public long getModificationStamp();
	
	public boolean isSynchronized();
		
    public boolean includesExpanded();
    
    public PreprocessorBlock getPPBlock();
    
    
	 
}
