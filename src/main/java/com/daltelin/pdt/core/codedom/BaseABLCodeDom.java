package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.FieldStatement;
import com.daltelin.pdt.core.ast.FrameField;
import com.daltelin.pdt.core.ast.IASTKeywordGroups;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.MethodCall;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.Parameter;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for creating a code dom representation of the ast of an abl class.
 */
public abstract class BaseABLCodeDom {
	/**
	 * Root of the generated tree. Namespaces are added to it only by buildCompileUnit, and
	 * cleanReferences walks it.
	 */
	protected final CompileUnit fDOM = new CompileUnit();

	protected String fNamespace;

	protected String fTypeName;

	protected String fSuperClass;

	protected ICompilationUnit fAST;

	/**
	 * Builds nothing, so every field stays null and fDOM stays empty until a subclass fills them.
	 */
	protected BaseABLCodeDom() {}

	/**
	 * Constructor
	 */
	public BaseABLCodeDom(ICompilationUnit cu) throws CodeDomException {
		fAST = cu;

		TypeDeclaration td = cu.getTypeDeclaration();
		if (td != null) {
			fTypeName = td.getClassName();
			fNamespace = td.getPackageName();
		} else {
			fTypeName = "DefaultType";
			fNamespace = "DefaultNamespace";
		}
		// This runs inside the constructor, so any override it reaches runs before the subclass's
		// own field initializers and constructor body.
		buildCompileUnit();
	}

	/**
	 * Constructor for CodeDOM that the package and name does not need to be the same as the class in
	 * the root of the ast.
	 */
	public BaseABLCodeDom(String namespace, String typeName, ICompilationUnit cu)
			throws CodeDomException {
		fAST = cu;
		fNamespace = namespace;
		fTypeName = typeName;
		buildCompileUnit();
	}

	/**
	 * Constructor that parses the given code into an ast first.
	 */
	public BaseABLCodeDom(String namespace, String typeName, String code) throws CodeDomException {
		fAST = ASTManager.getASTManager().createAST(code, null, null, 0);
		fNamespace = namespace;
		fTypeName = typeName;
		buildCompileUnit();
	}

	/**
	 * Retrieve root element of code dom
	 */
	public CompileUnit getCodeDom() {
		return fDOM;
	}

	protected Namespace buildNamespace(String namespace) {
		Namespace nameSpace = new Namespace(namespace);

		List<UsingDeclaration> imports = fAST.getUsingDeclarations();

		for (UsingDeclaration declaration : imports) {
			// Wildcard imports lose their last two characters, so "a.b.*" is imported as "a.b".
			if (declaration.getName().endsWith("*")) {
				nameSpace.addImport(new NamespaceImport(declaration.getName().substring(0,
						declaration.getName().length() - 2)));
			} else {
				nameSpace.addImport(new NamespaceImport(declaration.getName()));
			}
		}

		return nameSpace;
	}

