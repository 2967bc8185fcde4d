package com.daltelin.core.dataaccess;

/**
 * One comparison of a query condition, with its conjunction to other criteria and counts of
 * surrounding parentheses.
 */
public class Criteria {

    /*
     * Operator constants
     */
    public static final String OPERATOR_EQ = "=";
    public static final String OPERATOR_GE = ">=";
    public static final String OPERATOR_LE = "<=";
    public static final String OPERATOR_GT = ">";
    public static final String OPERATOR_LT = "<";

    /*
     * Right operand type constants
     */
    public static final int RIGHT_OPER_TYPE_VALUE = 0;
    /**
     * OBJECT_NAME writes the right operand as is, for example a column name. VALUE wraps it in
     * double quotes.
     */
    public static final int RIGHT_OPER_TYPE_OBJECT_NAME = 1;

    /*
     * Conjunction constants
     */
    public static final int CONJUNCT_NONE = 0;
    public static final int CONJUNCT_AND = 1;
    public static final int CONJUNCT_OR = 2;

    private Column leftOperand = null;

    /*
     * Operator - Supported values are listed in the OPERATOR_* constant definitions above. The default is = (OPERATOR_EQ).
     */
    private String operator = OPERATOR_EQ;

    private Object rightOperand = null;

    /*
     * Types of operand - Valid values are listed in the RIGHT_OPER_TYPE_* constants definitions above. The default is RIGHT_OPER_TYPE_VALUE
     */
    private int rightOperandType = RIGHT_OPER_TYPE_VALUE;

    /*
     * Conjunction - Defines the use of conjunction with other query criteria. Valid values are listed in the CONJUNCT_* constant definitions above. The default is CONJUNCT_NONE.
     */
    private int conjunction = CONJUNCT_NONE;

    /*
     * Outer Conjunction - Defines wrapped use of conjunction. Valid values are listed in the CONJUNCT_* constant definitions above. The default is CONJUNCT_NONE.
     */
    private int outerConjunction = CONJUNCT_NONE;

    /**
     * Each add call adds one parenthesis. For example, two addOpenOuterParen calls make
     * getOpenOuterParen return "((".
     */
    private int openOuterParen = 0;
    private int openInnerParen = 0;
    private int closeOuterParen = 0;
    private int closeInnerParen = 0;

    public Criteria() {

    }

    public Criteria(Column leftOperand, Object rightOperand) {
        setLeftOperand(leftOperand);
        setRightOperand(rightOperand);
    }

    public Criteria(int conjunction, Column leftOperand, Object rightOperand) {
        setLeftOperand(leftOperand);
        setRightOperand(rightOperand);
        setConjunction(conjunction);
    }

    public Criteria(Column leftOperand, int rightOperandType, Object rightOperand) {
        setLeftOperand(leftOperand);
        setRightOperandType(rightOperandType);
        setRightOperand(rightOperand);
    }

    public Criteria(int conjunction, Column leftOperand, int rightOperandType, Object rightOperand) {
        setLeftOperand(leftOperand);
        setRightOperandType(rightOperandType);
        setRightOperand(rightOperand);
        setConjunction(conjunction);
    }

    public int getConjunction() {
        return conjunction;
    }

    public int getOuterConjunction() {
        return outerConjunction;
    }

    public void addOpenOuterParen() {
    	openOuterParen++;
    }
    public String getOpenOuterParen() {
    	return pad(openOuterParen, "(");
    }

    public void addCloseOuterParen() {
    	closeOuterParen++;
    }
    public String getCloseOuterParen() {
    	return pad(closeOuterParen, ")");
    }

    public void addOpenInnerParen() {
    	openInnerParen++;
    }
    public String getOpenInnerParen() {
    	return pad(openInnerParen, "(");
    }

    public void addCloseInnerParen() {
    	closeInnerParen++;
    }
    public String getCloseInnerParen() {
    	return pad(closeInnerParen, ")");
    }

    public void setConjunction(int conjunction) {
        this.conjunction = conjunction;
    }

    /*
     * Set outer conjunction, represents use of wrapped values.
     * This should use one of combination defined in the CONJUNCT_* constant
     */
    public void setOuterConjunction(int conjunction) {
        this.outerConjunction = conjunction;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Column getLeftOperand() {
        return leftOperand;
    }

    public void setLeftOperand(Column leftOperand) {
        this.leftOperand = leftOperand;
    }

    public Object getRightOperand() {
        return rightOperand;
    }

    public void setRightOperand(Object rightOperand) {
        this.rightOperand = rightOperand;
    }

    public int getRightOperandType() {
        return rightOperandType;
    }

    public void setRightOperandType(int rightOperandType) {
        this.rightOperandType = rightOperandType;
    }

    public String getExpression() {
        
        StringBuffer expression = new StringBuffer();
        
        // leftOperand must be set before this call, or a NullPointerException follows.
        expression.append(leftOperand.getQualifiedColumnName() + " " + operator + " ");
            
        // Example: ORDERS.ID with = and value 5 gives ORDERS.ID = "5" followed by a space. The
        // trailing space allows expressions to be joined directly.
        if (rightOperandType == RIGHT_OPER_TYPE_OBJECT_NAME) {
            expression.append(rightOperand.toString());
        } else {
            expression.append("\"");
            
            // For a Column operand its value is written, not its name. That value must not be
            // null.
            if (rightOperand instanceof Column) {
                expression.append(((Column)rightOperand).getColumnValue().toString());
            } else {
                expression.append(rightOperand.toString());
            }

            expression.append("\"");
        }
        
        expression.append(" ");
        
        return expression.toString();
    }
    
    /**
     * A count of zero or less gives an empty string.
     */
    private String pad(int count, String padding) {
    	StringBuffer result = new StringBuffer("");
    	for (int i=0; i<count; ++i) {
    		result.append(padding);
    	}
    	return result.toString();
    }
}
