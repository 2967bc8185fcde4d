/*
 * Builds the scope tree of a parsed unit and binds each name reference to the declaration it
 * names. Visiting a procedure, function, method, constructor, destructor, property method or a
 * block statement of type 102 opens a child Scope that becomes currentScope. Declarations are
 * added to currentScope, and references are queued in the unresolved list of the scope they appear
 * in. When such an owner is post-visited, resolveSymbols binds what it can in that scope and
 * appends the rest to the parent scope's list, so a reference is retried one level outward at a
 * time. visit(CompilationUnit) must come first, because it creates the root list and sets cUnit,
 * and postVisit(CompilationUnit) hands the collected temp-tables to TemptableResolver once
 * everything else is bound.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.BlockLabel;
import com.daltelin.pdt.core.ast.BlockStatement;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.CompilationUnit;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FieldDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.LabelReference;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgramName;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.Scope;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TemptableResolver;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.Widget;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VisitorCreateBindings extends ASTVisitor
{
  // Node types of built-in ABL data types; type names of these are not resolved
  private static final int[] ABL__TYPE__ARRAY = { 502, 1113, 11, 677, 768, 769, 664, 14, 665, 787, 766, 12, 13, 685,
                                                 980, 1083, 667 };
  /**
   * Scope that receives new declarations and queued references. It starts as the scope passed to
   * the constructor, moves into each new child scope, and returns to the owner's containing scope
   * on post-visit.
   */
  private IScope                currentScope = null;
  /**
   * Starts at 0 and grows by one for each IParameter declaration, in traversal order.
   */
  private int                   parameterPosition;
  /**
   * For each scope, the identifiers still waiting for a declaration. A list is created when the
   * scope is entered and is read by resolveSymbols when the scope closes.
   */
  private Map<IScope,List<Identifier>> unresolved   = new HashMap<IScope,List<Identifier>>();
  /**
   * Open block labels, innermost first, so the first name match is the nearest enclosing label.
   */
  private List<BlockLabel> labels = new ArrayList<BlockLabel>(); 
  /**
   * Every temp-table declaration seen, in visit order, passed to TemptableResolver once the whole
   * unit has been bound.
   */
  private List<TemptableDeclaration> ttables = new ArrayList<TemptableDeclaration>();
  /**
   * Set by visit(CompilationUnit). resolveSymbols and postVisit(CompilationUnit) dereference it,
   * so it must be set before any scope is resolved.
   */
  private CompilationUnit cUnit = null;

  static
  {
    // binarySearch in visit(TypeName) needs the array sorted; without this its lookups would be
    // unreliable.
    Arrays.sort(ABL__TYPE__ARRAY);
  }

  /**
   * The given scope becomes the root; its unresolved list is created later by
   * visit(CompilationUnit).
   */
  public VisitorCreateBindings(IScope currentScope)
  {
    this.currentScope = currentScope;
  }

  public Map getUnresolved()
  {
    // Read-only view keyed by scope, but the lists inside are the live ones. They hold whatever
    // each scope could not bind, including the outermost scope's leftovers after the traversal.
    return Collections.unmodifiableMap(unresolved);
  }

  /**
   * Orders candidate declarations by descending priority so that the first acceptable one in
   * resolveSymbols wins. Declaration types 93, 330, 504 and 509 rank 100, types 351 and 651 rank
   * 80, and all others rank 0.
   */
  private class SymbolDeclarationPriorityComparator implements Comparator
  {

    @Override
    public int compare(Object o1, Object o2)
    {
      ISymbolDeclaration s1 = (ISymbolDeclaration)o1;
      ISymbolDeclaration s2 = (ISymbolDeclaration)o2;

      int p1 = getPriority(s1);
      int p2 = getPriority(s2);

      // The reversed difference gives descending order. For a 351 (80) against a 504 (100) it
      // returns 20, so the 504 sorts first. The values are small, so the subtraction cannot
      // overflow.
      return p2 - p1;
    }

    private int getPriority(ISymbolDeclaration sd)
    {
      switch (sd.getDeclarationType())
      {
      case 93:
      case 330:
      case 504:
      case 509:
        return 100;
      case 351:
      case 651:
        return 80;
      default:
        return 0;
      }
    }
  }

  /**
   * Tries to bind each identifier queued for currentScope against that scope's matching elements,
   * then forwards the rest to the parent scope's list. A scope with no list is skipped.
   */
  private void resolveSymbols()
  {
    List<Identifier> toresolve = unresolved.get(currentScope);
    if (toresolve == null)
    {
      return;
    }

    // An explicit Iterator is used so that bound identifiers can be removed while looping.
    for (Iterator iter = toresolve.iterator(); iter.hasNext();)
    {
      Identifier idnode = (Identifier)iter.next();

      Object[] matching = currentScope.getMatchingElements(idnode);

      // Arrays.sort on objects is stable, so candidates of equal priority keep the order
      // getMatchingElements gave.
      Arrays.sort(matching, new SymbolDeclarationPriorityComparator());

      // Candidates are tried in priority order; the first that passes every filter and has the
      // same name wins, and the break stops after that one binding.
      for (int i = 0; i < matching.length; i++)
      {
        ISymbolDeclaration ds = (ISymbolDeclaration)matching[i];
        IASTNode sib = idnode.getPrevSibling();
        IASTNode parent = idnode.getParent();
        // Under these parent node types, symbols of these declaration types are skipped
        if (parent != null
            && (parent.getType() == 170 || parent.getType() == 186)
            && (ds.getDeclarationType() == 509
                || ds.getDeclarationType() == 504
                || ds.getDeclarationType() == 572
                || ds.getDeclarationType() == 93
                || ds.getDeclarationType() == 330))
        {
          continue;
        }
        
        // After a 175 node only symbols of other kinds, owned by the compilation unit, apply
        if (sib != null && sib.getType() == 175
            && (ds.getDeclarationType() == 351
                || ds.getDeclarationType() == 651
                || ds.getDeclarationType() == 297
                || ds.getDeclarationType() == 333
                || !cUnit.equals(currentScope.getScopeOwner())))
        {
          continue;
        }
        // The field of a column reference is one of its record's table
        if (parent != null && parent.getType() == 395 && ds instanceof FieldDeclaration
            && !isFieldOfRecord(parent, (FieldDeclaration)ds))
        {
          continue;
        }
        // After a 297 node only 297 declarations apply
        if (sib != null
            && sib.getType() == 297
            && ds.getDeclarationType() != 297)
        {
          continue;
        }
        // Names compare ignoring case, so a reference Cust binds to a declaration named cust.
        if (ds != null
            && ds.getName().equalsIgnoreCase(idnode.getName()))
        {
          // The binding is recorded both ways: the identifier points to its declaration, and the
          // declaration lists the identifier among its references.
          idnode.setDeclaration(ds);
          ds.addReferencingNode(idnode);
          // Removing a bound identifier from this scope's list keeps it from being forwarded to
          // the parent.
          iter.remove();
          break;
        }
      }

    }

    // Unresolved symbols needs to be added to the parent
    IScope parentScope = currentScope.getParentScope();
    if (parentScope != null)
    {
      // Leftovers join the parent's list and are retried when the parent's owner is post-visited.
      // At a scope with no parent they stay in its list and show up in getUnresolved.
      unresolved.get(parentScope).addAll(toresolve);
    }
  }

  // True unless the record of the column reference is bound to another table than the field's
  private boolean isFieldOfRecord(IASTNode column, FieldDeclaration field)
  {
    // The column's first child is taken as the record, and the record's first child as its name,
    // whose declaration gives the table.
    IASTNode record = column.getFirstChild1();
    IASTNode name = record == null ? null : record.getFirstChild1();
    ISymbolDeclaration table = name instanceof Identifier ? ((Identifier)name).getDeclaration() : null;
    // A buffer stands for its table, so the lookup goes one step further. For a buffer whose table
    // name is customer, the table becomes the declaration bound to customer, and only fields whose
    // parent is that declaration pass.
    if (table instanceof BufferDeclaration && ((BufferDeclaration)table).getTableName() != null)
    {
      IASTNode tableName = ((BufferDeclaration)table).getTableName().getFirstChild1();
      table = tableName instanceof Identifier ? ((Identifier)tableName).getDeclaration() : null;
    }
    // When no table can be found, the field is accepted.
    return table == null || table == field.getParent();
  }

  /**
   * Closes the scope opened for a block. Resolution has to run first, because resolveSymbols works
   * on currentScope; only then does currentScope move to the scope containing the owner.
   */
  private boolean processPostVisit(IBlockStatement stmt)
  {
    resolveSymbols();
    currentScope = ((IASTNode)currentScope.getScopeOwner()).getContainingScope();
    return true;
  }

  //
  // postVisit
  //
  @Override
  public boolean postVisit(CompilationUnit node)
  {
    // Final resolution at the root. Temp-tables are resolved only after all bindings of the unit
    // are made.
    resolveSymbols();
    TemptableResolver ttResolver = new TemptableResolver(cUnit.getASTContext(),ttables);
    ttResolver.resolve();
    return true;
  }

  @Override
  public boolean postVisit(ConstructorDeclaration node)
  {
    return processPostVisit(node);
  }

  @Override
  public boolean postVisit(DestructorDeclaration node)
  {
    return processPostVisit(node);
  }

  @Override
  public boolean postVisit(FunctionDeclaration node)
  {
    return processPostVisit(node);
  }

  @Override
  public boolean postVisit(MethodDeclaration node)
  {
    return processPostVisit(node);
  }

  @Override
  public boolean postVisit(PropertyMethod node)
  {
    return processPostVisit(node);
  }

  @Override
  public boolean postVisit(ProcedureDeclaration node)
  {
    return processPostVisit(node);
  }

  @Override
  public boolean postVisit(TypeDeclaration node)
  {
    return processPostVisit(node);
  }

  @Override
  public boolean postVisit(BlockStatement node)
  {
    // A block with a first-level child of type 99 counts as labelled. Its label sits at the front
    // of the list, so removing index 0 drops it when the block ends.
    if (!labels.isEmpty() && node.getChildFirstLevel(99) != null)
    {
      labels.remove(0);
    }
    // Mirrors visit(BlockStatement): only type-102 blocks opened a scope, so only they close one.
    if (node.getBlockType() == 102)
    {
      return processPostVisit(node);
    }
    else
    {
      return true;
    }
  }

  //
  // visit
  //

  private boolean processNewScope(IStatement node, int scopeType)
  {
    // Only variable scopes create a Scope; any other scope type leaves currentScope unchanged.
    if (scopeType != IScope.VARIABLE_SCOPE.intValue())
    {
      return true;
    }

    if (node instanceof ISymbolDeclaration)
    {
      // The owner is added to the enclosing scope before the switch, so its name is found when
      // that enclosing scope is resolved.
      currentScope.addScopedElement((ISymbolDeclaration)node);
    }

    // The new scope is linked three ways: to its parent, to the owning node, and as a nested scope
    // of the parent.
    IScope newScope = new Scope(node, scopeType, currentScope);
    node.addScope(newScope);
    currentScope.addNestedScope(newScope);

    currentScope = newScope;

    // Each scope gets its own pending list, which resolveSymbols reads when the scope closes.
    unresolved.put(currentScope, new ArrayList<Identifier>());

    return true;
  }

  @Override
  public boolean visit(CompilationUnit node)
  {
    // The root list must exist before any reference is queued at top level, outside every routine.
    unresolved.put(currentScope, new ArrayList<Identifier>());
    cUnit = node;
    return true;
  }

  @Override
  public boolean visit(TypeDeclaration node)
  {
    // A type declaration is registered in the current scope like any other declaration; it opens
    // no scope here.
    return processDeclaration(node);
  }

  @Override
  public boolean visit(ProcedureDeclaration node)
  {
    return processNewScope(node, IScope.VARIABLE_SCOPE);
  }

  @Override
  public boolean visit(ConstructorDeclaration node)
  {
    return processNewScope(node, IScope.VARIABLE_SCOPE);
  }

  @Override
  public boolean visit(DestructorDeclaration node)
  {
    return processNewScope(node, IScope.VARIABLE_SCOPE);
  }

  @Override
  public boolean visit(MethodDeclaration node)
  {
    return processNewScope(node, IScope.VARIABLE_SCOPE);
  }

  @Override
  public boolean visit(PropertyMethod node)
  {
    return processNewScope(node,IScope.VARIABLE_SCOPE);
  }

  @Override
  public boolean visit(FunctionDeclaration node)
  {
    return processNewScope(node, IScope.VARIABLE_SCOPE);
  }

  /**
   * Only blocks of type 102 open a scope; other blocks share the enclosing one.
   */
  public boolean visit(BlockStatement node)
  {
    if (node.getBlockType() == 102)
    {
      return processNewScope(node, IScope.VARIABLE_SCOPE);
    }
    else
    {
      return true;
    }
  }

  private boolean processDeclaration(AbstractDeclaration node)
  {
    // Parameters get their position before registration, from a counter shared by all parameters
    // met in the traversal.
    if (node instanceof IParameter)
    {
      ((IParameter)node).setPosition(parameterPosition++);
    }
    currentScope.addScopedElement(node);
    return true;
  }

  @Override
  public boolean visit(BufferDeclaration node)
  {
    return processDeclaration(node);
  }

  @Override
  public boolean visit(DatasetDeclaration node)
  {
    return processDeclaration(node);
  }

  @Override
  public boolean visit(DatasourceDeclaration node)
  {
    return processDeclaration(node);
  }

  @Override
  public boolean visit(FieldDeclaration node)
  {
    return processDeclaration(node);
  }

  @Override
  public boolean visit(ParameterDeclaration node)
  {
    return processDeclaration(node);
  }

  @Override
  public boolean visit(PropertyDeclaration node)
  {
    return processDeclaration(node);
  }

  @Override
  public boolean visit(EventDeclaration node)
  {
    return processDeclaration(node);
  }

  @Override
  public boolean visit(QueryDeclaration node)
  {
    return processDeclaration(node);
  }

  @Override
  public boolean visit(StreamDeclaration node)
  {
    return processDeclaration(node);
  }

  @Override
  public boolean visit(TemptableDeclaration node)
  {
    // The declaration is recorded for TemptableResolver as well as being registered.
    ttables.add(node);
    return processDeclaration(node);
  }

  @Override
  public boolean visit(UIDeclaration node)
  {
    return processDeclaration(node);
  }

  // Avoid multiple symbols with same name
  @Override
  public boolean visit(VariableDeclarationStatement node)
  {
    // the field of an ArgumentDeclaration (146): the argument is the declaration
    if (node.getType() == 146)
    {
      return true;
    }

    return processDeclaration(node);
  }

  @Override
  public boolean visit(ArgumentDeclaration node)
  {
    return processDeclaration(node);
  }

  //
  // References
  //
  @Override
  public boolean visit(Identifier node)
  {
    // An identifier whose parent is a declaration is that declaration's own name, so it is bound
    // at once without a lookup.
    if (node.getParent() instanceof ISymbolDeclaration)
    {
      ISymbolDeclaration ds = (ISymbolDeclaration)node.getParent();
      node.setDeclaration(ds);
      ds.addReferencingNode(node);
      return false;
    }
    // Identifiers of type 141 in any other position are neither bound nor queued.
    if (node.getType() == 141)
    {
      IASTNode prevSibling = node.getPrevSibling();
      // Only queued when preceded by a 175 node whose first child is of type 1131
      if (prevSibling != null && prevSibling.getType() == 175)
      {
        IASTNode handle = prevSibling.getFirstChild1();
        if (handle != null && handle.getType() == 1131)
        {
          unresolved.get(currentScope).add(node);
        }
      }
    }
    else if (node instanceof Widget)
    {
      // For a widget, the inner identifier is queued instead; a widget without one is dropped.
      Identifier widid = ((Widget)node).getIdentifier();
      if (widid != null)
      {
        unresolved.get(currentScope).add(widid);
      }
    }
    else
    {
      unresolved.get(currentScope).add(node);
    }

    return false;
  }

  @Override
  public boolean visit(TypeName node)
  {
    IASTNode type = node.getFirstChild1();
    // Built-in type names have no declaration to find, so they are neither bound nor queued.
    if (type != null && Arrays.binarySearch(ABL__TYPE__ARRAY, type.getType()) >= 0)
    {
      return false;
    }
    // The cast selects the visit(Identifier) overload, so other type names are queued like plain
    // identifiers.
    return visit((Identifier)node);
  }

  @Override
  public boolean visit(Widget node)
  {
    if (node.getParent() instanceof ISymbolDeclaration)
    {
      ISymbolDeclaration declaration = (ISymbolDeclaration)node.getParent();
      node.setDeclaration(declaration);
      declaration.addReferencingNode(node);
      return false;
    }
    else
    {
      // Unlike the widget branch of visit(Identifier), this queues the widget node itself.
      unresolved.get(currentScope).add(node);
    }
    return false;
  }

  @Override
  public boolean visit(ProgramName node)
  {
    // The cast selects the visit(Identifier) overload, so program names are bound or queued like
    // identifiers.
    return visit((Identifier)node);
  }

  // Annotations processing
  // annotations don't have scope per se since they are appended to
  // the containing statement
  @Override
  public boolean visit(Annotation node)
  {
    // Scope types other than 236, 235 and 237 leave the annotation unattached.
    int annScope = node.getScopeType();
    if (annScope == 236)
    {
      // add to compilation unit
      ICompilationUnit cu = node.getCompilationUnit();
      cu.addAnnotation(node);
    }
    else if (annScope == 235)
    {
      // add to the owner of the containing variable scope
      IScope varScope = node.getContainingScope(IScope.VARIABLE_SCOPE.intValue());
      if (varScope != null)
      {
        varScope.getScopeOwner().addAnnotation(node);
      }
    }
    else if (annScope == 237)
    {
      // add to the first following statement
      IASTNode anode = node.getNextSibling1();
      // Nodes of type 87 and nodes that are not statements are skipped; if no statement follows,
      // the annotation stays unattached.
      while (anode != null)
      {
        if (anode.getType() != 87)
        {
          if (anode instanceof IStatement)
          {
            ((IStatement)anode).addAnnotation(node);
            return false;
          }
        }
        anode = anode.getNextSibling1();
      }
    }
    return false;
  }

  @Override
  public boolean visit(TriggerBlock node)
  {
    // Trigger blocks declare, queue and bind nothing in this visitor.
    return false;
  }
  
  /*
   * 
   * Labels
   * 
   */

  /**
   * Block label is added insert at the beginning so we can resolve lexically.
   */
  @Override
  public boolean visit(BlockLabel node)
  {
    labels.add(0, node);
    return false;
  }

  @Override
  public boolean visit(LabelReference node)
  {
    // Labels are searched innermost first. With an outer and an inner label both named loop, a
    // reference LOOP binds to the inner one. A null name or no match leaves the reference without
    // a label.
    String name = node.getName();
    if (name != null)
    {
      for (BlockLabel label : labels)
      {
        if (name.equalsIgnoreCase(label.getName()))
        {
          node.setLabel(label);
          break;
        }
      }
    }
    return false;
  }
}