	protected void buildCompileUnit() throws CodeDomException {

		Namespace ns = buildNamespace(fNamespace);

		fDOM.addNamespace(ns);

		DOMTypeDeclaration dtd = new DOMTypeDeclaration(fTypeName);

		ns.addClass(dtd);

		// Get additional AST information from this
		TypeDeclaration td = fAST.getTypeDeclaration();

		if (td != null) {
			if (td.getInherits() != null)
				fSuperClass = td.getInherits().getQualifiedName();
			if (td.isAbstract()) {
				// Bit 1 of the type attributes is set for an abstract class; any other bits
				// already set are kept.
				dtd.setAttributes(dtd.getAttributes() | 1);
			}
		}

		TypeReference baseType = null;
		if (fSuperClass != null) {
			try {
				baseType = buildTypeReference(fSuperClass);
			} catch (CodeDomException e) {
				// fSuperClass is set only when td is non-null, so td can be used here. The wrapped
				// error gets the location of the class declaration.
				throw new CodeDomException(e.getMessage(), getLineOfOffset(td.getStartPosition()
						- 1), td.getFileName(), e);
			}

			if (baseType != null) {
				dtd.addBaseType(baseType);
			}
		}

		// Members go in as fields, then properties, then events, then methods. A builder that
		// returns null adds nothing.
		List<VariableDeclarationStatement> fields = fAST.getVariables();
		for (VariableDeclarationStatement declaration : fields) {
			MemberField field = buildMemberField(declaration);
			if (field != null)
				dtd.addMember(field);
		}

		List<PropertyDeclaration> properties = fAST.getProperties();
		for (PropertyDeclaration declaration : properties) {
			MemberProperty property = buildMemberProperty(declaration);
			if (property != null)
				dtd.addMember(property);
		}

		List<EventDeclaration> events = fAST.getEvents();
		for (EventDeclaration declaration : events) {
			MemberEvent event = buildMemberEvent(declaration);
			if (event != null)
				dtd.addMember(event);
		}

		List<MethodDeclaration> methods = fAST.getMethods();
		for (MethodDeclaration declaration : methods) {
			MemberMethod method = buildMemberMethod(declaration);
			if (method != null)
				dtd.addMember(method);
		}

		List<UIDeclaration> widgets = fAST.getWidgets();
		for (UIDeclaration declaration : widgets) {

			// Frame declaration
			if (declaration.getDeclarationType() == 246) {
				// Each such widget becomes a second class in the same namespace, next to the main
				// type.
				DOMTypeDeclaration frameType = new DOMTypeDeclaration(declaration.getName());

				frameType.declaration = declaration;

				ns.addClass(frameType);

				IASTNode child = declaration.getFirstChild1();
				// The walk stops at the first child that is not a FrameField.
				while (child != null && child instanceof FrameField) {
					FrameField field = (FrameField) child;

					// Frame fields are not added to the DOM
					child = child.getNextSibling1();
				}
			}
		}
	}

	/**
	 * Start parsing a statement or an expression
	 * 
	 * @param astExp
	 * @return
	 * @throws CodeDomException
	 */
	protected CodeExpression buildCodeExpression(IASTNode astExp) throws CodeDomException {
		// TODO: Need to be able to handle assignment meta statements that
		// contain two expressions
		// One left hand expression and a right hand expression
		CodeExpression ce = null;

		// Returns null for a null node or for a node without children.
		if (astExp == null || astExp.getFirstChild1() == null) {
			return ce;
		}

		// Extract semantic expression from the ast
		IASTNode exptype = astExp;
		// Wrapper nodes of these two types are unwrapped to their first child before the switch.
		if (astExp.getType() == 121
				|| astExp.getType() == 55) {
			exptype = astExp.getFirstChild1();

			if (exptype.getType() == 50) {
				IASTNode exp = exptype.getNextSibling1();
				// Only a following sibling of the wrapper type is built. Otherwise this node
				// yields null.
				if (exp != null && exp.getType() == 121) {
					return buildCodeExpression(exptype.getNextSibling1());
				}

				return null;
			} else if (Arrays.binarySearch(IASTKeywordGroups.BINARY__OPERATORS, exptype.getType()) >= 0) {
				// if there are 2 element then this is likely to be a Binary
				// Operator expression
				int expnodes = 0;
				IASTNode child = exptype.getFirstChild1();
				while (child != null) {
					if (child.getNumberOfChildren() > 0)
						expnodes++;

					child = child.getNextSibling1();
				}

				// Exactly two children that have children of their own mark a binary expression.
				// One or three fall through.
				if (expnodes == 2) {
					return buildBinaryOperatorExpression(exptype);
				}

				if (exptype.getType() == 55) {
					// A nested wrapper of the same type is unwrapped again by recursion.
					return buildCodeExpression(exptype);
				}
			}
		}

		switch (exptype.getType()) {
		case 140:
			ce = buildIdentifierExpression(null, (Identifier) exptype);
			break;

		case 149:
			ce = buildMethodInvokeExpression(null, (MethodCall) exptype);
			break;

		case 150:
			ce = buildObjectCreateExpression((MethodCall) exptype);
			break;

		case 163:
			ce = buildQualifiedExpression(exptype);
			break;

		case 170:
		case 186:
			ce = buildTypeReferenceExpression(exptype.getName());
			break;

		case 175:
			ce = buildSystemHandleExpression(exptype);
			break;

		case 177: {
			// Constant value; its first child holds the kind of literal
			IASTNode valtype = exptype.getFirstChild1();
			switch (valtype.getType()) {
			case 49:
				// Drops the first and last characters of the literal text, so the text must be at
				// least two characters long.
				String value = valtype.getText().substring(1, valtype.getText().length() - 1);
				ce = buildPrimitiveExpression(value);
				break;
			case 65:
				ce = new PrimitiveExpression(null);
				break;
			case 151:
				ce = buildPrimitiveExpression((com.daltelin.pdt.core.ast.Number) valtype);
				break;
			case 268:
			case 270:
				ce = new PrimitiveExpression(true);
				break;
			case 269:
			case 271:
				ce = new PrimitiveExpression(false);
				break;
			default:
				break;
			}
			break;
		}

		default:
			break;
		}

		return ce;
	}

