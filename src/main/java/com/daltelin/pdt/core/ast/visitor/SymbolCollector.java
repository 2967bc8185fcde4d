/*
 * Walks a parsed source tree and records Symbol objects for declared names in a chain of
 * SymbolTable scopes. The preVisit hooks for procedures, triggers, functions, types, constructors,
 * destructors, methods and property methods push a new table whose parent is the current one. The
 * matching postVisit hooks pop back to that parent, so the calls must stay balanced for later
 * symbols to land in the right scope. The visit overloads pick a name, a numeric kind and a type
 * string from child nodes chosen by numeric type. They pass these to createSymbol or
 * createMethodSymbol, which fill in source positions and add the symbol to the current table.
 * Datasets and temp tables also attach child symbols, and variable options can copy type data from
 * a symbol found by name.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.MethodSymbol;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.RunStatement;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.SymbolTable;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.VariableDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Symbol collection. 
 */
public class SymbolCollector extends ASTVisitor {

	/**
	 * Scope that new symbols are added to; each preVisit hook replaces it with a child table and
	 * the matching postVisit hook resets it to that table's parent.
	 */
	private SymbolTable currentSymbolTable = null;

	public SymbolCollector(SymbolTable st) {
		// The supplied table is the outermost scope; balanced pre and post visits come back to it
		// after each nested block.
		currentSymbolTable = st;
	}

	@Override
	public boolean preVisit(ProcedureDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}

	@Override
	public boolean preVisit(TriggerBlock node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}

	@Override
	public boolean preVisit(FunctionDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}

	@Override
	public boolean preVisit(TypeDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		// Runs after newSymbolTable, so the containing type name is set on the type's own new
		// scope, not on the enclosing one.
		currentSymbolTable.setContainingType(node.getName());
		return true;
	}

	@Override
	public boolean preVisit(ConstructorDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}

	@Override
	public boolean preVisit(DestructorDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}

	@Override
	public boolean preVisit(MethodDeclaration node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}

	@Override
	public boolean preVisit(PropertyMethod node) {
		newSymbolTable(currentSymbolTable, node);
		return true;
	}

