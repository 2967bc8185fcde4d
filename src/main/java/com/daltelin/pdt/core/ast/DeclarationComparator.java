package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Orders the elements of a scope by name, case-insensitive. Declarations,
 * identifiers and plain strings can be compared, so that a name (or a name
 * followed by a tail match) can bound a sub set. Declarations of the same
 * name are ordered by declaration type and position, so that all of them are
 * kept; an identifier or a string comes before the declarations of its name.
 * While the cache is enabled the names looked up are kept.
 */
public class DeclarationComparator implements Comparator<Object> {

	private boolean cacheEnabled = false;

	private final Map<Object, String> cache = new IdentityHashMap<Object, String>();

	public int compare(Object o1, Object o2) {
		if (o1 == o2) {
			return 0;
		}
		int result = getName(o1).compareTo(getName(o2));
		if (result != 0) {
			return result;
		}
		boolean decl1 = o1 instanceof ISymbolDeclaration;
		boolean decl2 = o2 instanceof ISymbolDeclaration;
		if (!decl1 || !decl2) {
			return decl1 == decl2 ? 0 : (decl1 ? 1 : -1);
		}
		result = ((ISymbolDeclaration) o1).getDeclarationType() - ((ISymbolDeclaration) o2).getDeclarationType();
		if (result == 0 && o1 instanceof ASTNode && o2 instanceof ASTNode) {
			result = ((ASTNode) o1).getStartPosition() - ((ASTNode) o2).getStartPosition();
		}
		return result;
	}

	private String getName(Object o) {
		if (cacheEnabled) {
			String name = cache.get(o);
			if (name == null) {
				name = lookupName(o);
				cache.put(o, name);
			}
			return name;
		}
		return lookupName(o);
	}

	private String lookupName(Object o) {
		String name = null;
		if (o instanceof String) {
			name = (String) o;
		} else if (o instanceof Identifier) {
			name = ((Identifier) o).getName();
		} else if (o instanceof ISymbolDeclaration) {
			name = ((ISymbolDeclaration) o).getName();
		}
		return name == null ? "" : name.toLowerCase();
	}

	public void enableCache() {
		cacheEnabled = true;
	}

	public void disableCache() {
		cacheEnabled = false;
	}

	public void clearCache() {
		cache.clear();
	}
}