	protected CodeExpression buildBinaryOperatorExpression(IASTNode opnode) throws CodeDomException {
		CodeExpression ce = null;
		IASTNode left = opnode.getFirstChild1();
		if (left != null) {
			IASTNode right = left.getNextSibling1();
			if (right != null) {
				CodeExpression leftExp = buildCodeExpression(left);
				// The left side is built before the operator is checked, so an unsupported
				// operator throws only after the left side has been built.
				int operatorType = buildBinaryOperatorType(opnode).ordinal();
				CodeExpression rightExp = buildCodeExpression(right);
				// Either side failing to build makes the whole expression null instead of half an
				// operator.
				if (leftExp != null && rightExp != null)
					ce = new BinaryOperatorExpression(leftExp, operatorType, rightExp);
			}
		}

		return ce;
	}

	/**
	 * The BinaryOperatorType of an operator node
	 */
	protected BinaryOperatorType buildBinaryOperatorType(IASTNode opnode) throws CodeDomException {
		switch (opnode.getType()) {
		case 77:
			return BinaryOperatorType.Add;
		case 1203:
			return BinaryOperatorType.Subtract;
		case 78:
			return BinaryOperatorType.Multiply;
		case 79:
			return BinaryOperatorType.Divide;
		case 757:
			return BinaryOperatorType.Modulus;
		case 75:
		case 471:
			return BinaryOperatorType.ValueEquality;
		case 770:
			return BinaryOperatorType.IdentityInequality;
		case 164:
			return BinaryOperatorType.BooleanAnd;
		case 842:
			return BinaryOperatorType.BooleanOr;
		case 736:
			return BinaryOperatorType.LessThan;
		case 710:
			return BinaryOperatorType.LessThanOrEqual;
		case 616:
			return BinaryOperatorType.GreaterThan;
		case 575:
			return BinaryOperatorType.GreaterThanOrEqual;
		default:
			// Any operator node without a case here aborts the build with an error instead of
			// returning null.
			String msg = MessageFormat.format("Unknown or unsupported operator {0}", opnode.getText());
			throw new CodeDomException(msg, getLineOfOffset(opnode.getStartPosition()
					- 1), opnode.getFileName());
		}
	}

	protected CodeExpression buildPrimitiveExpression(String value) {
		return new PrimitiveExpression(value);
	}

	protected abstract int getLineOfOffset(int offset);

	/**
	 * Find the most precise number accepted. fall back to BigInteger.
	 * 
	 * @param node
	 * @return
	 */
	protected CodeExpression buildPrimitiveExpression(com.daltelin.pdt.core.ast.Number node)
			throws CodeDomException {
		String num = node.getName();

		if (node.isNegative()) {
			num = "-" + num;
		}
		// Text with a '.' tries Float, then Double. Text without one tries Integer, then Long,
		// then BigInteger.
		if (num.indexOf('.') >= 0) {
			try {
				Float f = Float.parseFloat(num);
				// Float is kept only if it equals the text exactly. "0.5" stays Float, but
				// "3.14159265" prints as "3.1415927" and goes on to Double.
				if (new java.math.BigDecimal(num).compareTo(new java.math.BigDecimal(f.toString())) != 0)
					throw new NumberFormatException(num);
				return new PrimitiveExpression(f);
			} catch (NumberFormatException e) {
				try {
					Double d = Double.parseDouble(num);
					// Double is taken without an exactness check.
					return new PrimitiveExpression(d);
				} catch (NumberFormatException nfe2) {
					throw new CodeDomException(nfe2.toString(),
							getLineOfOffset(node.getStartPosition()
									- 1),
							node.getFileName(), nfe2);
				}
			}
		} else {
			try {
				Integer i = Integer.parseInt(num);
				return new PrimitiveExpression(i);
			} catch (NumberFormatException e) {
				try {
					Long l = Long.parseLong(num);
					return new PrimitiveExpression(l);
				} catch (NumberFormatException e1) {
					try {
						// fall back on BigInteger
						BigInteger bi = new BigInteger(num);
						// check if number truly fits in UInt64
						if (bi.compareTo(new BigInteger("18446744073709551615")) == 1) {
							String msg = MessageFormat.format("Number {0} is too large to fit in {1}",
									num, "System.UInt64");
							throw new NumberFormatException(msg);
						}
						// Negative values past the Long range are rejected, since UInt64 has no
						// sign.
						if (bi.signum() == -1) {
							String msg = MessageFormat.format(
									"Number {0} is negative and cannot fit in {1}", num, "System.UInt64");
							throw new NumberFormatException(msg);
						}
						return new PrimitiveExpression(bi);
					} catch (NumberFormatException nfe4) {
						throw new CodeDomException(nfe4.toString(),
								getLineOfOffset(node.getStartPosition()
										- 1),
								node.getFileName(), nfe4);
					}
				}
			}
		}
	}