	@Override
	public boolean postVisit(ProcedureDeclaration node) {
		// Restores the parent table; this relies on the matching preVisit having pushed one, or it
		// would leave a scope it did not open.
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean postVisit(TriggerBlock node) {
		if (currentSymbolTable != null)
			currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean postVisit(FunctionDeclaration node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean postVisit(ConstructorDeclaration node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean postVisit(DestructorDeclaration node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean postVisit(MethodDeclaration node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean postVisit(PropertyMethod node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	public boolean postVisit(TypeDeclaration node) {
		currentSymbolTable = currentSymbolTable.getParent();
		return true;
	}

	@Override
	/*
	 * property declaration node 
	 * 
	 */
	public boolean visit(PropertyDeclaration declaration) {
		// No symbol is made without a child of type 140; kind starts at 11 and becomes 48 only
		// when the data type name equals Widget-Handle, ignoring case.
		Identifier identifier = (Identifier)declaration.getChild(140);
		if (identifier == null)
			return false;
		TypeName tn = declaration.getDataType();		
		int kind = 11;
		String dataType = null;	
		if (tn != null){
			dataType = tn.getName();			
			if (dataType.equalsIgnoreCase("Widget-Handle"))
				kind = 48;
		}		
		Symbol symbol = createSymbol(identifier, declaration.getName(), kind, dataType);
		IASTNode optionsChild = declaration.getChild(129);
		if (optionsChild != null) {
			// Text of child 453 is preferred, then child 506, and the option is the empty string
			// when neither is present.
			IASTNode undoChild = optionsChild.getChild(453);
			String option = "";
			if (undoChild != null)
				option = undoChild.getText();
			else {
				IASTNode no_undoChild = optionsChild.getChild(506);
				if (no_undoChild != null)
					option = no_undoChild.getText();
			}
			symbol.setOptions(option);
			// The like option is applied before extent, so an explicit extent can still set the
			// array flag and size after they are copied from the referenced symbol.
			checkLikeOption(symbol, optionsChild);
			checkExtentOption(symbol, optionsChild);
		}
		return true;
	}
	
	
	/**
	 * Collects a variable
	 *
	 * @param vd the variable declaration
	 * @param kind the symbol kind to use unless the variable is a widget handle
	 */
	public boolean visit(final VariableDeclaration vd, int kind) {
		// Shared by the variable, statement, argument and parameter visits; the caller's kind (1,
		// 73 or 50) is kept unless the data type is Widget-Handle, which forces 48.
		Identifier identifier = (Identifier)vd.getChild(140);
		if (identifier == null)
			return false;
		TypeName tn = vd.getDataType();
		String dataType = null;
		if (tn != null) {
			dataType = tn.getName();
			if (dataType != null && dataType.equalsIgnoreCase("Widget-Handle"))
				kind = 48;
		}
		Symbol symbol = createSymbol(identifier, vd.getName(), kind, dataType);
		IASTNode optionsChild = vd.getChild(129);
		if (optionsChild != null) {
			IASTNode undoChild = optionsChild.getChild(453);
			String option = "";
			if (undoChild != null)
				option = undoChild.getText();
			else {
				IASTNode no_undoChild = optionsChild.getChild(506);
				if (no_undoChild != null)
					option = no_undoChild.getText();
			}
			symbol.setOptions(option);
			checkLikeOption(symbol, optionsChild);
			checkExtentOption(symbol, optionsChild);
		}
		// Shared level is nested: 1 needs child 293, 2 also needs child 213, and 3 also needs
		// child 508; a declaration with 293 and 508 but no 213 stays at 1.
		IASTNode sharedChild = vd.getChild(293);
		if (sharedChild != null) {
			symbol.setSharedType(1);
			if (vd.getChild(213) != null) {
				symbol.setSharedType(2);
				if (vd.getChild(508) != null) {
					symbol.setSharedType(3);
				}
			}
		}
		return false;
	}

	public boolean visit(final VariableDeclaration vd) {
		return visit(vd, 1);
	}

	@Override
	public boolean visit(final VariableDeclarationStatement vd) {
		return visit(vd, 1);
	}

	@Override
	public boolean visit(final ArgumentDeclaration argd) {
		return visit(argd, 73);
	}

	@Override
	public boolean visit(final ParameterDeclaration pd) {
		return visit(pd, 50);
	}

	@Override
	public boolean visit(final ProcedureDeclaration pd) {
		IASTNode child = pd.getChild(158);
		if (child == null)
			return false;
		// Name is the text of the first child under child 158, and the type string is fixed to
		// "Procedure" with kind 7.
		String name = child.getFirstChild1().getText();
		createSymbol(child, name, 7, "Procedure");
		return true;
	}

	@Override
	public boolean visit(final FunctionDeclaration fd) {
		IASTNode child = fd.getChild(158);
		if (child == null)
			return false;
		// A function with a child of type 811 gets no symbol at all.
		if (fd.getChild(811) != null)
			return false;
		String name = child.getName();
		createSymbol(child, name, 3, "Function");
		return true;
	}

	@Override
	public boolean visit(final RunStatement rs) {
		IASTNode child = rs.getChild(159);
		if (child == null)
			return false;

		String name = child.getName();
		createSymbol(child, name, 4, "Program");
		// With a child of type 469, the handle named under child 170 is looked up with findSymbol
		// and, if found, re-marked as kind 76 with type "Persistent"; an unknown name is ignored.
		if (rs.getChild(469) != null) {
			IASTNode fieldName = rs.getChild(170);
			if (fieldName != null) {
				IASTNode firstChild = fieldName.getChild(140).getFirstChild1();
				String handle = firstChild.getText();
				Symbol handleSymb = currentSymbolTable.findSymbol(handle);
				if (handleSymb != null) {
					handleSymb.setKind(76);
					handleSymb.setType("Persistent");
				}
			}
		}
		return false;
	}

	@Override
	public boolean visit(final DatasetDeclaration dsDecl) {
		IASTNode identifier = dsDecl.getChild(140);
		// If child 140 is absent, createSymbol receives null and the dataset symbol gets no
		// positions or containing node.
		Symbol dataSet = createSymbol(identifier, dsDecl.getName(), 28, "Dataset");
		// Scans only direct children; each child of type 544 that has its own child 140 becomes a
		// relation symbol, linked both ways to the dataset and also added to the current table by
		// createSymbol.
		for (IASTNode child = dsDecl.getFirstChild1(); child != null; child = child.getNextSibling1()) {
			if (child.getType() == 544) {
				identifier = child.getChild(140);
				if (identifier != null) {
					Symbol relationSymbol = createSymbol(identifier, child.getName(), 29, "Relation");
					relationSymbol.setParent(dataSet);
					dataSet.addChildSymbols(relationSymbol);
				}
			}
		}
		return false;
	}

	@Override
	public boolean visit(final BufferDeclaration bd) {
		IASTNode identifier = bd.getChildFirstLevel(140);
		if (identifier == null)
			return false;
		createSymbol(identifier, bd.getName(), 6, "Buffer");
		return true;
	}

	@Override
	public boolean visit(final DatasourceDeclaration node) {
		return false;
	}

	@Override
	public boolean visit(final TemptableDeclaration ttd) {
		IASTNode identifier = ttd.getChild(140);
		if (identifier == null)
			return false;
		// Named from the identifier's own getName rather than from the declaration.
		Symbol tempTable = createSymbol(identifier, identifier.getName(), 19, "Temp Table");

		// add fields of temp table as a children
		List<IField> columns = ttd.getColumns();
		for (IField field : columns) {
			identifier = ((IASTNode)field).getChild(140);
			// Columns without a data type get an empty type string rather than null.
			String stringType = "";
			TypeName type = field.getDataType();
			if (type != null)
				stringType = type.getName();
			Symbol fieldSymbol = createSymbol(identifier, identifier.getName(), 20, stringType);
			fieldSymbol.setParent(tempTable);
			tempTable.addChildSymbols(fieldSymbol);
		}

		// add indexes as a children
		Collection indexes = ttd.getIndexes();
		// The collection is raw, so each element is cast to IndexDeclaration; indexes become
		// kind-21 children of the temp table after all columns.
		Iterator iter = indexes.iterator();
		while (iter.hasNext()) {
			IndexDeclaration indexNode = (IndexDeclaration)iter.next();
			identifier = indexNode.getChild(140);
			Symbol fieldSymbol = createSymbol(identifier, identifier.getName(), 21, "Index");
			fieldSymbol.setParent(tempTable);
			tempTable.addChildSymbols(fieldSymbol);
		}

		return false;
	}

	@Override
	public boolean visit(final QueryDeclaration node) {
		return false;
	}

	@Override
	public boolean visit(ConstructorDeclaration node) {
		// Each of the four callable kinds casts to CallableDeclaration to reach the shared
		// overload below instead of recursing into itself.
		return visit((CallableDeclaration)node);
	}

	@Override
	public boolean visit(DestructorDeclaration node) {
		return visit((CallableDeclaration)node);
	}

	@Override
	public boolean visit(MethodDeclaration node) {
		return visit((CallableDeclaration)node);
	}

	@Override
	public boolean visit(PropertyMethod node) {
		return visit((CallableDeclaration)node);
	}
	
	@Override
	public boolean visit(EventDeclaration node){
		IASTNode child = node.getChild(140);
		if (child == null)
			return false;
		// Event name is the text of the first child of child 140, not its getName.
		String name = child.getFirstChild1().getText();
		createSymbol(child, name, 12, "Event");

		return true;
		
	}
	
	public boolean visit(CallableDeclaration callable) {
		// Falls back to the callable node itself when it has no first-level child of type 140;
		// createMethodSymbol then positions the symbol at the callable's first child.
		IASTNode identifier = callable.getChildFirstLevel(140);
		if (identifier == null)
			identifier = callable;
		// Kind and return type come from the declaration, not from fixed constants as in the other
		// visits.
		createMethodSymbol(identifier, callable.getName(), callable.getMethodType(), callable.getReturnType(), callable);

		return true;
	}
	

	@Override
	public boolean visit(TypeDeclaration tdNode) {
		IASTNode typeNameNode = tdNode.getChild(186);
		if (typeNameNode == null)
			return false;
		String type = tdNode.getName();
		if (type == null)
			return false;
		// Keeps only the part after the last dot as the name while the full name becomes the type;
		// "pkg.sub.Shape" gives name "Shape" and type "pkg.sub.Shape", and a name without dots is
		// used whole.
		String name = type;
		int dot = type.lastIndexOf('.');
		if (dot != -1)
			name = type.substring(dot + 1, type.length());
		// Kind is 70, or 71 when child 573 is present.
		int kind = 70;
		if (tdNode.getChild(573) != null)
			kind = 71;
		createSymbol(typeNameNode, name, kind, type);

		return true;
	}

	@Override
	public boolean visit(final Identifier identifier) {
		String type = "";
		int kind = -1;
		IASTNode parentNode = identifier.getParent();
		if (parentNode == null)
			return false;
		// The parent's node type decides kind and type string; types 170, 148, 185, 158 and any
		// unlisted type add no symbol, while 191 breaks out with kind -1 and an empty type and is
		// still recorded.
		switch (parentNode.getType()) {
			case 191 :
				break;
			case 395 :
				{
					type = "Column";
					kind = 36;
					break;
				}
			case 170 :
				return false;
			case 672 :
				{
					type = "Index";
					kind = 37;
					break;
				}
			case 179 :
				{
					type = "Table";
					kind = 27;
					break;
				}
			case 148 :
				return false;
			case 100 :
				{
					type = "Buffer";
					kind = 6;
					break;
				}
			case 185 :
				return false;
			case 108 :
				{
					type = "Dataset";
					kind = 28;
					break;
				}
			case 93 :
				{
					// A parent of type 93 is cast to ArgumentDeclaration, and its type name is
					// used as the type.
					ArgumentDeclaration arg = (ArgumentDeclaration)parentNode;
					type = arg.getTypeName();
					kind = 73;
					break;
				}
			case 227 :
				{
					type = "Alias";
					kind = 26;
					break;
				}
			case 159 :
				{
					type = "Program";
					kind = 4;
					break;
				}
			case 152 :
				{
					type = "Parameter";
					// Type defaults to "Parameter", but when child 505 exists the text of the node
					// right after it replaces that.
					IASTNode asNode = parentNode.getChild(505);
					if (asNode != null)
						type = asNode.getNextSibling1().getText();
					kind = 50;
					break;
				}
			case 187 :
				{
					// Needs child 507, whose next sibling's text becomes the type; without it no
					// symbol is made.
					IASTNode define = parentNode.getChild(507);
                    if (define == null)
                        return false;
					type = define.getNextSibling1().getText();
					kind = 9;
					break;
				}
			case 158 :
				return false;
			default :
				{
					return false;
				}

		}
		createSymbol(identifier, identifier.getName(), kind, type);
		return false;
	}

	/**
	 * Create a symbol.
	 *
	 */
	protected Symbol createSymbol(IASTNode identifier, String name, int kind, String type) {
		// End position is start plus the length of the identifier's first child, so start 120 and
		// length 5 give end 125. With a null identifier or no first child, positions and
		// containing node are left unset. The containing block is the node that owns the current
		// table.
		Symbol symbol = new Symbol(name, kind, type);
		IASTNode node = null;
		if (identifier != null) {
			node =  identifier.getFirstChild1();
			if (node != null){
				int startPosition = node.getStartPosition();
				int length = node.getLength();
				symbol.setStartPosition(startPosition);
				symbol.setEndPosition(startPosition + length);
			}
		}
		symbol.setContainingBlock(currentSymbolTable.getContainingNode());
		symbol.setContainingNode(node);
		currentSymbolTable.addSymbol(symbol);
		return symbol;
	}

	/**
	 * Unlike createSymbol, it reads identifier directly and returns null without adding anything
	 * when there is no first child. The node of the current table goes both to MethodSymbol and to
	 * the containing block.
	 */
	protected Symbol createMethodSymbol(IASTNode identifier, String name, int kind, String type, IASTNode methodNode) {
		IASTNode methodBlock = currentSymbolTable.getContainingNode();
		IASTNode node = identifier.getFirstChild1();
		if (node != null) {
			Symbol symbol = new MethodSymbol(name, kind, type, methodBlock);
			int startPosition = node.getStartPosition();
			int length = node.getLength();
			symbol.setStartPosition(startPosition);
			symbol.setEndPosition(startPosition + length);
			symbol.setContainingBlock(methodBlock);
			symbol.setContainingNode(node);
			currentSymbolTable.addSymbol(symbol);
			return symbol;
		}
		return null;
	}

	/**
	 * Create a new symbol table.
	 *
	 */
	protected void newSymbolTable(SymbolTable parent, IASTNode node) {
		// The new table's parent is the table current before the call, and it is tied to the given
		// node, which becomes the containing block of symbols created in it.
		currentSymbolTable = new SymbolTable(currentSymbolTable, node);
	}
	
	/*
	 * Checks the extent option and marks the symbol as an array
	 * 
	 */
	private void checkExtentOption(Symbol symbol, IASTNode optionsChild) {
		// Marks the symbol as an array whenever child 814 exists, even if no size can be read. A
		// first child named "10" sets size 10, while a non-numeric name leaves the size as it was,
		// such as one copied by checkLikeOption.
		IASTNode extentChild = optionsChild.getChild(814);
		if (extentChild != null) {
			IASTNode number = extentChild.getFirstChild1();
			if (number != null) {
				try {
					String name = number.getName();
					if (name != null) {
						int arrSize = Integer.parseInt(name);
						symbol.setArraySize(arrSize);
					}
				} catch (NumberFormatException e){
					// extent is not a numeric literal
				}
			}
			symbol.setArray(true);
		}
	}
	
	/*
	 * Checks the like option and copies type and array data from the referenced symbol
	 * 
	 */
	private void checkLikeOption(Symbol symbol, IASTNode optionsChild) {
		// with name "like"
		IASTNode likeChild = optionsChild.getChild(272);
		// Looks up the referenced name by its node in the current table and copies type, array
		// flag and array size; if nothing is found the symbol keeps its own type.
		if (likeChild != null) {
			IASTNode fieldName = likeChild.getChild(170);
			if (fieldName != null) {
				IASTNode identifier1 = fieldName.getChild(140);
				if (identifier1 != null) {
					// find symbols with same name
					Symbol refSymbol = currentSymbolTable.findSymbol(identifier1.getFirstChild1());
					if (refSymbol != null) {
						symbol.setType(refSymbol.getType());
						symbol.setArray(refSymbol.isArray());
						symbol.setArraySize(refSymbol.getArraySize());
					}
				}
			}
		}
	}
}
