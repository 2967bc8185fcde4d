package com.daltelin.core.pp;

import antlr.Token;

import com.daltelin.pdt.core.ast.model.IASTToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Preprocessor tokens which includes include files belongs to different scopes (file names).
 * This class is used to find the appropriate PREPROC token given the offset and include file.
 * 
 */
public class IncludeScopes {
	/**
	 * The main file's scope has no include token; getScope(null) returns it, and it is never put
	 * in scopeMap or nameMap.
	 */
	private final Scope mainScope = new Scope(null);
	private final Map<IASTToken, Scope> scopeMap = new HashMap<IASTToken, Scope>();
	/**
	 * Keyed by normalized file name; when the same file is included by several include tokens, the
	 * scope created last replaces the earlier ones here.
	 */
	private final Map<String, Scope> nameMap = new HashMap<String, Scope>();
	
	/**
	 * Constructs the include scopes using the regular token list. A regular token
	 * list has <tt>IASTToken</tt> items which have references to their include tokens.
	 * @param tokens regular token list.
	 */
	public IncludeScopes(List<Token> tokens) {
		init(tokens);
	}
	
	/**
	 * The list is walked once, and a scope boundary is any change of include token between
	 * neighbouring tokens. Returning to a file already seen (main, A, B, A) creates no new scope;
	 * it only moves the end tokens.
	 */
	private void init(List<Token> tokens) {
		IASTToken lastInclude = null;
		IASTToken lastTok = null;
		IASTToken includeRef;
		IASTToken tok;
		for (int i = 0; i < tokens.size(); i++) {
			tok = (IASTToken) tokens.get(i);
			includeRef = tok.getIncludeToken();
			
			if (lastInclude != includeRef) {
				end(lastInclude, lastTok);
				start(includeRef, tok);			
			}

			lastInclude = includeRef;
			lastTok = tok;
		}
	} 
	
	/**
	 * Parents are started first with the same token, so the parent scope already exists when the
	 * INCLUDE placeholder is added to it below.
	 */
	protected void start(IASTToken include, IASTToken tok) {
		if (include == null || scopeMap.containsKey(include)) {
			return;
		}
		
		IASTToken parent = include.getIncludeToken();
		while(parent != null && !scopeMap.containsKey(parent)) {
			//Start parents with same token
			start(parent, tok);
			parent = parent.getIncludeToken();
		}
		
		Scope scope = new Scope(include);
		scope.start = tok;
		scope.end = tok;
		scopeMap.put(include, scope);
		nameMap.put(PPUtil.normalize(include.getFileName()), scope);
		
		Scope parentScope = getScope(include.getIncludeToken());
		if (parentScope != null) {
			// The placeholder is ordered by the include token's column, the same value
			// findDefinitions passes to the parent, so the parent contributes only tokens up to
			// where this file was included.
			PPToken tempTok = new PPToken();
			tempTok.type = PPType.INCLUDE;
			tempTok.includeToken = include;
			tempTok.startOffset = include.getColumn();
			parentScope.add(tempTok);			
		}
	}
	
	/**
	 * Every enclosing scope gets the same end token, since each outer file extends at least as far
	 * as its nested one.
	 */
	protected void end(IASTToken include, IASTToken tok) {
		if (include == null) {
			return;
		}
		
		Scope scope = scopeMap.get(include);
		if (scope != null) {
			scope.end = tok;			
		}

		IASTToken parent = include.getIncludeToken();
		while(parent != null) {
			//End parents with same token
			end(parent, tok);
			parent = parent.getIncludeToken();
		}		
	}
	
	/**
	 * Gets the scope of the given include ASTToken.
	 * 
	 * @param include ASTToken. <tt>null</tt> for the main file.
	 * @return scope of the given ASTToken, <tt>null</tt> if there is none.
	 */
	public Scope getScope(IASTToken include) {
		if (include == null) {
			return mainScope;
		}
		
		return scopeMap.get(include);
	}
	
	/**
	 * Gets the scope using the main include's file name.
	 * 
	 * @param includeFileName name of the include file, <tt>null</tt> for the main file.
	 * @return scope of the given ASTToken.
	 */
	public Scope getScope(String includeFileName) {
		if (includeFileName == null) {
			return mainScope;
		}
		
		return nameMap.get(PPUtil.normalize(includeFileName));
	}
	
	/**
	 * Gets the active definitions when the given ASTToken file scope is used (opened) at the given offset.
	 * 
	 * @param offset offset in the the ASTToken
	 * @param include ASTToken. <tt>null</tt> for the main file.
	 * @return active definitions at the given offset
	 */
	public List<PPToken> getActiveDefinitions(int offset, IASTToken include) {
		return getActiveDefinitions(offset, include, null);
	}

	/**
	 * Gets the active definitions when the given ASTToken file scope is used (opened) at the given offset.
	 * 
	 * @param offset offset in the the ASTToken
	 * @param include ASTToken. <tt>null</tt> for the main file.
	 * @param name interested define name. (it's case insensitive)
	 * @return active definitions at the given offset
	 */
	public List<PPToken> getActiveDefinitions(int offset, IASTToken include, String name) {
		DefineCollector collector = new DefineCollector(name);
		Scope scope = getScope(include);
		if (scope != null) {
			scope.findDefinitions(offset, collector);
		}
		collector.postProcess();
		return collector.result;
	}
	