	/**
	 * Build either a class qualification or namespace name
	 * 
	 * <ul>
	 * <li>StringUtil.toClass
	 * <li>Package.StringUtil.toClass
	 * </ul>
	 * 
	 * @param node
	 * @return
	 */
	protected CodeExpression buildQualifiedExpression(IASTNode node) throws CodeDomException {
		// There has to be a parent exp, either a typereference or a object or a
		// method invoke
		CodeExpression result = null;

		// Elements are applied left to right, and each one extends the result of the ones before
		// it. A node with no children yields null.
		IASTNode element = node.getFirstChild1();
		while (element != null) {
			if (element instanceof TypeName) {
				TypeName tn = (TypeName) element;
				// A TypeName starts a new chain and discards any earlier result. So does a system
				// handle.
				result = buildTypeReferenceExpression(tn.getQualifiedName());

			} else if (element instanceof Identifier) {
				result = buildIdentifierExpression(result, (Identifier) element);

			} else if (element instanceof MethodCall) {
				result = buildMethodInvokeExpression(result, (MethodCall) element);

			} else if (element.getType() == 175) {
				result = buildSystemHandleExpression(element);
			} else {
				// One unsupported element, or one step that builds null, makes the whole chain
				// null.
				return null;
			}

			if (result == null)
				return null;
			element = element.getNextSibling1();
		}

		return result;
	}

	protected boolean isAnyEventDefined(CodeExpression expression, Identifier idNode) {
		// Always false here, so an identifier followed by Subscribe still becomes a method
		// reference unless a subclass overrides this.
		return false;
	}

	protected CodeExpression buildIdentifierExpression(CodeExpression target, Identifier idNode)
			throws CodeDomException {
		CodeExpression result = null;

		// Simplest cases put at the top
		if (target != null && !(target instanceof ThisReferenceExpression)) {
			result = buildTypeMemberReference(target, idNode);

		} else {

			// Find information about this name
			IASTNode scopeNode = null;
			ISymbolDeclaration declNode = idNode.getDeclaration();

			if (declNode instanceof IASTNode) {
				scopeNode = (IASTNode) ((IASTNode) declNode).getContainingScope(
						IScope.VARIABLE_SCOPE.intValue()).getScopeOwner();
			}

			// The checks run in order: variable scope, method, property, field scope, type name,
			// then member of this.
			if (scopeNode != null && scopeNode.getType() == 148) {
				result = new VariableReferenceExpression(declNode.getName());
				result.declaration = declNode;

				// If variable with not null index Expression
				Expression indExp = idNode.getIndex();
				if (indExp != null) {
					CodeExpression index = buildCodeExpression(indExp);
					result = new ArrayIndexerExpression(result, new CodeExpression[] { index });
				}

			} else if (declNode instanceof MethodDeclaration) {
				MethodDeclaration methodDeclaration = (MethodDeclaration) declNode;

				CodeExpression targetExpression = target == null ? new ThisReferenceExpression()
						: target;

				if (checkEventSubscribe(idNode) && isAnyEventDefined(targetExpression, idNode)) {
					result = buildTypeMemberReference(targetExpression, idNode);
				} else {
					result = new MethodReferenceExpression(targetExpression, methodDeclaration
							.getName());
				}
			} else if (declNode instanceof PropertyDeclaration) {
				PropertyDeclaration propertyDeclaration = (PropertyDeclaration) declNode;

				CodeExpression targetExpression = target == null ? new ThisReferenceExpression()
						: target;

				result = new PropertyReferenceExpression(targetExpression, propertyDeclaration
						.getName());

			} else if (scopeNode != null && scopeNode.getType() == 105) {
				CodeExpression targetExpression = target == null ? new ThisReferenceExpression()
						: target;

				result = new FieldReferenceExpression(targetExpression, declNode.getName());
				result.declaration = declNode;

				// If array with not null index Expression
				Expression indExp = idNode.getIndex();
				if (indExp != null) {
					CodeExpression index = buildCodeExpression(indExp);
					result = new ArrayIndexerExpression(result, new CodeExpression[] { index });
				}

			} else if (target == null && idNode instanceof TypeName) {
				result = buildTypeReferenceExpression(idNode.getName());

			} else {
				result = buildTypeMemberReference(target == null ? new ThisReferenceExpression() : target, idNode);
			}

			// The declaration is attached last, so it lands on the outer ArrayIndexerExpression
			// when an index was added.
			result.declaration = declNode;
		}

		return result;
	}

