package com.daltelin.core.dataaccess;

/**
 * Defines a join criteria to be used in the generated query.
 */
public class JoinCriteria {

	/**
	 * INNER JOIN
	 */
	public static final int JOIN_INNER 		= 0;

	/**
	 * LEFT OUTER JOIN
	 */
	public static final int JOIN_LEFT_OUTER = 1;

	/**
	 * LEFT JOIN
	 */
	public static final int JOIN_LEFT 		= 2;

	/**
	 * String representations of join types
	 */
	public static final String[] JOIN_STRING = {"INNER JOIN",
												"LEFT OUTER JOIN",
												"LEFT JOIN"};

	/**
	 * Source side of the join
	 */
	private Object joinSource = null;

	/**
	 * Target to be joined
	 */
	private Object joinTarget = null;

	/**
	 * Outer/left join or inner join identifier
	 */
	private int	   joinType = JOIN_INNER;

	/**
	 * Criteria for the join clause
	 */
	private Criteria[] joinCriteria = null;

	/**
	 * Constructors
	 */
	public JoinCriteria() {
		super();
	}

	/**
	 * joinType indexes JOIN_STRING in toString(), so it must stay between 0 and 2. Any other value
	 * throws ArrayIndexOutOfBoundsException there.
	 */
	public JoinCriteria(Object joinSource, Object joinTarget, int joinType, Criteria[] joinCriteria) {
		this.joinSource = joinSource;
		this.joinTarget = joinTarget;
		this.joinType = joinType;
		this.joinCriteria = joinCriteria;
	}

	/**
	 * Always an inner join.
	 */
	public JoinCriteria(Object joinSource, Object joinTarget, Criteria[] joinCriteria) {
		this.joinSource = joinSource;
		this.joinTarget = joinTarget;
		this.joinType = JOIN_INNER;
		this.joinCriteria = joinCriteria;
	}

	/**
	 * @return join criteria to join the left source object with the right target object
	 */
	public Criteria[] getJoinCriteria() {
		return joinCriteria;
	}

	/**
	 * @param joinCriteria Sets the join criteria
	 */
	public void setJoinCriteria(Criteria[] joinCriteria) {
		this.joinCriteria = joinCriteria;
	}

	/**
	 * Get the join source. The join source can be any DBMS object
	 * like a table.
	 * @return the left hand side of the join
	 */
	public Object getJoinSource() {
		return joinSource;
	}

	/**
	 * Set the left hand side of the join
	 * @param joinSource
	 */
	public void setJoinSource(Object joinSource) {
		this.joinSource = joinSource;
	}

	/**
	 * @return the right hand side of the join
	 */
	public Object getJoinTarget() {
		return joinTarget;
	}

	/**
	 * Set the right hand side of the join
	 * @param joinTarget
	 */
	public void setJoinTarget(Object joinTarget) {
		this.joinTarget = joinTarget;
	}

	/**
	 * @return Left outer join or inner join
	 */
	public int getJoinType() {
		return joinType;
	}

	/**
	 * Sets the join type
	 * @param joinType
	 */
	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}

	/**
	 * Returns a string representation of the join
	 * @inheritDoc
	 */
	public String toString() {

		// toString() needs joinSource and joinTarget set. Source "A", target "B" and one criterion
		// a.x = b.y give "(A INNER JOIN B ON", spaces, "a.x = b.y)".
		StringBuffer joinString = new StringBuffer();

		joinString.append("(");
		joinString.append(joinSource.toString());
		joinString.append(" " + JOIN_STRING[(joinType)] + " ");
		joinString.append(joinTarget.toString());
		joinString.append(" ON ");
		joinString.append(this.getJoinCriteriaString());
		joinString.append(")");

		return joinString.toString();
	}

	/**
	 * String representation of criteria as part of the complete join
	 * @return the criteria string
	 */
	private String getJoinCriteriaString(){

		StringBuffer joinCriteria = new StringBuffer();

		// Null or empty criteria give an empty ON clause.
		if(this.joinCriteria != null && this.joinCriteria.length > 0){

			for (int index = 0; index < this.joinCriteria.length; index++) {

				// conjunction codes: 0 none, 1 AND, 2 OR
				switch (this.joinCriteria[index].getOuterConjunction()) {
					// Code 0 adds only a space, which suits the first criterion. Codes outside 0
					// to 2 add nothing, so two comparisons would run together.
					case 0:
						joinCriteria.append(" ");
						break;
					case 1:
						joinCriteria.append(" AND ");
						break;
					case 2:
						joinCriteria.append(" OR ");
						break;

					default:
						break;
				}

				// For each criterion the order is: outer conjunction, open outer paren, inner
				// conjunction, open inner paren, comparison, close inner paren, close outer paren.
				joinCriteria.append(this.joinCriteria[index].getOpenOuterParen());

				Column leftColumn = this.joinCriteria[index].getLeftOperand();

				switch (this.joinCriteria[index].getConjunction()) {
					case 0:
						joinCriteria.append(" ");
						break;
					case 1:
						joinCriteria.append(" AND ");
						break;
					case 2:
						joinCriteria.append(" OR ");
						break;

					default:
						break;
				}

				joinCriteria.append(this.joinCriteria[index].getOpenInnerParen());

				joinCriteria.append(leftColumn.getQualifiedColumnName() + " " + this.joinCriteria[index].getOperator() + " ");

				// Right operand type 1 is written inline: a Column by its qualified name, anything else
				// by its string form. Other operand types become parameter markers.
				if (this.joinCriteria[index].getRightOperandType() == 1) {
					if (this.joinCriteria[index].getRightOperand() instanceof Column) {
						joinCriteria.append(((Column) this.joinCriteria[index].getRightOperand()).getQualifiedColumnName());
					} else
						joinCriteria.append(this.joinCriteria[index].getRightOperand().toString());
				} else {
					// Both branches write "?". Values for these markers must be bound in criterion
					// order.
					if (this.joinCriteria[index].getRightOperand() instanceof Column) {
						joinCriteria.append("?");
					} else
						joinCriteria.append("?");
				}

				joinCriteria.append(this.joinCriteria[index].getCloseInnerParen());

				joinCriteria.append(this.joinCriteria[index].getCloseOuterParen());

			}
		}

		return joinCriteria.toString();
	}
}
