/*
 * Turns a short numeric type id into a new, empty CodeDom object of the matching class.
 * newCodeObject handles declaration-level ids itself. For any other id it asks
 * newCodeObjectExpression and then newCodeObjectStatement, and returns the first non-null result.
 * The three switch tables share no id, so each id reaches at most one constructor. An id found in
 * none of them yields null rather than an exception, and callers get a blank instance whose state
 * they must fill in themselves.
 */
package com.daltelin.pdt.core.codedom.marshall;

import com.daltelin.pdt.core.codedom.ArgumentReferenceExpression;
import com.daltelin.pdt.core.codedom.ArrayCreateExpression;
import com.daltelin.pdt.core.codedom.ArrayIndexerExpression;
import com.daltelin.pdt.core.codedom.AssignStatement;
import com.daltelin.pdt.core.codedom.AttachEventStatement;
import com.daltelin.pdt.core.codedom.AttributeArgument;
import com.daltelin.pdt.core.codedom.AttributeDeclaration;
import com.daltelin.pdt.core.codedom.BaseReferenceExpression;
import com.daltelin.pdt.core.codedom.BinaryOperatorExpression;
import com.daltelin.pdt.core.codedom.CastExpression;
import com.daltelin.pdt.core.codedom.CatchClause;
import com.daltelin.pdt.core.codedom.CodeExpression;
import com.daltelin.pdt.core.codedom.CodeObject;
import com.daltelin.pdt.core.codedom.CodeSnippetStatement;
import com.daltelin.pdt.core.codedom.CodeStatement;
import com.daltelin.pdt.core.codedom.CommentStatement;
import com.daltelin.pdt.core.codedom.ConditionStatement;
import com.daltelin.pdt.core.codedom.DOMConstructor;
import com.daltelin.pdt.core.codedom.DOMExpressionStatement;
import com.daltelin.pdt.core.codedom.DOMTypeDeclaration;
import com.daltelin.pdt.core.codedom.DOMVariableDeclaration;
import com.daltelin.pdt.core.codedom.DefaultValueExpression;
import com.daltelin.pdt.core.codedom.DelegateCreateExpression;
import com.daltelin.pdt.core.codedom.DelegateInvokeExpression;
import com.daltelin.pdt.core.codedom.DirectionExpression;
import com.daltelin.pdt.core.codedom.EventReferenceExpression;
import com.daltelin.pdt.core.codedom.FieldReferenceExpression;
import com.daltelin.pdt.core.codedom.IndexerExpression;
import com.daltelin.pdt.core.codedom.IterationStatement;
import com.daltelin.pdt.core.codedom.LabeledStatement;
import com.daltelin.pdt.core.codedom.MemberEvent;
import com.daltelin.pdt.core.codedom.MemberField;
import com.daltelin.pdt.core.codedom.MemberMethod;
import com.daltelin.pdt.core.codedom.MemberProperty;
import com.daltelin.pdt.core.codedom.MethodInvokeExpression;
import com.daltelin.pdt.core.codedom.MethodReferenceExpression;
import com.daltelin.pdt.core.codedom.MethodReturnStatement;
import com.daltelin.pdt.core.codedom.Namespace;
import com.daltelin.pdt.core.codedom.NamespaceImport;
import com.daltelin.pdt.core.codedom.ObjectCreateExpression;
import com.daltelin.pdt.core.codedom.ObjectDeleteStatement;
import com.daltelin.pdt.core.codedom.ParameterDeclarationExpression;
import com.daltelin.pdt.core.codedom.PrimitiveExpression;
import com.daltelin.pdt.core.codedom.PropertyReferenceExpression;
import com.daltelin.pdt.core.codedom.PropertySetValueReferenceExpression;
import com.daltelin.pdt.core.codedom.RemoveEventStatement;
import com.daltelin.pdt.core.codedom.StatementExpression;
import com.daltelin.pdt.core.codedom.ThisReferenceExpression;
import com.daltelin.pdt.core.codedom.TryCatchFinallyStatement;
import com.daltelin.pdt.core.codedom.TypeOfExpression;
import com.daltelin.pdt.core.codedom.TypeReference;
import com.daltelin.pdt.core.codedom.TypeReferenceExpression;
import com.daltelin.pdt.core.codedom.VariableReferenceExpression;
import com.galletro.ipccom.IPCException;