	private boolean checkEventSubscribe(Identifier identifier) {
		// Every later sibling is searched, not just the next one, and the name is matched without
		// regard to case.
		IASTNode node = identifier.getNextSibling1();

		while (node != null) {
			if (node instanceof MethodCall) {
				if ("Subscribe".equalsIgnoreCase(node.getName())) {
					return true;
				}
			}
			node = node.getNextSibling1();
		}

		return false;
	}

	protected TypeReferenceExpression buildTypeReferenceExpression(String name)
			throws CodeDomException {
		if (name == null)
			return null;

		return new TypeReferenceExpression(name);
	}

	protected TypeReference buildTypeReference(String name) throws CodeDomException {
		if (name == null)
			return null;

		return new TypeReference(name);
	}

	protected CodeExpression buildTypeMemberReference(CodeExpression target, Identifier idNode)
			throws CodeDomException {
		return new PropertyReferenceExpression(target, idNode.getName());
	}

	/**
	 * Builds a MethodInvokeExpression
	 * 
	 * @param target
	 * @param mc
	 * @return
	 * @throws CodeDomException
	 */
	protected CodeExpression buildMethodInvokeExpression(CodeExpression target, MethodCall mc)
			throws CodeDomException {
		// A call with no target is taken as a call on this.
		if (target == null) {
			target = new ThisReferenceExpression();
		}

		CodeExpression[] cpe = buildMethodArguments(mc);
		if (cpe == null)
			return null;

		return new MethodInvokeExpression(target, mc.getName(), cpe);
	}

	/**
	 * Build list of arguments for method call or object create
	 * 
	 * @param mc
	 * @return the arguments, or null when one is not expressed
	 * @throws CodeDomException
	 */
	protected CodeExpression[] buildMethodArguments(MethodCall mc) throws CodeDomException {
		Parameter[] parameters = mc.getParameters();
		// A call without parameters gives an empty array, not null.
		CodeExpression[] cpe = new CodeExpression[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			// the expression, past the INPUT, OUTPUT or INPUT-OUTPUT token
			IASTNode exp = parameters[i].getChildFirstLevel(121);
			// If a parameter has no expression child, its slot stays null and the whole call is
			// dropped.
			if (exp != null)
				cpe[i] = buildCodeExpression(exp);
			if (cpe[i] == null)
				return null;
		}
		return cpe;
	}

	/**
	 * Generate an object create expression
	 * 
	 * @param mc
	 * @return
	 * @throws CodeDomException
	 */
	protected ObjectCreateExpression buildObjectCreateExpression(MethodCall mc)
			throws CodeDomException {
		TypeReference createTypeReference = null;
		try {
			createTypeReference = buildTypeReference(mc.getName());
		} catch (CodeDomException e) {
			throw new CodeDomException(e.getMessage(),
					getLineOfOffset(mc.getStartPosition()
							- 1), mc
							.getFileName(), e);
		}

		CodeExpression[] arguments = buildMethodArguments(mc);
		return arguments == null ? null : new ObjectCreateExpression(createTypeReference, arguments);
	}

