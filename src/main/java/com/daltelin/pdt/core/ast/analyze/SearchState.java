/*
 * Walks an array of input words against grammar nodes and collects completion proposals at the
 * point where the input runs out. A caller drives match() once per node. Each matching node
 * consumes one word, and the node reached when offset equals input.length becomes a keyword or
 * category proposal. mark() and rewind() save and restore offset together with the collected table
 * names and data contexts, keyed by offset, so alternatives can be tried from the same point.
 * incrementDepth, decrementDepth and allowDescent keep a rule stack that stops a non-expandable
 * rule from being entered while it is already open.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class SearchState {

	/**
	 * Values for ctx. getAnnotatedRule uses them to remap the name and exp1 rules to more specific
	 * categories.
	 */
	public static final int CTX_DEFAULT              = 0;           // every expression will be taken
	public static final int CTX_NEW_NAME             = 1;           // only new id names
	public static final int CTX_WIDGET               = 2;           // only widget names        
	public static final int CTX_HANDLE               = 3;           // only handle names        
	
	
	/**
	 * Open grammar blocks, bottom = outermost. Their annotations supply data-context constraints
	 * to addCategoryProposal and collectSourceAnnot. This class never pushes or pops them.
	 */
	public          Stack<Block>     blocks   	 = new Stack<Block>();
	public          int              ctx         = CTX_DEFAULT;

	
	/**
	 * Index of the next input word. input.length marks the completion point, and input.length + 1
	 * means the path has finished or failed.
	 */
	private int                                  offset      = 0;
	private SearchWord[]                         input       = null;
	private Stack<String>                        ruleStack   = new Stack<String>();
	private int                                  depth       = 0;
	private SearchResult                         result      = new SearchResult();
	private String                               prefix      = "";
	private Stack<String>                        tableNames  = new Stack<String>();
	/**
	 * Snapshots of tableNames keyed by offset, written by the constructors and mark() and read by
	 * rewind(). A second mark at the same offset replaces the earlier snapshot, and ctxMap works
	 * the same way for ctxStack.
	 */
	private HashMap<Integer, Stack<String>>      tableMap    = new HashMap<Integer, Stack<String>>();
	
	private Stack<DataContext>                   ctxStack    = new Stack<DataContext>();
	private HashMap<Integer, Stack<DataContext>> ctxMap      = new HashMap<Integer, Stack<DataContext>>();
	
	private boolean                              isClass     = false;
	

	/**
	 * This state will be passed as an argument to a search with the
	 * desired input.  Once the search completes all proposals will be
	 * available.
	 * 
	 * @param data
	 */
	public SearchState(SearchWord[] data) {
		this.input  = data;
		// Registers the initial stacks under offset 0 so a rewind(0) finds them.
		tableMap.put(offset, tableNames);
		ctxMap.put(offset, ctxStack);
	}

	/**
	 * This state will be passed as an argument to a search with the
	 * desired input and prefix.  Once the search completes all proposals will be
	 * available.
	 * 
	 * @param arg
	 */
	public SearchState(SearchArg arg) {
		this.input  = arg.getWords();
		prefix = arg.getPrefix();
		tableMap.put(offset, tableNames);
		ctxMap.put(offset, ctxStack);
	}

	
	public void setClassFile(boolean isClass) {
		this.isClass = isClass;
	}

	private void addProposal(BaseNode node) {
		
		String value = node.dbgval;
		if(node.ignored || SpecialRules.canIgnoreTerminal(value)) {
			// Some terminals are never proposed
			return;
		}

		// Keywords are proposed by their literal text.  Other rules are
		// mapped through getAnnotatedRule, which depends on the current
		// search context, and proposed as a category.
		String literalValue = convertToLiteral(value);
		
		// If the value is empty LETTER, ANY_EXP etc..
		if (literalValue != null && literalValue.length() > 0) {
			
			// A literal proposes its own text plus each compound key, and addKeyword filters all
			// of them by prefix.
			if(node.type == BaseNode.TYPE_LITERAL) {
				Literal lit = (Literal)node;
				addKeyword(literalValue);
				for(String key:lit.compoundKeys) {
					addKeyword(key);
				}
			} else {	
				// Example: with ctx == CTX_WIDGET the rule exp1 becomes $AN_WIDGET, which
				// addCategoryProposal turns into an EXPRESSION proposal.
				literalValue = getAnnotatedRule(literalValue);
				addCategoryProposal(literalValue);				
			}
		}
	}

	/**
	 * Maps a rule name to a proposal kind. Names not listed, including value and qstring, leave
	 * prop null and add nothing. A kept proposal carries the sources and consumers from every open
	 * block's annotations, the collected table names, and the source contexts on ctxStack.
	 */
	private void addCategoryProposal(String proposal)
	{
		ProposalCategory prop = null;
		if("$AN_HANDLE".equals(proposal) || 
		   "$AN_WIDGET".equals(proposal) || 
		   "$AN_USE_INDEX".equals(proposal) || 
		   "$AN_DATABASE".equals(proposal) || 
		   "$AN_FRAME".equals(proposal) || 
		   "$AN_WIDGETPOOL".equals(proposal) || 
		   "$AN_BROWSE".equals(proposal) || 
		   "$AN_QUERY".equals(proposal) || 
		   "$AN_BREAKBY".equals(proposal)) {
		    
			prop = new ProposalCategory(ProposalKind.EXPRESSION);
		} else if("IDENT".equals(proposal)) {
			prop = new ProposalCategory(ProposalKind.SYMBOL_NAME);
		} else if("pname1".equals(proposal)) {
			prop = new ProposalCategory(ProposalKind.PROGRAM_NAME);
		} else if("schemaref".equals(proposal)) {
			prop = new ProposalCategory(ProposalKind.SCHEMA);
		} else if("$AN_NEWNAME".equals(proposal)) {
			// Introducing new names
			prop = new ProposalCategory(ProposalKind.NEW_NAME);
		} else if("constant".equals(proposal)) {
			prop = new ProposalCategory(ProposalKind.CONSTANT);
		} else if("clsname".equals(proposal)){
			prop = new ProposalCategory(ProposalKind.DATA_TYPE);
		} else if("exp1".equals(proposal)){
			prop = new ProposalCategory(ProposalKind.EXPRESSION);
		} else if("name".equals(proposal)){
			prop = new ProposalCategory(ProposalKind.SYMBOL_NAME);
		} else if("IDENT".equals(proposal)){
			prop = new ProposalCategory(ProposalKind.SYMBOL_NAME);
		} else if("filp".equals(proposal)) {
			prop = new ProposalCategory(ProposalKind.FILE_PATH);
		} else if("value".equals(proposal) || "qstring".equals(proposal)){
			// These are not proposed.
		} else if("filn".equals(proposal)){
			prop = new ProposalCategory(ProposalKind.SCHEMA);
		} else if("token".equals(proposal)){
			prop = new ProposalCategory(ProposalKind.EXPRESSION);
		}
		if(prop != null) {
			// Each annotation property goes through getDC, and its source flag decides which list
			// it joins. Properties that yield no context are skipped.
			ArrayList<DataContext> sourceConstraints   = new ArrayList<DataContext>();
			ArrayList<DataContext> consumerConstraints = new ArrayList<DataContext>();
			for (Block block : blocks) {
				GrammarAnnotation annot = block.annotation;
				if(annot == null) {
					continue;
				}
				for(GrammarAnnotation.AnnotationProperty annotProp : annot.properties) {
					String propName = annotProp.getPropertyName();
					DataContext constraint = getDC(propName);
					if(constraint != null) {
						if(constraint.source) {
							sourceConstraints.add(constraint);
						} else {
							consumerConstraints.add(constraint);
						}
					}
				}
			}
		
			// Tables collected on this path are offered as one extra DC_TABLE source holding every
			// name in push order.
			if(!tableNames.isEmpty()) {
			
				DataContext srcTabCtx = new DataContext(IDataContextTypes.DC_TABLE);
				srcTabCtx.setValues(tableNames.toArray(new String[tableNames.size()]));
				sourceConstraints.add(srcTabCtx);
			}
			
			
			// Only source contexts are taken from ctxStack. Consumer contexts pushed there during
			// matching are not added to the proposal.
			for(DataContext ctx:ctxStack) {
				if(ctx.source) {
					sourceConstraints.add(ctx);
				}
			}
			
			
			DataConstraintPair constraints = new DataConstraintPair();
			constraints.sources   = sourceConstraints.toArray(new DataContext[sourceConstraints.size()]);
			constraints.consumers = consumerConstraints.toArray(new DataContext[consumerConstraints.size()]);
			prop.addConstraint(constraints);
			result.addProposal(prop);

		}
	}
	
	/**
	 * Rewrites only name and exp1, or just name under CTX_NEW_NAME. Any other rule, and every rule
	 * under CTX_DEFAULT, is returned unchanged.
	 */
	private String getAnnotatedRule(String rule) {
		
		if(ctx == CTX_NEW_NAME) {
			if("name".equals(rule)) {
				return "$AN_NEWNAME";
			}			
		} else if(ctx == CTX_WIDGET) {
			if("name".equals(rule)) {
				return "$AN_WIDGET";
			}
			if("exp1".equals(rule)) {
				return "$AN_WIDGET";
			}
		} else if(ctx == CTX_HANDLE) {
			if("name".equals(rule)) {
				return "$AN_HANDLE";
			}
			if("exp1".equals(rule)) {
				return "$AN_HANDLE";
			}
		}		
		return rule;
	}

	

	/**
	 * easyname maps straight to name. Other tokens go through both SpecialRules translations, and
	 * the double underscores in the result become hyphens, so X__Y ends as X-Y.
	 */
	private String convertToLiteral(String tokenType) {
		
		if("easyname".equals(tokenType)) {
			return "name";
		}
		String actualValue = SpecialRules.translateToKnownRule(tokenType);
		actualValue = SpecialRules.translateToText(actualValue);
		return actualValue.replaceAll("__", "-");
	}
	


	public SearchResult getProposals() {
		return result;
	}

	/**
	 * This method will be called recursively; after all matches
	 * complete the results will be available
	 * as a call to #getProposals()
	 */
	public boolean match(BaseNode node) {

		String value = node.dbgval;
		// With words left, a matching node consumes one word and a mismatch ends the path. Exactly
		// at input.length the node becomes a proposal. Past the end nothing happens.
		if (hasNext()) {
			SearchWord nextInputs = next();
			if(SpecialRules.isMatchingRules(value, nextInputs)) {
				// offset advances before collectSourceAnnot, which reads the matched word as
				// input[offset-1].
				offset++;
				collectSourceAnnot(value);
				return true;
			}
			// We couldn't match and there's no hope we'll match later even
			// though we have a few words left.
			offset = input.length + 1;
			return false;
		}

		if(offset == input.length) {
			addProposal(node);
			// Stepping past the end gives one proposal per path. Only a rewind to an earlier
			// offset can produce another.
			offset++;
			return false;
		}
		
		return false;
	}


	public boolean hasNext() {
		if (offset < input.length)
			return true;
		return false;
	}
	
	public boolean canContinueSearch() {
		// Also true at offset == input.length, the proposal point, so the walk continues there to
		// reach a node to propose.
		if (offset <= input.length)
			return true;
		return false;
	}


	public SearchWord next() {
		if (hasNext())
			return input[offset];
		return null;
	}

	/**
	 * Saves the current stacks under offset and continues with copies, so pushes made while trying
	 * an alternative leave the snapshot unchanged. The returned offset is the argument for rewind.
	 */
	public int mark() {

		// With an incrementing offset we'll collect sources for this statement.  Later
		// when a proposal accepts consumers for that same statement we'll know what to
		// match on:
		Stack<String> temp	  = new Stack<String>();
		temp.addAll(tableNames);
		tableMap.put(Integer.valueOf(offset), tableNames);
		tableNames = temp;

		Stack<DataContext> ctxTemp	  = new Stack<DataContext>();
		ctxTemp.addAll(ctxStack);
		ctxMap.put(Integer.valueOf(offset), ctxStack);
		ctxStack = ctxTemp;
		return offset;
	}

	/**
	 * Set 'offset' back to a previous state.
	 * 
	 * @param pos
	 *            the state you want to go back in time to.
	 */
	public void rewind(int pos) {

		// Restores the stacks saved for pos, or empty ones when none were saved. It again works on
		// copies, so a later rewind to the same pos sees the same snapshot.
		offset = pos;
		tableNames = tableMap.get(Integer.valueOf(offset));
		if(tableNames == null) {
			tableNames = new Stack<String>();
		}
		Stack<String> namesCopy = new Stack<String>();
		namesCopy.addAll(tableNames);
		tableNames = namesCopy;
		ctxStack = ctxMap.get(Integer.valueOf(offset));
		if(ctxStack == null) {
			ctxStack = new Stack<DataContext>();
		}
		Stack<DataContext> ctxCopy = new Stack<DataContext>();
		ctxCopy.addAll(ctxStack);
		ctxStack = ctxCopy;
	}

	public boolean allowDescent(String rule) {
		// If the rule is fundamental, we don't care if we've hit it
		// in a recursive fashion before.
		if(SpecialRules.expandableRule(rule)) {
			return true;
		}
		
		
		// Any occurrence of the rule already on ruleStack blocks descent. For example, entering
		// exp1 while an outer exp1 is open returns false.
		int recursionCount = 0;
		Iterator<String> it = ruleStack.iterator();
		while (it.hasNext()) {
			String val = it.next();
			if (val.equals(rule)) {
				recursionCount++;
			}
		}
		
		if(recursionCount > 0) {
			return false;
		}

		return true;
	}

	public void incrementDepth(String rule) {
		// Must be paired with decrementDepth, whose pop ignores its argument and removes whatever
		// is on top.
		ruleStack.push(rule);
		depth++;
	}

	public void decrementDepth(String rule) {
		ruleStack.pop();
		depth--;
	}


	private void addKeyword(String key) {
		// Example: with prefix DEF, a key DEF__VAR becomes DEF-VAR and passes, while DISPLAY is
		// dropped.
		key = key.replaceAll("__", "-");

		if(!key.startsWith(prefix)) {
			return;
		}		
		if(key.length() < prefix.length()) {
			return;
		}
		result.addKeyword(key);
	}
	
	
	private boolean isUpper(String str){
		if(str == null || str.length() == 0){
			return false;
		}
		
		return Character.isUpperCase(str.charAt(0));
	}
	

	
	/**
	 * Builds a new DataContext for a known annotation property, or returns null for unknown names
	 * and src_break_field. src_ properties are sources, and the _stat variants and src_self_field
	 * set statement scope.
	 */
	private DataContext getDC(String propName) {
		DataContext ctx = null;
		
		if("use_selfclass".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_SELF_CLASS);                          
		} else if("use_progname".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_PROGRAM_NAME);                        
		} else if("use_widget".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_WIDGET);                         
		} else if("use_widgetpool".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_WIDGETPOOL);                    
		} else if("use_event".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_EVENT);                      
		} else if("use_error".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_ERROR);                          
		} else if("use_field".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_FIELD);                          
		} else if("use_field_stat".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_FIELD);
			ctx.setStatementScope(true);
		} else if("use_field_stat_only".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_FIELD_ONLY);
			ctx.setStatementScope(true);
		} else if("use_table".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_TABLE);                          
		} else if("use_self_field".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_SELF_FIELD);                 
		} else if("src_table".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_TABLE);                          
			// These values can be replaced: when collectSourceAnnot gets a source it sets the
			// matched word's actual values in their place.
			ctx.setValues(tableNames.toArray(new String[0]));
			ctx.source  = true;
		} else if("src_phrase_index".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_TABLE_FORINDEX);                            
			ctx.source  = true;
		} else if("src_break_field".equals(propName)){
			// No context for this property
		} else if("use_index_stat".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_TABLE_FORINDEX);
			ctx.setStatementScope(true);
		} else if("use_query".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_QUERY);
			ctx.setStatementScope(false);
		} else if("src_self_field".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_SELF_FIELD);                 
			ctx.setStatementScope(true);
			ctx.source  = true;
		} else if("use_break_field".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_BREAKBY_FIELD);                    
		} else if("use_delegate_class".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_DELEGATE_CLASS);                       
		} else if("list_events".equals(propName)){
			ctx = new DataContext(IDataContextTypes.DC_LIST_EVENT);              
		}
		return ctx;
	}
	
	
	private void collectSourceAnnot(String value) {
		
		// Runs after each matched word. Every annotated open block, bottom up, pushes its contexts
		// onto ctxStack, so the same block pushes again on each later match.
		for (Block lastBlock:blocks.toArray(new Block[blocks.size()])) {
		
			GrammarAnnotation annot = lastBlock.annotation;
			
			if(annot == null) {
				continue;
			}
			for(GrammarAnnotation.AnnotationProperty propName : annot.properties) {
				DataContext ctx = getDC(propName.getPropertyName());
				if(ctx != null) {
					if(ctx.source) {
						// Assign the current values
						ctx.setValues(input[offset-1].getActualValues().toArray(new String[0]));
					}
					ctxStack.push(ctx);
				}
			}
		}
		// A matched filn under a top block marked src_table or src_phrase_index adds each actual
		// value of the word to tableNames, which addCategoryProposal later offers as table
		// sources.
		if("filn".equals(value)) {
			if(!blocks.empty()) {
				Block lastBlock = blocks.peek();
				GrammarAnnotation annot = lastBlock.annotation;
				if(annot != null) {
					if(annot.hasProperty("src_table")) {
						for(String val:input[offset-1].getActualValues()) {
							tableNames.push(val);
						}
					} else if(annot.hasProperty("src_phrase_index")) {
						for(String val:input[offset-1].getActualValues()) {
							tableNames.push(val);
						}
					}
				}
			}
		}
	}
	
}