public class CodeDomObjectFactory {

	/**
	 * Private so the class is used only through its static methods and is never instantiated.
	 */
	private CodeDomObjectFactory() {
	}

	/**
	 * Returns a fresh instance for id, or null when no table knows it. For example, id 13 is not a
	 * declaration id, so the default branch calls newCodeObjectExpression, which returns a
	 * MethodInvokeExpression, and the statement table is skipped. Id 5 gets null from the
	 * expression table and then an AssignStatement from the statement table.
	 */
	public static CodeObject newCodeObject(short id) throws IPCException {
		
		switch (id){
		
		// Declaration-level ids are matched here first; only ids not listed fall through to the
		// default branch.
		case 50: return new Namespace();
		case 49: return new NamespaceImport(); 
		case 20: return new TypeReference();
		case 63: return new AttributeArgument();
		case 64: return new AttributeDeclaration();
		case 42: return new DOMTypeDeclaration();
		case 47: return new MemberField();
		case 45: return new MemberMethod();
		case 55: return new DOMConstructor();
		case 44: return new MemberProperty();
		case 46: return new MemberEvent();
		case 65: return new CatchClause();
		default:{
		    // not a declaration type: try expressions, then statements
		    CodeObject newObject = newCodeObjectExpression(id);
		    // Statements are tried only when the expression table had no match; if both return
		    // null, null is passed on to the caller, as for id 0.
		    if (newObject == null)
		        newObject = newCodeObjectStatement(id);
		    return newObject;
		}
		}
	}
	
	/**
	 * Maps expression ids to new expression objects and returns null for every other id, which is
	 * what lets newCodeObject chain on to the statement table. Being public, it can also be called
	 * directly when only an expression is acceptable.
	 */
	public static CodeExpression newCodeObjectExpression(short id) throws IPCException {
	    switch(id) {
			case 40: return new ArgumentReferenceExpression(); 
			case 19: return new ArrayCreateExpression();
			case 26: return new ArrayIndexerExpression(); 
			case 25: return new BaseReferenceExpression(); 			
			case 39: return new BinaryOperatorExpression();
			case 16: return new CastExpression();
			case 41: return new DefaultValueExpression();
			case 10: return new DelegateCreateExpression();
			case 38: return new DelegateInvokeExpression();
			case 37: return new DirectionExpression();
			case 21: return new EventReferenceExpression();
			case 11: return new FieldReferenceExpression();			
			case 36: return new IndexerExpression();
			case 13: return new MethodInvokeExpression();
			case 12: return new MethodReferenceExpression();			
			case 9: return new ObjectCreateExpression();
			case 35: return new ParameterDeclarationExpression();
			case 17: return new PrimitiveExpression();
			case 8: return new PropertyReferenceExpression();
			case 34: return new PropertySetValueReferenceExpression();
			case 14: return new ThisReferenceExpression();			
			case 33: return new TypeOfExpression();
			case 15: return new TypeReferenceExpression();
			case 7: return new VariableReferenceExpression();
			case 62: return new StatementExpression();
			default: return null;
	    }
	}
	
	/**
	 * Maps statement ids to new statement objects and returns null otherwise. Id 53 builds an
	 * AttributeDeclaration, the same class newCodeObject builds for id 64. Through newCodeObject,
	 * id 64 is matched by the declaration table and never reaches this method.
	 */
	public static CodeStatement newCodeObjectStatement(short id) throws IPCException {
	    switch(id) {
			case 5: return new AssignStatement();
			case 22: return new AttachEventStatement();
			case 3: return new CommentStatement();
			case 32: return new ConditionStatement();
			case 23: return new DOMExpressionStatement();
			case 31: return new IterationStatement();			
			case 30: return new LabeledStatement();			
			case 29: return new MethodReturnStatement();
			case 28: return new RemoveEventStatement();
			case 27: return new TryCatchFinallyStatement();
			case 24: return new DOMVariableDeclaration();
			case 52: return new ObjectDeleteStatement();
			case 53: return new AttributeDeclaration();
			case 54: return new CodeSnippetStatement();	
			default: return null;
	    }
	}
}