	/**
	 * Builds a basic statement...
	 * 
	 * @param stmt
	 * @return
	 * @throws CodeDomException
	 */
	protected CodeStatement buildCodeStatement(IStatement stmt) throws CodeDomException {
		IASTNode node = (IASTNode) stmt;
		CodeStatement cs = null;

		// Statements of any other type give null, and buildMemberMethod skips them.
		if (stmt.getStatementType() == 509) {
			VariableDeclarationStatement declaration = (VariableDeclarationStatement) stmt;
			cs = buildLocalVariable(declaration);
		} else if (stmt.getStatementType() == 130) {
			// A statement of this type that is not an assignment gives null.
			if (((FieldStatement) stmt).isAssignment())
				cs = buildAssignStatement(stmt);
		}

		else if (stmt.getStatementType() == 122) {
			IASTNode expnode = node.getFirstChild1();
			CodeExpression ce = buildCodeExpression(expnode);
			if (ce != null) {
				if (ce instanceof StatementExpression) {
					// An expression that wraps a statement is unwrapped rather than wrapped again.
					cs = ((StatementExpression) ce).getStatement();
				} else {
					cs = new DOMExpressionStatement(ce);
				}
			}
		}
		return cs;
	}

	/**
	 * Build a member field ..
	 * 
	 * @param declaration
	 * @return
	 */
	protected MemberField buildMemberField(VariableDeclarationStatement declaration)
			throws CodeDomException {

		// A name and a data type are both required. Either one missing aborts the build.
		if (declaration.getName() == null) {
			throw new CodeDomException("Variable declaration does not have a name",
					getLineOfOffset(declaration.getStartPosition()
							- 1), declaration
							.getFileName());
		}

		TypeName typeName = declaration.getDataType();
		TypeReference typeMember = null;
		if (typeName != null) {
			try {
				typeMember = buildTypeReference(typeName.getQualifiedName());
			} catch (CodeDomException e) {
				throw new CodeDomException(e.getMessage(),
						getLineOfOffset(declaration.getStartPosition()
								- 1), declaration
								.getFileName(), e);
			}

			if (typeMember == null) {
				String msg = MessageFormat.format("Unknown datatype {0} for field {1}", typeName
						.getQualifiedName(), declaration.getName());
				throw new CodeDomException(msg, getLineOfOffset(declaration.getStartPosition()
						- 1), declaration.getFileName());
			} else {
				MemberField field = new MemberField(typeMember, declaration.getName());

				if (declaration.getAccessModifier() == 294) {
					field.setAttributes(field.getAttributes() | TypeMember.PRIVATE);
				} else if (declaration.getAccessModifier() == 295) {
					field.setAttributes(field.getAttributes() | TypeMember.PUBLIC);
				} else if (declaration.getAccessModifier() == 296) {
					field.setAttributes(field.getAttributes() | TypeMember.FAMILY);
				} else {
					// A modifier outside the three handled values gives PUBLIC.
					field.setAttributes(field.getAttributes() | TypeMember.PUBLIC);
				}

				return field;
			}
		} else {
			String msg = MessageFormat.format("Unknown datatype for field {0}", declaration
					.getName());
			throw new CodeDomException(msg, getLineOfOffset(declaration.getStartPosition()
					- 1), declaration.getFileName());
		}
	}

	/**
	 * Build a member method
	 * 
	 * @param declaration
	 * @return
	 */
	protected MemberMethod buildMemberMethod(MethodDeclaration declaration)
			throws CodeDomException {
		MemberMethod method = new MemberMethod();

		method.setName(declaration.getName());

		TypeReference returnType = null;
		try {
			returnType = buildTypeReference(declaration.getReturnType());
		} catch (CodeDomException e) {
			throw new CodeDomException(e.getMessage(),
					getLineOfOffset(declaration.getStartPosition()
							- 1), declaration
							.getFileName(), e);
		}

		if (returnType != null) {
			method.setReturnType(returnType);
		}

		IStatement stmt = declaration.getFirstChildStatement();
		while (stmt != null) {
			CodeStatement cs = buildCodeStatement(stmt);
			if (cs != null) {
				method.addStatement(cs);
			}
			stmt = stmt.getNextStatement();
		}
		return method;
	}

