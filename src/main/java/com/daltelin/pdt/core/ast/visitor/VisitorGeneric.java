/*
 * Routes each node-specific visit overload to one protected hook, visitNode, which by default
 * returns true for every node. A subclass can override visitNode alone to give all the node kinds
 * listed here the same handling. It can still override a single overload to treat one kind
 * differently. The overloads that take interface types cast the node to ASTNode before calling the
 * hook, so those nodes must be ASTNode instances.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.ArgumentList;
import com.daltelin.pdt.core.ast.AssignTarget;
import com.daltelin.pdt.core.ast.Assignment;
import com.daltelin.pdt.core.ast.BlockLabel;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.Cast;
import com.daltelin.pdt.core.ast.CompilationUnit;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.FileName;
import com.daltelin.pdt.core.ast.FrameField;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.LabelReference;
import com.daltelin.pdt.core.ast.MethodCall;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.NewInstance;
import com.daltelin.pdt.core.ast.Parameter;
import com.daltelin.pdt.core.ast.ParameterList;
import com.daltelin.pdt.core.ast.PreprocessorReference;
import com.daltelin.pdt.core.ast.PreprocessorStatement;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProcedureName;
import com.daltelin.pdt.core.ast.ProgramName;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.QualifiedReference;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.RunStatement;
import com.daltelin.pdt.core.ast.SchemaReference;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.TableName;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.ViewOptions;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

public class VisitorGeneric extends ASTVisitor
{
  /**
   * Shared hook for every overload in this class. The default only returns true, so a subclass
   * that overrides it changes the result for all listed node kinds at once.
   */
  protected boolean visitNode(ASTNode node)
  {
    return true;
  }
  
  public boolean visit(AbstractDeclaration node)
  {
    return visitNode(node);    
  }

  @Override
  public boolean visit(FileName node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(IncludeReference node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(PreprocessorReference node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(PreprocessorStatement node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(StreamDeclaration node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(TriggerBlock node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(ViewOptions node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(Annotation node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(CompilationUnit node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(ConstructorDeclaration node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(DestructorDeclaration node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(DatasetDeclaration node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(DatasourceDeclaration node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(Expression node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(FunctionDeclaration node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(QueryDeclaration node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(BufferDeclaration node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(TableName node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(TypeName node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(ArgumentDeclaration node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(Parameter node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(ArgumentList node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(SchemaReference node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(ProcedureName node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(Cast node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(ProgramName node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(Identifier node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(MethodDeclaration node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(PropertyDeclaration node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(MethodCall node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(ParameterList node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(ProcedureDeclaration node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(RunStatement node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(SimpleToken node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(TemptableDeclaration node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(TypeDeclaration node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(VariableDeclarationStatement node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(UIDeclaration node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(UsingDeclaration node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(Assignment node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(AssignTarget node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(NewInstance node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(IndexDeclaration node)
  {
    return visitNode(node);
  }
  
//
// Interfaces
//
    
  @Override
  public boolean visit(IField node)
  {
    return visitNode((ASTNode)node);
  }
  
  @Override
  public boolean visit(ISymbolDeclaration node)
  {
    return visitNode((ASTNode)node);
  }


  @Override
  public boolean visit(IStatement node)
  {
    return visitNode((ASTNode)node);
  }

  @Override
  public boolean visit(FrameField node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(QualifiedReference node)
  {
    return visitNode(node);
  }

  @Override
  public boolean visit(LabelReference node)
  {
    return visitNode(node);
  }
  
  @Override
  public boolean visit(BlockLabel node)
  {
    return visitNode(node);
  }

}
