/*
 * Models a callable declaration in the AST. It reads the return type, parameters, local variables
 * and modifiers from its child nodes, then formats them into a signature and a display string.
 * Parameters and variables are built lazily after the compilation unit computes bindings, and are
 * then cached. Block and scope calls are forwarded to an owned BlockStatement, so every scope
 * lookup made here goes through that delegate. The prototype checks inspect particular first-level
 * children and the sibling that follows them.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class CallableDeclaration extends AbstractDeclarationStatement implements IBlockStatement
{
	private static final long serialVersionUID = 1L;
    /**
     * Stays -1 until setMethodType is called.
     */
    private int fMethodType = -1;
    private String fReturnType;
    /**
     * Null until first requested; volatile so that a list cached by one thread is visible to
     * others.
     */
    private volatile List parameters;
    private volatile List variables;
    
    private BlockStatement blockDelegate;

    public CallableDeclaration() {
        // The delegate is bound to this node, so statement and scope calls made through it refer
        // to this declaration.
        blockDelegate = new BlockStatement();
        blockDelegate.setNode(this);
    }

	/**
     * Returns the name of the return type, cached after the first lookup.
     * 
     * @return the returnType or null if not available.
     */
	public String getReturnType() {
		// Only a non-null name is cached, so a missing return type node is looked up again on
		// every call.
		if (fReturnType == null) {
			TypeName tName = getReturnTypeNode();
			if (tName != null) {
				fReturnType = tName.getName();
			}
		}
		return fReturnType;
    }
	
	public TypeName getReturnTypeNode() {
		return (TypeName) getChildFirstLevel(186);
    }

	public List<VariableDeclarationStatement> getVariables() {
		if (variables == null) {
			List newVariables = Collections.emptyList();
			// Bindings are computed before the scope is read. The result is then cached, so later
			// binding changes are not picked up by this getter.
			getCompilationUnit().computeBindings();
			newVariables = Arrays.asList(getScope(IScope.VARIABLE_SCOPE.intValue())
					.getScopedElements(new int[] {509}));
			variables = newVariables;
		}
		// Callers get a read-only view of the cached list.
		return Collections.unmodifiableList(variables);
	}
	
	
	public List<IParameter> getParameters() {
		if (parameters == null) {
			List newParameters = new ArrayList(2);
			getCompilationUnit().computeBindings();
			
			// Procedure parameters come from the variable scope and are sorted with
			// ParameterComparator. Other callables collect the IParameter children of child node
			// 94 in sibling order.
			if (this instanceof ProcedureDeclaration) {
				newParameters = Arrays.asList(getScope(IScope.VARIABLE_SCOPE.intValue())
						.getScopedElements(new int[] {330}));
				Collections.sort(newParameters, new ParameterComparator());
			} else {
				IASTNode argList = getChild(94);
				if (argList != null) {
					for (IASTNode arg = argList.getFirstChild1(); arg != null; arg = arg.getNextSibling1()) {
						if (arg instanceof IParameter) {
							newParameters.add((IParameter)arg);
						}
					}	
				}
			}
			parameters = newParameters;
		}
		return Collections.unmodifiableList(parameters);
    }
	
	/**
	 * Builds a comma-separated list in which each parameter gives its mode keyword, then ':' and
	 * the type name if a type is present, then an extent suffix. Type names keep their case only
	 * for type kind 356 and are lowercased otherwise.
	 */
	public String getArguments() {
		List<IParameter> parameters = getParameters();
		StringBuilder sb = new StringBuilder();
		for (IParameter parameter : parameters) {
			TypeName tn = parameter.getDataType();
			int mode = parameter.getMode();
			sb.append(Keywords.getKeyword(mode));
			if (tn != null) {
				sb.append(':');
				if (tn.getTypeKind() == 356) {
					sb.append(tn.getName());
				} else {
					sb.append(tn.getName().toLowerCase());
				}
			}
			// A positive extent prints as [n], a negative one as [], and zero adds nothing; for
			// example, extent 3 gives [3] and extent -1 gives [].
			int ext = parameter.getExtent();
			if (ext != 0) {
				sb.append('[');
				if (ext > 0) {
					sb.append(ext);
				}
				sb.append(']');
			}
			sb.append(',');
		}
		// Drops the trailing comma after the last parameter; with no parameters the result is an
		// empty string.
		return sb.toString().trim().substring(0, sb.length() == 0 ? 0 : sb.length() - 1);
	}

	public String getSignature() {
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		if (isMappedDeclaration()) {
			sb.append(" [");
			sb.append(getMappingName());
			sb.append(']');
		}
		// For example, a callable foo mapped to bar with return type logical yields foo
		// [bar](args):logical.
		sb.append('(');
		sb.append(getArguments());
		sb.append(')');
		String dType = getReturnType();
		if (dType != null) {
			sb.append(':');
			sb.append(dType);
		}
		// getExtent here always returns 0, so this suffix appears only if a subclass overrides it.
		int ext = getExtent();
		if (ext != 0) {
			sb.append('[');
			if (ext > 0) {
				sb.append(ext);
			}
			sb.append(']');
		}
		return sb.toString();
	}
	
	public IASTNode getOverride() {
		return getChildFirstLevel(499);
	}
	
	/**
	 * The checks run in a fixed order and the first match decides, so a declaration that is both
	 * forward and mapped reports 811; 0 means none applies.
	 */
	public int getPrototypeKind() {
		
		if (this.isForwardDeclaration()) {
			return 811;
		}
		
		else if (this.isSuperDeclaration()) {
			return 1030;
		}
		
		else if (this.isHandleDeclaration()) {
			return 14;
		}
		
		else if (this.isMappedDeclaration()) {
			return 812;
		}
		
		else if (this.isPreprocessorDeclaration()) {
			return 44;
		}
		
		return 0;
	}
	
	public boolean isPrototype() {
						
		if (this.isForwardDeclaration() || this.isSuperDeclaration() ||
			this.isHandleDeclaration() || this.isMappedDeclaration() |
			this.isPreprocessorDeclaration()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only when the sibling right after child 51 has type 44 and its text begins with "{&".
	 */
	public boolean isPreprocessorDeclaration() {
		IASTNode node = getChildFirstLevel(51);
		if (node != null) {
			node = node.getNextSibling1();
			if (node != null) {
				if (node.getType() == 44) {
					if (node.getText() != null && node.getText().startsWith("{&")) {
						return true;
					}
					else return false;
				}
			}
		}
		return false;
	}
	
	public boolean isForwardDeclaration() {
		if (this.getChildFirstLevel(811) != null)
			return true;
		
		return false;
	}
	
	/**
	 * Looks at the node after child 328: it matches when that node has type 1030 itself, or has
	 * type 121 and a 1030 child.
	 */
	public boolean isSuperDeclaration() {
		
		//super 
		IASTNode in = this.getChildFirstLevel(328);
		if (in != null) {
			in = in.getNextSibling1();
			if (in != null) {
				if (in.getType() == 1030) {
					return true;
				} else if (in.getType() == 121) {
					if (in.getChild(1030) != null) {
						return true;
					}
					else return false;
				}
			}
		}
		
		
		return false;
	}
	
	public boolean isHandleDeclaration() {
		IASTNode in = this.getChildFirstLevel(328);
		if (in != null) {
			in = in.getNextSibling1();
			// Any Expression after child 328 counts, whatever its contents.
			if (in instanceof Expression) {
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Accepts child 812 followed by a 242 node and then an Identifier, or child 812 followed
	 * directly by an Identifier. Any other shape yields an empty string rather than null.
	 */
	public String getMappingName() {
		IASTNode map = this.getChildFirstLevel(812);
		if (map != null) {
			IASTNode to = map.getNextSibling1();
			if (to != null) {
				if (to.getType() == 242) {
					IASTNode ident = to.getNextSibling1();
					if (ident instanceof Identifier) {
						return ident.getName();
					}
				}
				else if (to instanceof Identifier) {
					return to.getName();
				}
			}
		}
		return "";
	}
		
	public boolean isMappedDeclaration() {
		if (this.getChildFirstLevel(812) != null) {
			return true;
		}
		
		return false;
	}
	
	
	public boolean isOverride() {
		if (this.getChildFirstLevel(499) != null) {
			return true;
		}
		
		return false;
		
	}
	
	public boolean isStatic() {
		if (this.getChildFirstLevel(331) != null) {
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Rewrites the signature for display; for example, foo(INPUT:character,OUTPUT:integer):logical
	 * becomes foo (character, OUT integer) - logical, and bar():logical becomes bar - logical.
	 * INPUT-OUTPUT is rewritten before OUTPUT, because OUTPUT would otherwise match its tail.
	 */
	public String toString() {
		return getSignature().replaceFirst("\\):", "\\) - ").replaceFirst("\\(\\)", "").replaceFirst("\\(", " (")
				.replaceAll(":", " ")
				.replaceAll(",INPUT ", ", ")
				.replaceAll(",INPUT-OUTPUT ", ", IN-OUT ")
				.replaceAll(",OUTPUT ", ", OUT ")
				.replaceAll("INPUT-OUTPUT ", "IN-OUT ")
				.replaceAll("INPUT ", "")
				.replaceAll("OUTPUT ", "OUT ");
	}
	
	/*
	 * BlockStatement delegates
	 * 
	 */

	public IStatement getFirstChildStatement() {
		return blockDelegate.getFirstChildStatement();
	}

	public int getExtent() {
		return 0;
	}

	public IStatement getLastChildStatement() {
		return blockDelegate.getLastChildStatement();
	}

	public int getNestingLevel() {
		return blockDelegate.getNestingLevel();
	}

	public int getBlockType() {
		return blockDelegate.getBlockType();
	}
	
	public void addScope(IScope scope) {
		blockDelegate.addScope(scope);
	}

	public IScope getScope() {
		return blockDelegate.getScope();
	}

	public IScope getScope(int scopeType) {
		return blockDelegate.getScope(scopeType);
	}
	
	public int getMethodType() {
		return fMethodType;
	}
	
	public void setMethodType(int type) {
		fMethodType = type;
	}

	public int getDeclarationType() {
		return 0;
	}

	public String getLabel() {
		return null;
	}
	
	public void clearBindings() {
		blockDelegate.clearBindings();
	}
	
	/**
	 * Explicit modifiers are checked in the order 294, 295, 296. Without one, a member of a
	 * TypeDeclaration defaults to 295 and anything else gets -1.
	 */
	@Override
	public int getAccessModifier() {
		if (this.getChildFirstLevel(294) != null) {
			return 294;
		}
		else if (this.getChildFirstLevel(295) != null) {
			return 295;
		}
		else if (this.getChildFirstLevel(296) != null) {
			return 296;
		}
		if (this.getParent() instanceof TypeDeclaration) {
			return 295;
		}
		return -1;
	}

	@Override
	public int[] getAllModifiers() {
		int[] mods = new int[IASTKeywordGroups.DECLARATION_MODIFIERS.length];
		boolean hasAccessMod = false;
		
		//members of a type without an explicit access modifier get modifier 295 by default
		if (getParent() instanceof TypeDeclaration) {
			if (getChildFirstLevel(295) != null || 
					getChildFirstLevel(296) != null || 
					getChildFirstLevel(294) != null) {
				hasAccessMod = true;
			}
		}
		
		// Slot i holds DECLARATION_MODIFIERS[i] when that modifier is present, or is the defaulted
		// 295, and stays 0 otherwise, so the array keeps the group's order and length.
		for (int i = 0; i < IASTKeywordGroups.DECLARATION_MODIFIERS.length; i++) {
			if ((getChildFirstLevel(IASTKeywordGroups.DECLARATION_MODIFIERS[i]) != null)
					||
					((!hasAccessMod) && (IASTKeywordGroups.DECLARATION_MODIFIERS[i]==295) && 
							(this.getParent() instanceof TypeDeclaration))) 
			{
				mods[i] = IASTKeywordGroups.DECLARATION_MODIFIERS[i];
			}
		}
		
		return mods;
	}


}
