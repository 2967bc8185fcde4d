/*
 * Root node of a parsed source tree that also serves as its top-level block statement and caches
 * views derived from the tree. Most declaration lists depend on computeBindings, which builds one
 * top-level Scope with VisitorCreateBindings and registers it on the internal BlockStatement; each
 * getter then fills its own list from that scope once, until clearBindings drops them all.
 * Includes, triggers, using declarations and events come instead from one MemberCollector walk,
 * and folding blocks from one BlockCollector walk. Offset lookups walk the tree with
 * VisitorNodeFinder, and a sorted map keeps cumulative position shifts that are summed per
 * position.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.core.ast.visitor.BlockCollector;
import com.daltelin.pdt.core.ast.visitor.MemberCollector;
import com.daltelin.pdt.core.ast.visitor.VisitorCreateBindings;
import com.daltelin.pdt.core.ast.visitor.VisitorNodeFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class CompilationUnit extends ASTNode implements ICompilationUnit
{

	/**
	 * Read once when the class loads; when true, computeBindings logs its elapsed time through
	 * Stats.
	 */
	private static boolean PERF = OECommonLogPref.LOG_PREF;
	
	private static final long	serialVersionUID	= 1L;

    
    /**
     * Stays -1 until setModificationStamp is called; isSynchronized compares it with the input
     * source's current stamp.
     */
    long modificationStamp = -1;
	
    /*
     * compilation unit specific caches
     */
    private List fBuffers = null;
    /**
     * Each of these lists stays null until its getter first runs, and clearBindings sets it back
     * to null so the next call rebuilds it from fresh bindings.
     */
    private List fVariables = null;
    private List fFunctions = null;
    private List fProcedures = null;
    private List fProperties = null;
    private List fTables = null;
    private List fMethods = null;
    private List fConstructors = null;
    private List fDestructor = null;
    private List fDatasets = null;
    private List fWidgets = null;
    private List fParameters = null;
    private List fDatasources = null;
    private List fQueries = null;
    private List fStreams = null;
    /**
     * Set by the parser through setAllErrors; getAllErrors wraps it in a read-only view.
     */
    private List fAllErrors;
    private SymbolTable fSymbols = null;
    private MemberCollector fMCollector = null;
    private BlockCollector fBCollector = null;
    /**
     * Set to true at the start of computeBindings so that repeated calls return at once;
     * clearBindings resets it.
     */
    private boolean fBindingsExist = false;
    private IScope fTopLevelScope = null;
    
    /**
     * Delegate for the IStatement and block methods below: it holds the unit's scopes, annotations
     * and child statements, and the constructor links it back to this node.
     */
    private BlockStatement thisBlock = new BlockStatement();

    private IASTContext fASTContext = null;
    
    // mapping of offset adjustment key to offset adjustment value
    private final SortedMap<Integer, Integer> fOffsetMap = new TreeMap<Integer, Integer>();
    
	private int dlevel;
	private InputSource input;
	
	private boolean includesExpanded;
	
	private PreprocessorBlock ppBlock;
	
	/**
	 * Visitor protocol: nothing happens once the visitor is done, a false preVisit skips this node
	 * and its postVisit, and visit's result decides whether the children are walked.
	 */
	@Override
	public void accept(ASTVisitor visitor)
	{
		if (!visitor.done)
		{
			if (!visitor.preVisit(this))
			{
				return;
			}
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done && visitChildren)
			{
				acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
		}
	}

	public CompilationUnit()
	{
		thisBlock.setNode(this);
	}
	
	/**
	 * The unit is the outermost node, so the containing scope of a given type is simply its own
	 * scope of that type.
	 */
	public IScope getContainingScope(int scopeType)
	{
		return getScope(scopeType);
	}
			
    public IASTToken locateToken(int offset, int length,
    		boolean searchHidden)
    {
    	return locateToken(offset, length, searchHidden, true);
    }
    
    /**
     * Include references are checked after the finder walk and take precedence when they enclose
     * the whole range. For example, an include at 100 with length 20 wins for offset 105 and
     * length 10, because 100 <= 105 and 115 <= 120. Only includes whose parent is this unit are
     * considered.
     */
    public IASTToken locateToken(int offset, int length,
    		boolean searchHidden, boolean searchSubNodes)
    {
    	VisitorNodeFinder finder = new VisitorNodeFinder(offset, length, searchHidden, searchSubNodes);
    	accept(finder);
    	IASTToken coveringNode = finder.getCoveringNode();
    	
		// getIncludes runs the MemberCollector walk the first time it is called.
		List<IncludeReference> includes = getIncludes();
		for (IncludeReference includeReference : includes)
		{
			if(!includeReference.getParent().equals(this))
				continue;
			
			final int nodeStart = includeReference.getStartPosition();
			final int nodeEnd = nodeStart + includeReference.getLength();
			
			if (nodeStart <= offset && offset + length <= nodeEnd)
			{
				coveringNode = includeReference;
				break;
			}
		}
		
    	return coveringNode;
    }
    
    /**
     * Searches without hidden tokens and with sub-nodes, then casts the hit to IASTNode.
     */
    public IASTNode locateToken(int offset, int length)
    {
    	IASTToken node = locateToken(offset, length, false);
    	if(node != null)
    		return (IASTNode)node;
    	else
    		return null;
    }
    
	public IASTNode locateNode(int offset, int length)
	{
		return locateNode(offset, length, true);
	}

	/**
	 * When the hit sits directly inside an Identifier, the Identifier is returned instead, so
	 * callers get the whole name rather than one of its parts.
	 */
	public IASTNode locateNode(int offset, int length, boolean searchSubNodes)
	{
		IASTToken node = locateToken(offset, length, false, searchSubNodes);
		if (node == null)
			return null;
		
		IASTNode coveringNode = (IASTNode) node;
		if (coveringNode.getParent() instanceof Identifier)
		{
			return coveringNode.getParent();
		}
		else
			return coveringNode;
	}	
	
	public List getAllErrors() {
    	return Collections.unmodifiableList(fAllErrors);
    }

    /**
     * Sets all syntax error messages found while parsing
     * @param allErrors
     */
    protected void setAllErrors(List allErrors) {
    	fAllErrors = allErrors;
   }
 
    
	/**
	 * Created lazily on first call; dispose and clearBindings both drop it, so the next call
	 * builds a new table.
	 */
	public SymbolTable getSymbolTable()
	{
		if(fSymbols == null)
			fSymbols = new SymbolTable(this);
		return fSymbols;
	}
	
	/**
	 * Bindings are computed first so that scopes exist. The node covering the single character at
	 * the offset is returned when it is itself a scope; otherwise its enclosing scope is returned.
	 */
	public IScope getScopeAtOffset(int offset)
	{
		computeBindings();
		IASTNode node = locateNode(offset, 1);
		if(node == null)
			return null;
		if(node instanceof IScope)
			return (IScope)node;
		return node.getContainingScope();
	}
	

	/**
	 * Returns null when there is no type declaration; otherwise it returns the type declaration's
	 * child 186, cast to TypeName.
	 */
	public TypeName getTypeName()
	{
		TypeDeclaration tDecl = getTypeDeclaration();
		if(tDecl != null)
			return (TypeName) tDecl.getChild(186);
		else
			return null;
		
	}
		
	/**
	 * Releases the symbol table, the error list and both collectors; the collectors are rebuilt by
	 * a fresh walk the next time one is needed.
	 */
	public void dispose()
	{
		if(fSymbols != null)
			fSymbols.dispose();
		fSymbols = null;
		fAllErrors = null;
		fMCollector = null;
		fBCollector = null;
	}

	public List<IncludeReference> getIncludes()
	{
		collectMembers();
		return Collections.unmodifiableList(fMCollector.getIncludes());
	}
	
	/**
	 * Synchronized on the unit, because collectBlocks has no lock of its own.
	 */
	public synchronized List getFoldingBlocks()
	{
		collectBlocks();
		return Collections.unmodifiableList(fBCollector.getBlockNodes());
	}
	
	/**
	 * Queries both codes that ConstructorDeclaration.getDeclarationType can return, 172 for static
	 * constructors and 449 for the others, so the list holds both kinds.
	 */
	public List<ConstructorDeclaration> getConstructors()
	{
		if(fConstructors == null)
		{
			computeBindings();
			// Arrays.asList wraps the scope's array without copying it; callers only ever see it
			// through an unmodifiable view.
			fConstructors = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {449, 172}));
		}
		return Collections.unmodifiableList(fConstructors);
	}

	public List <DatasetDeclaration> getDatasets()
	{
		if(fDatasets == null)
		{
			computeBindings();
			fDatasets = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {512}));
		}
		
		return Collections.unmodifiableList(fDatasets);
	}
	
	public List<DatasourceDeclaration> getDatasources()
	{
		if(fDatasources == null)
		{
			computeBindings();
			fDatasources = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {511}));
		}
		return Collections.unmodifiableList(fDatasources);
	}
	
	public List<QueryDeclaration> getQueries()
	{
		if(fQueries == null)
		{
			computeBindings();
			fQueries = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {297}));
		}
		return Collections.unmodifiableList(fQueries);
	}	
	
	public List <DestructorDeclaration> getDestructor()
	{
		if(fDestructor == null)
		{
			computeBindings();
			fDestructor = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {523}));
		}
		return Collections.unmodifiableList(fDestructor);
	}
	
	public List<FunctionDeclaration> getFunctions()
	{
		if(fFunctions == null)
		{
			computeBindings();
			fFunctions = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {571}));
		}
		return Collections.unmodifiableList(fFunctions);
	}
	
	/*
	 * Retrieves all the function prototypes contained within this compilation unit, 
	 * empty list if none found.
	 */
	public List<FunctionDeclaration> getFunctionPrototypes()
	{
		List<FunctionDeclaration> functions = getFunctions();
		List<FunctionDeclaration> prototypes = new ArrayList<FunctionDeclaration>();
		for (FunctionDeclaration decl : functions) {
			if(decl.isPrototype())
				prototypes.add(decl);
		}
		
		return Collections.unmodifiableList(prototypes);
		
	}

	/*
	 * Retrieves all the function implementations contain within this compilation unit, 
	 * empty list if none found.
	 */
	public List<FunctionDeclaration> getFunctionImpls()
	{
		List<FunctionDeclaration> functions = getFunctions();
		List<FunctionDeclaration> implementations = new ArrayList<FunctionDeclaration>();
		for (FunctionDeclaration decl : functions) {
			if(!decl.isPrototype())
				implementations.add(decl);
		}
		
		return Collections.unmodifiableList(implementations);		
	}
	
	public List<MethodDeclaration> getMethods()
	{
		if(fMethods == null)
		{
			computeBindings();
			fMethods = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {572}));
		}
		return Collections.unmodifiableList(fMethods);
	}
	
	
	public List<ProcedureDeclaration> getProcedures()
	{
		if(fProcedures == null)
		{
			computeBindings();
			fProcedures = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {464}));
		}
		return Collections.unmodifiableList(fProcedures);
	}

	/**
	 * The cached list is sorted in place with ParameterComparator once, when it is built, so every
	 * later call sees the same sorted order.
	 */
	public List<ParameterDeclaration> getParameters()
	{
		if(fParameters == null)
		{
			computeBindings();
			fParameters = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {330}));
			Collections.sort(fParameters, new ParameterComparator());
		}
		return Collections.unmodifiableList(fParameters);
	}
	
	
	public List<TemptableDeclaration> getTempTables()
	{
		if(fTables == null)
		{
			computeBindings();
			fTables = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {333}));
		}
		return Collections.unmodifiableList(fTables);
	}

	public TypeDeclaration getTypeDeclaration()
	{
		return (TypeDeclaration) getChildFirstLevel(185);
	}
		
	public List<VariableDeclarationStatement> getVariables()
	{
		if(fVariables == null)
		{
			computeBindings();
			fVariables = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {509}));
		}
		return Collections.unmodifiableList(fVariables);
	}

	public List<PropertyDeclaration> getProperties()
	{
		if(fProperties == null)
		{
			computeBindings();
			fProperties = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {504}));
		}
		return Collections.unmodifiableList(fProperties);
	}

	public List<BufferDeclaration> getBuffers()
	{
		if(fBuffers == null)
		{
			computeBindings();
			fBuffers = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {332}));
		}
		return Collections.unmodifiableList(fBuffers);
	}
	
	/**
	 * This getter and the three after it read the single shared MemberCollector, so the first of
	 * them to run pays for the one tree walk.
	 */
	public List<TriggerBlock> getTriggers()
	{
		collectMembers();
		return Collections.unmodifiableList(fMCollector.getTriggers());
	}
	
	public List<TriggerPhrase> getTriggerPhrases()
	{
		collectMembers();
		return Collections.unmodifiableList(fMCollector.getTriggerPhrases());
	}	
	
	public List<UsingDeclaration> getUsingDeclarations()
	{
		collectMembers();
		return Collections.unmodifiableList(fMCollector.getPackages());
	}
	
	public List<EventDeclaration> getEvents()
	{
		collectMembers();
		return Collections.unmodifiableList(fMCollector.getEvents());
	}
	
	/**
	 * The list combines declarations of all eight listed declaration types from the top-level
	 * scope in one query.
	 */
	public List<UIDeclaration> getWidgets()
	{
		if(fWidgets == null)
		{
			computeBindings();
			fWidgets = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {246,
					218,
					273,
					520,
					513,
					580,
					514,
					247}));
		}
		return Collections.unmodifiableList(fWidgets);
	}

	public List<StreamDeclaration> getStreams()
	{
		if(fStreams == null)
		{
			computeBindings();
			fStreams = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {510}));
		}
		return Collections.unmodifiableList(fStreams);
	}
	
	/**
	 * Dedicated lock so concurrent first callers cannot both create a collector and walk the tree.
	 */
	private Object fMCollectorLock = new Object();
	private void collectMembers()
	{
		// the member collector is built once, guarded against concurrent callers
		synchronized(fMCollectorLock)
		{
			if(fMCollector == null)
			{
				fMCollector = new MemberCollector();
				accept(fMCollector);
			}
		}
	}
	/**
	 * Not locked itself; its only caller, getFoldingBlocks, synchronizes on the unit.
	 */
	private void collectBlocks()
	{
		if(fBCollector == null)
		{
			fBCollector = new BlockCollector();
			accept(fBCollector);
		}
	}

	/**
	 * Synchronized so that only one thread builds the top-level scope. The scope has no parent and
	 * is attached to thisBlock through addScope, which is how getScope and findDeclaration later
	 * reach it.
	 */
	public synchronized void computeBindings()
	{
		long t = 0;
		if (PERF)
		{
			t = System.nanoTime();
		}
		
		// bindings are computed only once until cleared
		if(fBindingsExist)
			return;
		else fBindingsExist = true;
		
		fTopLevelScope = new Scope(this, IScope.VARIABLE_SCOPE, null);
		addScope(fTopLevelScope);
		
		VisitorCreateBindings vbind = new VisitorCreateBindings(fTopLevelScope);
		((Scope)fTopLevelScope).enableCache();
		accept(vbind);
		((Scope)fTopLevelScope).clearCache();
		
		if (PERF)
		{
			long ts = System.nanoTime();
			Stats.log(Stats.Activity.COMPUT_BIND, ts - t, ts);
		}
	}

	/**
	 * Resets every lazy list, the top-level block and the symbol table, then walks the tree to
	 * clear bindings on nested declarations.
	 */
	public void clearBindings()
	{
		// compilation unit specific caches
		fBuffers = null;
		fVariables = null;
		fFunctions = null;
		fProcedures = null;
		fProperties = null;
		fTables = null;
		fMethods = null;
		fConstructors = null;
		fDestructor = null;
		fDatasets = null;
		fWidgets = null;
		fParameters = null;
		fDatasources = null;
		fQueries = null;
		fStreams = null;
		
		// top level IBlockStatement
		thisBlock.clearBindings();
		// own caches
		fBindingsExist = false;
		fSymbols = null;

		// walk the tree doing all sub-scopes that are also IBlockStatements
		accept(new ASTVisitor()
		{
			// Returns true so that the walk goes on into the type's members; the callable handlers
			// below return false, so their bodies are not descended.
			public boolean visit(TypeDeclaration node)
			{
				node.clearBindings();
				return true;
			}

			public boolean visit(ProcedureDeclaration node)
			{
				node.clearBindings();
				return false;
			}

			public boolean visit(ConstructorDeclaration node)
			{
				node.clearBindings();
				return false;
			}

			public boolean visit(DestructorDeclaration node)
			{
				node.clearBindings();
				return false;
			}

			public boolean visit(MethodDeclaration node)
			{
				node.clearBindings();
				return false;
			}
			
			public boolean visit(PropertyMethod node)
			{
				node.clearBindings();
				return false;
			}
			
			public boolean visit(FunctionDeclaration node) {
				node.clearBindings();
				return false;
		   }
		   
		});
		
	}
	
	/**
	 * Return the target signature for the given parameters
	 * @param name
	 * @param returnType
	 * @param argumentList
	 * @return
	 */
	private String getTargetSignature(String name, String returnType, String argumentList) {
		
		StringBuffer targetBuf = new StringBuffer(name);
		targetBuf.append('(');
		targetBuf.append(argumentList);
		targetBuf.append(")");
		targetBuf.append(returnType);
		
		return targetBuf.toString();
	}
	
	/**
	 * For a list of {@link CallableDeclaration}s, find the one with the given signature.
	 * @param callables
	 * @param signature
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private CallableDeclaration getCallable(List callables, String signature) {
		
		Iterator iter = callables.iterator();
		while (iter.hasNext()) {
			CallableDeclaration element = (CallableDeclaration)iter.next();
			if(element.getSignature().compareToIgnoreCase(signature) == 0)
				return element;
		}
		return null;
   }	
	
	/**
	 * Does not call computeBindings itself; it searches whatever variable scope is already
	 * registered on thisBlock and returns the first of possibly several matches.
	 */
	public ISymbolDeclaration findDeclaration(int declarationType, String name)
	{
		Object[] result = getScope(IScope.VARIABLE_SCOPE).getMatchingElements(name, new int[] {declarationType});
		return (result.length > 0) ? (ISymbolDeclaration)result[0] : null;
	}
	
	/**
	 * Codes 572, 449 and 523 query the top-level scope directly without caching, 571 and 464 reuse
	 * the cached function and procedure lists, and any other code leaves the list empty, so the
	 * result is null.
	 */
	public CallableDeclaration findCallableDeclaration(int declarationType, String name, String returnType, String argumentList)
	{
		List nodeList = Collections.EMPTY_LIST;
		if(declarationType == 572 || declarationType == 449 || declarationType == 523) {
			computeBindings();
			nodeList = Arrays.asList(fTopLevelScope.getScopedElements(new int[] {declarationType}));
		}
		else if(declarationType == 571) {
			nodeList = getFunctions();
		}
		else if(declarationType == 464) {
			nodeList = getProcedures();
		}
		
		return getCallable(nodeList, getTargetSignature(name, returnType, argumentList));
	}
	/**
	 * Find an {@link ProcedureDeclaration} with the given signature.
	 * @param name
	 * @param returnType
	 * @param argumentList
	 * @return
	 */
	public ProcedureDeclaration findProcedureBySignature(String name, String returnType, String argumentList) {
		return (ProcedureDeclaration)getCallable(getProcedures(), getTargetSignature(name, returnType, argumentList));
	}
	
	// IStatement methods
	public IStatement getNextStatement()
	{
		return null;
	}
	public IBlockStatement getParentBlock()
	{
		return null;
	}
	public IStatement getPreviousStatement()
	{
		return null;
	}
	public int getStatementType()
	{
		return 105;
	}
	/**
	 * Child statements, annotations and scopes are all delegated to thisBlock.
	 */
	public IStatement getFirstChildStatement()
	{
		return thisBlock.getFirstChildStatement();
	}
	public IStatement getLastChildStatement()
	{
		return thisBlock.getLastChildStatement();
	}
	public int getNestingLevel()
	{
		return 0;
	}
	public int getBlockType()
	{
		return 105;
	}
	public void addAnnotation(Annotation ann)
	{
		thisBlock.addAnnotation(ann);
	}
	public List<Annotation> getAnnotations()
	{
		return thisBlock.getAnnotations();
	}
	public void addScope(IScope scope)
	{
		thisBlock.addScope(scope);
	}
	public IScope getScope()
	{
		return thisBlock.getScope();
	}
	public IScope getScope(int scopeType)
	{
		return thisBlock.getScope(scopeType);
	}
	
	public IASTContext getASTContext()
	{
		return fASTContext;
	}

	public void setASTContext(IASTContext context)
	{
		fASTContext = context;
	}

	public String getLabel()
	{
		return null;
	}

	
	public void removeOffsetAdjustment(Integer key) {
		fOffsetMap.remove(key);
	}
	
	public void clearOffsetAdjustments() {
		fOffsetMap.clear();
	}
	
	/**
	 * subMap excludes to and tailMap includes from; clearing the key-set view removes the entries
	 * from fOffsetMap itself. A null to removes every key from from onward.
	 */
	public void removeOffsetAdjustmentRange(Integer from, Integer to) {
		// remove all offset adjustments that fall within the given range
		Set<Integer> keyvalues = null;
		if (to == null) {
			keyvalues = fOffsetMap.tailMap(from).keySet();
		} else {
			keyvalues = fOffsetMap.subMap(from, to).keySet();
		}
		
		if (keyvalues != null) {
			keyvalues.clear();
		}		
	}


	/**
	 * Sums every adjustment whose key is at or before the position. For example, with entries
	 * 10→5, 20→-1 and 30→3, a position of 25 gives 5 + (-1) = 4.
	 */
	public int getOffsetAdjustment(Integer position) {
		Collection<Integer> adjValues = fOffsetMap.headMap(position+1).values();
		
		// now figure out the net total of all offsets in this range
		int result = 0; 
		for (Integer value : adjValues) {
			result += value;
		}
		
		return result;
	}


	/*
	 * This method adds/removes cumulatively by position, so if adding an
	 * adjustment at position 50 that was already added 10, it make the value 60.
	 * or, if was removed, would be 40.
	 * 
	 * When it's a negative number, then we will skip adding a new node 
	 * and simply modify existing nodes within that range.
	 * 
	 * 
	 */
	public void addOffsetAdjustment(Integer position, Integer adjustment) {
		
		if (adjustment == 0) return;  // nothing to do, adjustment is neutered
		
		
		// A negative adjustment is spread as -1 over each position it covers. For example, -3 at
		// position 50 decrements the entries at 50, 51 and 52 (creating -1 where none exist), so
		// every position from 52 onward nets -3.
		if (adjustment < 0) {
			
			//Iterate back from position to position-adjustment.  If there isn't an offset 
			//at a given position, set it to -1.
			//If there is, subtract one from it.
			for(int i = position; i < (position - adjustment); i++) {
				Integer currentAdjustment = fOffsetMap.get(i);
				if (currentAdjustment == null) {
					fOffsetMap.put(i, -1);
				} else {
					fOffsetMap.put(i, currentAdjustment - 1);
				}
			}
			
			
		} else {
			// A positive adjustment accumulates on its single key; for example, adding 10 at
			// position 50 when 50 already holds 5 gives 15.
			Integer currentAdjustment = fOffsetMap.get(position);
			if (currentAdjustment == null) {
				fOffsetMap.put(position, adjustment);
			} else {
				fOffsetMap.put(position, currentAdjustment + adjustment);
			}			
		}
		
	}

	public int getDLevel()
	{
		return dlevel;
	}

	public void setDLevel(int level)
	{
		dlevel = level;
	}

	public long getModificationStamp()
	{
		return modificationStamp;
	}

	public void setModificationStamp(long stamp)
	{
		modificationStamp = stamp;
	}

	protected void setInputSource(InputSource source)
	{
		input = source; 
	}

	/**
	 * Refreshes the input source's stamp before comparing it, and returns false when there is no
	 * input source.
	 */
	public boolean isSynchronized()
	{
		if(input != null)
		{
			input.updateModificationStamp();
			if(input.getModificationStamp() == modificationStamp)
					return true;
				else return false;
		}
		else return false;
	}

	public boolean includesExpanded()
	{
		return includesExpanded;
	}
	public void setIncludesExpanded(boolean val)
	{
		includesExpanded = val;
	}

	public PreprocessorBlock getPPBlock()
	{
		return ppBlock;
	}

	public void setPPBlock(PreprocessorBlock ppblock)
	{
		ppBlock = ppblock;	
	}
}
