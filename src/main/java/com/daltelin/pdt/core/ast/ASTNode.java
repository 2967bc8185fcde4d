package com.daltelin.pdt.core.ast;

import antlr.CommonASTWithHiddenTokens;
import antlr.Token;
import antlr.collections.AST;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;

/**
 * This is the base of all the AST Nodes. All of generated ASTs extend this to
 * get the basic functionality.
 */
public abstract class ASTNode extends CommonASTWithHiddenTokens implements
		IASTNode, IAdaptable, IndexedRegion {
	private static final long serialVersionUID = 1L;

	/**
	 * The position of the first char of formal representation in source, or -1
	 * if this hasn't been set
	 */
	private int startPosition = -1;

	/**
	 * The length in characters of the corresponding source code.
	 */
	private int length;

	/**
	 * Stays -1 for EOF and for nodes that never got a token; several methods take -1 to mean "no
	 * token of its own" and delegate to the first child.
	 */
	private int tokenStart = -1;

	private int tokenLength;

	private IASTNode parent = null;

	private IASTNode prevSibling = null;

	private String fileName = null;
	
	/**
	 * A non-null include token marks the node as coming from an included file, which makes
	 * getStartOffset return -1.
	 */
	private IASTToken includeToken = null;
	
	// for tokens inside a preprocessor block (start of preprocessor block)
	private IASTToken ppToken = null;

	private boolean ppInactive = false;


	/**
	 * Sorting for quick searches later
	 */
	static {
		// The keyword groups are sorted here because isSupportedInOutline and searchIntArray
		// binary-search them, and an unsorted array gives wrong answers.
		Arrays.sort(IASTKeywordGroups.VIRTUAL_NODES);
		Arrays.sort(IASTKeywordGroups.PUNCTUATION);
		Arrays.sort(IASTKeywordGroups.PREPROCESSOR_TOKENS);
		Arrays.sort(IASTKeywordGroups.FOLDING_BLOCK_TYPES);
		Arrays.sort(IASTKeywordGroups.OUTLINE_NODE_TYPES);
		Arrays.sort(IASTKeywordGroups.PHRASE_KEYWORDS);
		Arrays.sort(IASTKeywordGroups.FUNCTION_KEYWORDS);
		Arrays.sort(IASTKeywordGroups.SYSTEM_FUNCTION_CONSTANTS);
		Arrays.sort(IASTKeywordGroups.OPERATORS);
		Arrays.sort(IASTKeywordGroups.BINARY__OPERATORS);
		Arrays.sort(IASTKeywordGroups.SYSTEM_HANDLES);
		Arrays.sort(IASTKeywordGroups.EVENT_NAMES);
		Arrays.sort(IASTKeywordGroups.IDENTIFIER_DECLARATIONS);
		Arrays.sort(IASTKeywordGroups.STATEMENT_NODES);
		Arrays.sort(IASTKeywordGroups.BUILT_IN_SCALER_DATATYPES);
		Arrays.sort(IASTKeywordGroups.METHOD_MODIFIERS);
		// Build up a list of all the tokens that are NOT keywords
		System
				.arraycopy(IASTKeywordGroups.VIRTUAL_NODES, 0, IASTKeywordGroups.NON_KEYWORDS, 0,
						IASTKeywordGroups.VIRTUAL_NODES.length);
		// Each copy writes at the sum of the lengths copied before it, so the copies must stay in
		// this order and NON_KEYWORDS must hold exactly that total.
		System.arraycopy(IASTKeywordGroups.PUNCTUATION, 0, IASTKeywordGroups.NON_KEYWORDS,
				IASTKeywordGroups.VIRTUAL_NODES.length, IASTKeywordGroups.PUNCTUATION.length);
		System.arraycopy(IASTKeywordGroups.IDENTIFIERS, 0, IASTKeywordGroups.NON_KEYWORDS,
				IASTKeywordGroups.PUNCTUATION.length + IASTKeywordGroups.VIRTUAL_NODES.length,
				IASTKeywordGroups.IDENTIFIERS.length);
		System.arraycopy(IASTKeywordGroups.CONSTANTS_TOKENS, 0, IASTKeywordGroups.NON_KEYWORDS,
				IASTKeywordGroups.PUNCTUATION.length + IASTKeywordGroups.VIRTUAL_NODES.length
				+ IASTKeywordGroups.IDENTIFIERS.length, IASTKeywordGroups.CONSTANTS_TOKENS.length);
		System.arraycopy(IASTKeywordGroups.PREPROCESSOR_TOKENS, 0, IASTKeywordGroups.NON_KEYWORDS,
				IASTKeywordGroups.PUNCTUATION.length + IASTKeywordGroups.VIRTUAL_NODES.length
				+ IASTKeywordGroups.IDENTIFIERS.length + IASTKeywordGroups.CONSTANTS_TOKENS.length,
				IASTKeywordGroups.PREPROCESSOR_TOKENS.length);
		// Sorted last because the concatenated groups are only sorted within each group.
		Arrays.sort(IASTKeywordGroups.NON_KEYWORDS);

	}

	public IASTNode getContainingOutlineNode() {
		IASTNode cnode = this;
		while (cnode != null) {
			if (cnode.isSupportedInOutline()) {
				// "ON" blocks (trigger blocks, type 180) get paired in the outline with the app. object
				if (cnode.getType() == 180) {
					List trigs = ((TriggerBlock)cnode).getEventWidgetPairs();
					if (trigs.size() > 0) {
						return (IASTNode)trigs.get(0);
					}
				}
				return cnode;
			}
			cnode = cnode.getParent();
		}

		return null;
	}

	public boolean isSupportedInOutline() {
		// Check binary search of list of node types
		// if found return true unless scope is not compilation
		if (Arrays.binarySearch(IASTKeywordGroups.OUTLINE_NODE_TYPES, this.getType()) > -1) {
			// declaration nodes only count when scoped to the compilation unit
			if (!(this instanceof ISymbolDeclaration)) {
				return true;
			} else {
				IScope cScope = getContainingScope();
				if (cScope != null && cScope.getScopeOwner() instanceof ICompilationUnit) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isFoldingBlock() {
		if (searchIntArray(IASTKeywordGroups.FOLDING_BLOCK_TYPES, this.getType()) > -1) {
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.model.IASTNode#getIdentifier()
	 */
	public Identifier getIdentifier() {
		if (this instanceof Identifier) {
			return (Identifier) this;
		}

		// We may be inside a child
		IASTNode node = this.getParent();
		while (node != null) {
			if (node instanceof Identifier) {
				return (Identifier) node;
			} else {
				node = node.getParent();
			}
		}

		return null;

	}

	public IASTNode getFirstChild1() {
		return (IASTNode) super.getFirstChild();
	}

	public IASTNode getNextSibling1() {
		return (IASTNode) super.getNextSibling();
	}

	public void initialize(Token token) {
		super.initialize(token);
		// EOF tokens keep the default fields: tokenStart -1, no file name, no include or
		// preprocessor token.
		if (token.getType() == Token.EOF_TYPE) {
			return;
		}
		tokenStart = token.getColumn();
		fileName = token.getFilename();
		// The casts require every token the lexer produces to implement IASTToken.
		includeToken = ((IASTToken)token).getIncludeToken();
		ppToken = ((IASTToken)token).getPPToken();
		ppInactive = ((IASTToken)token).isPPInactive();

		String text = token.getText();
		tokenLength = text.length();

		// period and colon (types 40 and 39) are special tokens, we do not have anywhere near
		// the precision we would need to add the length onto the startPosition
		if (token.getType() == 40 || token.getType() == 39) {
			tokenLength = 1;
		}

		// Type 22 nodes get their range here, because setSourceRange skips them as children.
		if (token.getType() == 22) {
			this.startPosition = this.tokenStart;
			this.length = this.tokenLength;
		}

		
	}

	public IASTToken getIncludeToken() {
		// A node with a real token below it reports that token's include token instead of its own.
		IASTToken real = (IASTToken)getFirstChildRealToken();
		if (real != null && real != this) {
			return real.getIncludeToken();
		}
		return includeToken;
	} 


	public String getFileName() {
		if (this.getType() == 22) {
			return fileName;
		}
		if (this.includeToken!=null) {	// check state of this node 
			return this.includeToken.getFileName();
		}
		
		IASTToken real = (IASTToken)getFirstChildRealToken();
		if (real!=null && real != this) {
			return real.getFileName();
		}
		else return null;
	}

	/**
	 * 
	 * @return the start char of formal representation in source or -1
	 */
	public final int getStartPosition() {
		return startPosition;
	}

	/**
	 * 
	 * @return the length of formal representation in source code
	 */
	public final int getLength() {
		return length;
	}

	public void setLength(int value) {
		length = value;
	}

	/**
	 * @return length of the token from source code (not include)
	 */
	public int getTokenLength() {
		// Inside a preprocessor block the position comes from the block's token, not from this
		// node.
		if (ppToken != null) {
			return ppToken.getTokenLength();
		}		
		return tokenLength;
	}

	public int getTokenStart() {
		if (ppToken != null) {
			return ppToken.getTokenStart();
		}
		return tokenStart;
	}

	public void setTokenStart(int tokenStart) {
		this.tokenStart = tokenStart;
	}

	// Called on the root node to fill in sourceables
	public SourceRange setSourceRange() {
		// Skip padding for compileUnit
		if (this instanceof ICompilationUnit) {
			// Once the start is no longer -1, no child can overwrite it below.
			this.startPosition = 1;
		}
		
		// Leaf nodes and type-22 tokens take the token's own position
		if (this.getFirstChild1() == null || this.getType() == 22) {
			this.startPosition = tokenStart;
			this.length = tokenLength;
			
			if (isPPToken()) {
				startPosition = this.getPPToken().getColumn();
				length = this.getPPToken().getTokenLength();
				}
		}

		ASTNode prev = null;
		for (ASTNode child = (ASTNode) this.getFirstChild1(); child != null; child = (ASTNode) child
				.getNextSibling()) {
			// This pass also links parent and previous-sibling pointers, so those stay null until
			// it has run on the root.
			child.setParent((IASTNode)this);
			
			if (prev != null) {
				child.setPrevSibling((IASTNode)prev);
			}
			prev = child;

			// We don't need to look at these, they're leaf, we want the
			// parent nodes to set it up the chain
			if (child.getType() == 22) {
				continue;
			}

			SourceRange srchild = child.setSourceRange();

			// if the include token is different it's possible the
			// start position was set for the file of inclusion and we're
			// getting a call for an token in a different file, ignore
			IASTToken currentNodeIncludeToken = this.getIncludeToken();
			IASTToken childIncludeToken = child.getIncludeToken();
			// Children from another file are skipped so positions from different files are never
			// mixed.
			if (currentNodeIncludeToken == childIncludeToken) {
				// Update source range if necessary
				if (this.startPosition == -1) {
					this.startPosition = srchild.getStart();
					// Let's try a check against the local token as well, it
					// should not occur after it.
					if (this.tokenStart > 0) {
						// The start is pulled back to this node's own token when that token comes
						// first.
						if (this.startPosition > this.tokenStart) {
							this.startPosition = tokenStart;
						}
					}
				}
				if (srchild.getStart() > -1 && srchild.getLength() > 0) {
					// The length reaches the end of the latest counted child, e.g. start 10 and a
					// child at 25 with length 4 give 19.
					this.length = (srchild.getStart() - this.startPosition) + srchild.getLength();
					if (this.length<0) {
						String msg = "Node length is null for : " + this + "whose child is : " + child + ". Length = " + this.length;
						OECommonServicesPlugin.log(msg, 20040);
					}
				}
			}
		}
		return new SourceRange(this.startPosition, this.length);
	}

	public abstract void accept(ASTVisitor visitor);

	final void acceptChildren(ASTVisitor visitor, IASTNode node) {
		// Only the argument is null-checked; the loop always walks this node's own children.
		if (node == null)
			return;

		for (IASTNode n = this.getFirstChild1(); n != null; n = n
				.getNextSibling1()) {
			n.accept(visitor);
		}
	}

	
	/**
	 * Gets the parent of this node.
	 * 
	 * @return the parent node, or <code>null</code> if this is a root node
	 */
	public IASTNode getParent() {
		return parent;
	}

	public void setParent(IASTNode parentAST) {
		parent = parentAST;
	}

	public IScope getContainingScope() {
		return getContainingScope(IScope.VARIABLE_SCOPE.intValue());
	}

	public IScope getContainingScope(int scopeType) {
		IStatement stmt = getContainingStatement();
		if (stmt != null) {
			IScope result = stmt.getScope(scopeType);
			if (result == null) {
				result = stmt.getContainingScope(scopeType);
			}
			return result;
		}

		return null;
	}

	public void setStartPosition(int value) {
		this.startPosition = value;
	}

	public void addProblem(Problem p) {
		// no-op in this base class
	}

	public List getProblemList() {
		// The base class keeps no problems.
		return Collections.EMPTY_LIST;
	}

	public ICompilationUnit getCompilationUnit() {
		IASTNode ast = this;
		// The walk does not stop at a null parent, so the node must lie under a compilation unit.
		while (!(ast instanceof ICompilationUnit)) {
			ast = ast.getParent();
		}
		return (ICompilationUnit) ast;
	}

	public String toString() {
		if (this.getType() == 40) {
			return "EOS__DOT";
		}
		if (this.getType() == 39) {
			return "EOS__COLON";
		}
		
		String text = getText();
		
		String name = getName();
		if (name != null && text != null) {
			if (name.equalsIgnoreCase(text)) {
				return text;
			}

			return text + " : " + name;
		} else {
			// Also returned when only the name or only the text is null.
			return "EOF";
		}
	}

	public String getName() {
		// type 140 is the identifier node
		IASTNode idNode = getChildFirstLevel(140);
		if (idNode != null) {
			return ((Identifier) idNode).getName();
		}
		return getText();
	}

	// Returns the first direct child of the given type.
	public IASTNode getChildFirstLevel(int type) {
		for (IASTNode child = getFirstChild1(); child != null; child = child.getNextSibling1()) {
			if (child.getType() == type) {
				return child;
			}
		}
		return null;
	}


	public IASTNode getChild(int nodeType) {

		for (IASTNode node = getFirstChild1(); node != null; node = node.getNextSibling1()) {
			if (node.getType() == nodeType) {
				return node;
			}

			// Depth-first: each child is tested before its own descendants, and the first match
			// wins.
			IASTNode child = node.getChild(nodeType);
			if (child != null) {
				return child;
			}
		}
		return null;
	}


	public Object getAdapter(Class cls) {
		if (IPropertySource.class == cls) {
			// A new property source is created on every call.
			return new ASTNodePropertySource(this);
		}

		return null;
	}

	public boolean isTokenInMainFile() {
		IASTToken real = (IASTToken)this.getFirstChildRealToken();
		if (real==null) {
			if (this.includeToken==null && !isPPToken()) {
				return true;
			}
			return false;
		}
		if (real.getIncludeToken()==null && !isPPToken()) {
			return true;
		}
		else return false;
	}
	
	public IASTNode getPrevSibling() {
		return this.prevSibling;
	}

	public void setPrevSibling(IASTNode prevSibling) {
		this.prevSibling = prevSibling;
	}

	private int searchIntArray(int[] array, int target) {
		// low starts at -1 and high at length, so an empty array returns -1 without reading it.
		int low = -1;
		int high = array.length;
		while (high - low > 1) {
			// The unsigned shift keeps the midpoint non-negative even if low + high overflows.
			int guess = (low + high) >>> 1;
			if (array[guess] > target)
				high = guess;
			else
				low = guess;
		}
		// With duplicates the last equal index is returned, e.g. target 5 in {2, 5, 5, 9} gives 2.
		return ((low == -1) || (array[low] != target)) ? -1 : low;
	}

	public List<IASTNode> getChildren() {
		List<IASTNode> nodes = new ArrayList<IASTNode>();
		for (IASTNode child = this.getFirstChild1(); child != null; child = child
				.getNextSibling1()) {
			nodes.add(child);
		}

		return nodes;
	}

	public String toCode() {
		StringBuffer code = new StringBuffer();
		for (IASTNode child = getFirstChild1(); child != null; child = child.getNextSibling1()) {
			code.append(child.toCode());
			code.append(' ');
		}

		// Insert the text of this node as well (but not if there is no token)
		if (this.getTokenStart() > -1) {
			// The node's own text goes first, followed by its children separated by single spaces.
			code.insert(0, getText());
			code.append(' ');
		}

		return code.toString().trim();

	}

	public IStatement getContainingStatement() {
		for (IASTNode node = getParent(); node != null; node = node.getParent()) {
			if (node instanceof IStatement) {
				return (IStatement) node;
			}
		}
		return null;
	}

	public boolean isStatement() {
		return this instanceof IStatement;
	}


	public CommentGroup getAttachedComments() {
		CommentGroup ag = new CommentGroup(this);

		IASTNode real = this.getFirstChildRealToken();
		if (real != null) {
			IASTToken startToken = real.getHiddenPrevious();
			// type 41 is a comment token, whitespace (38) between comments is skipped
			while (startToken != null && (startToken.getType() == 41 || startToken.getType() == 38)) {
				if (startToken.getType() == 41) {
				Comment c = new Comment();
				c.initialize((ProgressHiddenStreamToken)startToken);
				c.setAttachedNode(this);
				ag.addComment(c);
				}
				startToken = startToken.getHiddenPrevious();
			}
		}
		return ag;
	}

	public IASTNode getFirstChildRealToken() {
		IASTNode realToken = null;

		IASTNode node = this;
		while (node != null) {
			// Only the first-child chain is followed; a token at column 0 does not count, and null
			// means none was found.
			if (node.getTokenStart() > 0) {
				realToken = node;
				break;
			}

			node = node.getFirstChild1();
		}
		return realToken;

	}


	public IASTNode getLastChildRealToken() {
		return getLastRealToken(this);
	}

	private IASTNode getLastRealToken(IASTNode node) {
		// return last child
		IASTNode currentNode = node;
		IASTNode nextSib = null;
		IASTNode firstChild = currentNode.getFirstChild1();
		// Moves to the last sibling at each level before descending, ending at the rightmost leaf,
		// or at the node itself when it has no children.
		while ((nextSib != null) || (firstChild != null)) {
			if (nextSib != null) {
				currentNode = nextSib;
			} else
				currentNode = firstChild;
			nextSib = currentNode.getNextSibling1();
			firstChild = currentNode.getFirstChild1();
		}
		return currentNode;
	}

	
	public IASTToken getHiddenNext() {
		IASTToken firstChild = this.getFirstChild1();
		// A node without a token of its own uses the hidden tokens of its first child.
		if (this.tokenStart == -1 && firstChild != null) {
			return firstChild.getHiddenNext();
		}
		return (ProgressHiddenStreamToken) getHiddenAfter();
	}

	public IASTToken getHiddenPrevious() {
		IASTToken firstChild = this.getFirstChild1();
		if (this.tokenStart == -1 && firstChild != null) {
			return firstChild.getHiddenPrevious();
		}
		return (ProgressHiddenStreamToken) getHiddenBefore();
	}

	public void setFirstChild(IASTNode c) {
		super.setFirstChild((AST) c);
	}

	public void setNextSibling1(IASTNode n) {
		super.setNextSibling((AST) n);
	}

	public int compareTo(Object o) {

		String name = this.getName();

		// A node without a name sorts before everything; anything that is neither a node nor a
		// String compares as greater.
		if (name == null) {
			return -1;
		}
		String objname = null;
		if (o instanceof IASTNode) {
			IASTNode node = (IASTNode) o;
			objname = node.getName();
		}
		if (o instanceof String) {
			objname = (String) o;
		}
		
		if (objname == null) {
			return 1;
		}

		return name.compareToIgnoreCase(objname);

	}

	public boolean contains(int testPosition) {
		// Both bounds are exclusive and mix two measures: with start 10 and length 5 the end
		// offset is 14, so only 11 to 13 are contained.
		if (testPosition > this.getStartPosition()
				&& testPosition < this.getEndOffset()) {
			return true;
		} else
			return false;
	}

	public int getEndOffset() {
		return this.getStartOffset() + this.getLength();
	}

	public int getStartOffset() {
		if (this.getIncludeToken() != null) {
			return -1;
		}
		// Nodes from an included file report -1, so their end offset becomes length minus one.
		return this.getStartPosition() - 1;
	}

	public IASTToken getPPToken() {
		IASTToken real = (IASTToken)getFirstChildRealToken();
		// As with the include token, a real token below takes precedence over this node's field.
		if (real != null && real != this) {
			return real.getPPToken();
		}
		return ppToken;
	}

	
	public boolean isPPToken() {
		IASTToken real = (IASTToken)getFirstChildRealToken();
		if (real != null && real != this) {
			if (real.getPPToken() != null) {
				return true;
			}
			return false;
		}
		if (ppToken != null) {
			return true;
		}
		return false;
	}
	
	public boolean isPPInactive() {
		IASTToken real = (IASTToken)getFirstChildRealToken();
		if (real != null && real != this) {
			return real.isPPInactive();
		}
		return ppInactive;
	}
	
	/**
	 * this should be set to true when the node is accepted by the preprocessor but should be 
	 * viewed as inactive for Outline or similar.
	 * @param active
	 */
	public void setPPInactive(boolean active) {
		this.ppInactive = active;
	}
}