	/**
	 * Finds a specific definition when the given ASTToken file scope is used (opened) at the given offset.
	 * @param offset offset in the the ASTToken
	 * @param include ASTToken. <tt>null</tt> for the main file.
	 * @param name interested definition name
	 * @return PPToken which is the latest definition of the given name. <tt>null</tt> when the definition
	 * is not found when the given ASTToken file scope is used (opened) at the given offset.
	 */
	public PPToken findToken(int offset, IASTToken include, String name) {
		List<PPToken> tokens = getActiveDefinitions(offset, include, name);
		if (!tokens.isEmpty()) {
			// After filtering by name and postProcess, the list holds at most one token.
			return tokens.get(tokens.size() - 1);
		}
		return null;
	}
	
	public class Scope {
		final IASTToken includeRef;
		List<PPToken> tokens = new ArrayList<PPToken>();
		IASTToken start;
		IASTToken end;
		
		public Scope(IASTToken includeRef) {
			this.includeRef = includeRef;
		}
		
		/**
		 * Keeps tokens sorted by startOffset; a token with an offset equal to existing ones goes
		 * after them, and scanning from the end makes in-order appends cheap.
		 */
		public void add(PPToken token) {
			PPToken temp;
			for (int i = tokens.size() - 1; i > -1; i--) {
				temp = tokens.get(i);
				if (token.startOffset >= temp.startOffset) {
					tokens.add(i + 1, token);
					return;
				}
			}
			
			tokens.add(0, token);
		}
		
		public Scope getParent() {
			if (includeRef == null) {
				return null;
			}
			else {
				IASTToken parent = includeRef.getIncludeToken();
				return IncludeScopes.this.getScope(parent);
			}
		}
		
		/**
		 * Parent definitions are collected first, up to the include column, so outer definitions
		 * come before local ones and postProcess keeps the local ones.
		 */
		public void findDefinitions(final int offset, DefineCollector collector) {
			Scope parent = getParent();
			if (parent != null && includeRef != null) {
				parent.findDefinitions(includeRef.getColumn(), collector);
			}
			
			for (PPToken child : tokens) {
				// Parameters apply to the whole file, so they are collected regardless of offset.
				if (child.startOffset <= offset || child.getType() == PPType.NAMED_PARAM || child.getType() == PPType.NUMBERED_PARAM) {
					collector.add(child);					
				}

			}
		}
	}
	
	private class DefineCollector {
		List<PPToken> result = new ArrayList<PPToken>();
		String name;
		
		public DefineCollector(String name) {
			this.name = name;
		}
		
		public void add(PPToken token) {
			// INCLUDE placeholders skip the name filter because they expand into the included
			// file's tokens, which are filtered one by one.
			if (token.type == PPType.INCLUDE) {
				addInclude(token);
			}
			else {
				if (filter(token)) {
					switch (token.type) {
					case GLOBAL_DEFINE:
					case SCOPED_DEFINE:
					case NUMBERED_PARAM:
					case NAMED_PARAM:
						result.add(token);
						break;
					case GLOBAL_UNDEF:
						undefineGlobal(token);
						break;
					case SCOPED_UNDEF:
						undefineScoped(token);
						break;
					default:
						break;			
					}			
				}
			}
		}
		
		/**
		 * Post-processes the result to remove duplicates 
		 * (or remove the previous definition). For example,
		 * there may be more than one definition when the main
		 * file creates a definition before the include file
		 * creates the same definition or vice versa.
		 */
		public void postProcess() {
			
			if (result.isEmpty()) {
				return;
			}
			
			List<PPToken> temp = new ArrayList<PPToken>();
			HashSet<String> names = new HashSet<String>();
			PPToken tok;
			String tokName;
			// Walking backwards keeps the last token per name, compared in lower case, in the
			// original order. Example: [X, Y, x] becomes [Y, x].
			for (int i = result.size() - 1; i > -1; i--) {
				tok = result.get(i);
				tokName = tok.getName().toLowerCase();
				if (!names.contains(tokName)) {
					temp.add(0, tok);
					names.add(tokName);
				}
			}
			result = temp;
		}
		
		private boolean filter(PPToken token) {
			if (name == null) {
				return true;
			}
			else {
				return name.equalsIgnoreCase(token.getName());
			}
		}
				
		/**
		 * The whole included scope is taken, with no offset limit; only global defines, global
		 * undefs and nested includes are visible outside that file.
		 */
		private void addInclude(PPToken token) {
			Scope scope = IncludeScopes.this.getScope(token.includeToken);
			if (scope != null) {
				Iterator<PPToken> iterator = scope.tokens.iterator();
				while (iterator.hasNext()) {
					PPToken child = iterator.next();
					switch (child.type) {
					case GLOBAL_DEFINE:
					case GLOBAL_UNDEF:
					case INCLUDE:
						add(child);
						break;
					default:
						break;
					}
				}
			}
		}
		
		/**
		 * Removes only the most recent global define of that name. E.g. X defined in main and
		 * again in an include, then one undef: main's X stays active. Scoped defines are
		 * untouched.
		 */
		private void undefineGlobal(PPToken token) {
			PPToken tok;
			String tokName;
			for (int i = result.size() - 1; i > -1; i--) {
				tok = result.get(i);
				if (tok.getType() == PPType.GLOBAL_DEFINE) {
					tokName = tok.getName();
					if (tokName.equalsIgnoreCase(token.getName())) {
						result.remove(i);
						return;
					}					
				}
			}
		}

		/**
		 * Same rule for scoped defines; global defines of the same name stay.
		 */
		private void undefineScoped(PPToken token) {
			PPToken tok;
			String tokName;
			for (int i = result.size() - 1; i > -1; i--) {
				tok = result.get(i);
				if (tok.getType() == PPType.SCOPED_DEFINE) {
					tokName = tok.getName();
					if (tokName.equalsIgnoreCase(token.getName())) {
						result.remove(i);
						return;
					}					
				}
			}
		}
	}
}
