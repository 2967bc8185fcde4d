package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition with two statement lists, one for each outcome.
 */
public class ConditionStatement extends CodeStatement {

	private CodeExpression condition;
	/**
	 * Both lists start empty; the setters swap in the caller's list without copying.
	 */
	private List<CodeStatement> falseStatements = new ArrayList<CodeStatement>();
	private List<CodeStatement> trueStatements = new ArrayList<CodeStatement>();

	public ConditionStatement() {

	}
	
	/**
	 * getCondition method gets the condition expression
	 * @return condition   Condition expression of the statement
	 */
	public CodeExpression getCondition() {
		return condition;
	}
	/**
	 * setCondition method sets the condition expression
	 * @param condtn	Condition expression of the statement
	 */
	public void setCondition(CodeExpression condtn) {
		this.condition = condtn;
	}
	/**
	 * getFalseStatments method gets list of CodeStatements when False
	 * @return falseStatements Statements when False
	 */
	public List<CodeStatement> getFalseStatments() {
		return falseStatements;
	}

	/**
	 * setFalseStatments method sets list of CodeStatements when False
	 * @param falseStmnt   List of Statements when False 
	 */
	public void setFalseStatments(List<CodeStatement> falseStmnt) {
		this.falseStatements = falseStmnt;
	}
	/**
	 * getTrueStatments method gets list of CodeStatements when True
	 * @return trueStatements Statements when True
	 */
	public List<CodeStatement> getTrueStatments() {
		return trueStatements;
	}

	/**
	 * setTrueStatments method sets list of CodeStatements when True
	 * @param trueStmnt   List of Statements when True 
	 */

	public void setTrueStatments(List<CodeStatement> trueStmnt) {
		this.trueStatements = trueStmnt;
	}

	/**
	 * accept method overrides abstract method in CodeObject
	 * @param visitor		CodeDomVisitor
	 */
	public void accept(CodeDomVisitor visitor) {
		boolean visit = visitor.preVisit(this);
		if (visit && !visitor.isDone()) {
			visit = visitor.visit(this);
			if (visit && !visitor.isDone()) {
				for (CodeObject obj : getChildren()) {
					if (obj != null)
						obj.accept(visitor);
					if (visitor.isDone())
						break;
				}
			}
			if (!visitor.isDone()) {
				visitor.postVisit(this);
			}
		}
	}

	/**
	 * Returns the condition, the false statements and the true statements
	 */

	public CodeObject[] getChildren() {
	  // Visit order is condition, false list, true list. A null condition is skipped by accept,
	  // and the lists are always wrapped, even when empty.
	  CodeObject[] children = new CodeObject[3];
	  children[0] = condition;
	  children[1] = new CodeObjectCollection<CodeStatement>(falseStatements);
	  children[2] = new CodeObjectCollection<CodeStatement>(trueStatements);
	  return children;
	}

    /**
     * getType method overrides abstract method in CodeObject
     * @return short the type
     */
    public short getType() {
    	return 32;
    }

	/**
	 * marshall method of ConditionStatement - writes out the ConditionStatement
	 * to message
	 * @param outMessage		The {@link com.galletro.ipccom.IIPCOutputMessage IIPCOutputMessage}
	 * that is written to 
	 * @throws			{@link com.galletro.ipccom.IPCException IPCException}
	 *
	 */
	public void marshall(IIPCOutputMessage outMessage) throws IPCException {
	  // Wire order is type 32, condition type, condition body, true list, false list, which
	  // differs from the visit order. Unmarshall reads the same sequence, so the two must change
	  // together. The condition must be set before this is called.
	  IIPCBufferOutputStream out = outMessage.getBufferOutputStream();
	  // Write out the type
	  out.writeInt16Item(0, (byte)0, this.getType());
	  // Write the condition expression type
	  out.writeInt16Item(0, (byte)0, condition.getType());
	  // Write out the condition
	  condition.marshall(outMessage);
	  CodeObjectCollection<CodeStatement> tcoc = new CodeObjectCollection<CodeStatement>(trueStatements);
	  tcoc.marshall(outMessage);
	  CodeObjectCollection<CodeStatement> fcoc = new CodeObjectCollection<CodeStatement>(falseStatements);
	  fcoc.marshall(outMessage);
	}
	/**
	 * unmarshall method overrides abstract method in CodeObject
	 * @param inMessage		The {@link com.galletro.ipccom.IIPCInputMessage IIPCInputMEssage}
	 * that is read
	 *	@throws			{@link com.galletro.ipccom.IPCException IPCException}
	 *
	 */
	public void unmarshall(IIPCInputMessage inMessage) throws IPCException {
	  // The extra condition type selects the expression class through the factory; the condition's
	  // own unmarshall then reads its type again.
	  IIPCBufferInputStream in = inMessage.getBufferInputStream();
	  // check the type
	  short type = in.readInt16Item();
	  if(type != this.getType()){
	    throw new IPCException( 0, this.getClass().getName(),
		"id should have been " + this.getType() + " received " + type );
	  }
	  // Read the condition type
	  type = in.readInt16Item();
	  // Create the right code object
	  condition = (CodeDomObjectFactory.newCodeObjectExpression(type));
	  // Use the codeobject to unmarshall the codeobject
	  condition.unmarshall(inMessage);
	  // Unmarshall the true statements
	  CodeObjectCollection<CodeStatement> tcoc = new CodeObjectCollection<CodeStatement>(trueStatements);
	  // Statements are appended to the current lists, keeping any already there.
	  tcoc.unmarshall(inMessage);
	  // Unmarshall the false statements
	  CodeObjectCollection<CodeStatement> fcoc = new CodeObjectCollection<CodeStatement>(falseStatements);
	  fcoc.unmarshall(inMessage);

	}
}