	protected MemberEvent buildMemberEvent(EventDeclaration declaration) throws CodeDomException {
		// The delegate name wins over the return type. If both are null, the event type is null.
		String typeName = declaration.getDelegateName() != null ? declaration.getDelegateName()
				: declaration.getReturnType();
		MemberEvent event = new MemberEvent(new TypeReference(), buildTypeReference(typeName));
		event.setName(declaration.getName());

		if (declaration.getAccessModifier() == 294) {
			event.setAttributes(event.getAttributes() | TypeMember.PRIVATE);
		} else if (declaration.getAccessModifier() == 296) {
			event.setAttributes(event.getAttributes() | TypeMember.FAMILY);
		} else {
			event.setAttributes(event.getAttributes() | TypeMember.PUBLIC);
		}
		return event;
	}

	protected MemberProperty buildMemberProperty(PropertyDeclaration declaration)
			throws CodeDomException {
		declaration.getAnnotations();

		// name, type and access as the field of the same declaration would have them
		MemberField field = buildMemberField(declaration);
		MemberProperty property = new MemberProperty();
		property.setName(field.getName());
		property.setTypeReference(field.getTypeReference());
		property.setAttributes(field.getAttributes());

		for (IASTNode child = declaration.getFirstChild1(); child != null; child = child.getNextSibling1()) {
			// get and set accessors are recognised without regard to case.
			if (child instanceof PropertyMethod && "get".equalsIgnoreCase(child.getName()))
				property.setHasGet(true);
			else if (child instanceof PropertyMethod && "set".equalsIgnoreCase(child.getName()))
				property.setHasSet(true);
		}
		return property;
	}

	/**
	 * Build code statement that is a variable..
	 * 
	 * @param declaration
	 * @return
	 */
	protected CodeStatement buildLocalVariable(VariableDeclarationStatement declaration)
			throws CodeDomException {
		// Uses the unqualified type name, unlike member fields, which use the qualified one. The
		// data type must be non-null.
		return new DOMVariableDeclaration(declaration.getDataType().getName(),
				declaration.getName());
	}

	/**
	 * Build assign statement
	 * 
	 * @param stmt
	 * @return
	 * @throws CodeDomException
	 */
	protected CodeStatement buildAssignStatement(IStatement stmt) throws CodeDomException {
		IASTNode node = (IASTNode) stmt;
		CodeStatement cs = null;

		IASTNode astLeft = null;
		IASTNode astRight = null;

		IASTNode child = node.getFirstChild1().getFirstChild1();
		while (child != null) {
			// The first child that has children is the left side. The last later one is the right
			// side.
			if (child.getNumberOfChildren() > 0) {
				if (astLeft == null) {
					astLeft = child;
				} else {
					astRight = child;
				}
			}
			child = child.getNextSibling1();
		}

		CodeExpression left = buildCodeExpression(astLeft);
		CodeExpression right = buildCodeExpression(astRight);

		// If either side fails to build, no statement is produced.
		if (left != null && right != null)
			cs = new AssignStatement(left, right);

		return cs;
	}

	protected CodeExpression buildSystemHandleExpression(IASTNode node) throws CodeDomException {
		IASTNode syshandle = node.getFirstChild1();
		if (syshandle == null) {
			return null;
		}
		switch (syshandle.getType()) {
		// Only this one handle type is supported. Any other aborts with an error, while a handle
		// node without children gives null.
		case 1131:
			return new ThisReferenceExpression();
		default:
			String msg = MessageFormat.format("Unknown or unsupported system handle {0}",
					syshandle.getName());
			throw new CodeDomException(msg, getLineOfOffset(node.getStartPosition()
					- 1), node.getFileName());
		}
	}

	public void cleanReferences() {
		DomObjectVisitor visitor = new DomObjectVisitor() {
			@Override
			public boolean visitCodeObject(CodeObject codeObject) {
				// Clears every AST link in the tree so the DOM no longer holds AST nodes.
				// Returning true goes on into children.
				codeObject.declaration = null;
				return true;
			}
		};
		fDOM.accept(visitor);
	}

	/**
	 * @return the namespace
	 */
	public String getNamespace() {
		return fNamespace;
	}
}
