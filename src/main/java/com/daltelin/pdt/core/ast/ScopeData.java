/*
 * Holds a scope's declarations in a set sorted by a shared DeclarationComparator, and brackets
 * each set access with enableCache and disableCache so comparisons during that access can be
 * cached. Adding a declaration equal to a stored one replaces it unless isPPInactive reports true
 * for the new one.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

class ScopeData {


  private DeclarationComparator declarationComparator;
  private SortedSet scopedElements;

  public ScopeData(DeclarationComparator declarationComparator) {

     this.declarationComparator = declarationComparator;
     this.scopedElements = new TreeSet(declarationComparator);
  }


  public int size() {

    declarationComparator.enableCache();
    int size = scopedElements.size();
    declarationComparator.disableCache();

    return size;
    
 }

  public ISymbolDeclaration[] toArray(Object[] a) {
    declarationComparator.enableCache();
    Object[] list = scopedElements.toArray(a);
    declarationComparator.disableCache();
    return (ISymbolDeclaration[]) list;
  }

  public Iterator<ISymbolDeclaration> iterator() {
    declarationComparator.enableCache();
    Iterator iterator = scopedElements.iterator();
    declarationComparator.disableCache();
    
    return iterator;
  }
  
  public List<ISymbolDeclaration> subSet(Object fromElement, Object toElement) {

    List<ISymbolDeclaration> result = new ArrayList<ISymbolDeclaration>(2);
    declarationComparator.enableCache();
    // The range includes fromElement and excludes toElement; bounds may be plain names as long as
    // the comparator accepts them, and matches are copied into a new list while the cache is on.
    Set<ISymbolDeclaration> set = scopedElements.subSet(fromElement, toElement);
    for (ISymbolDeclaration element: set) {
      result.add(element);
    }
    declarationComparator.disableCache();
    
    return result;
       
  }

  public boolean add(ISymbolDeclaration element) {

    declarationComparator.enableCache();
    boolean result = scopedElements.add(element);
    // A false add means the comparator found an equal element; unless the new one is inactive, the
    // stored one is removed and the new one inserted in its place, yet the method still returns
    // false.
    if (! result) {  
      // Can happen if node already exists
      if (! isInactiveNode(element)) {
        scopedElements.remove(element);
        scopedElements.add(element);
      }
      
    }
    declarationComparator.disableCache();

    return result;
  }

  private boolean isInactiveNode(ISymbolDeclaration ele) {
    boolean ppInactive = false;
    // Only ASTNode instances can be inactive; any other declaration counts as active.
    if (ele instanceof com.daltelin.pdt.core.ast.ASTNode) {
      ppInactive = ((com.daltelin.pdt.core.ast.ASTNode) ele).isPPInactive();
    }
    return ppInactive;
  }
  
}
