package de.solvilor.dmdb.operator;

import de.solvilor.dmdb.storage.types.AbstractSQLValue;

/**
 * An operator keeping the records whose attribute equals a constant.
 */
public abstract class SelectionBase extends UnaryOperator {

	protected int attribute;
	protected AbstractSQLValue constant;

	/**
	 * @param child The child operator.
	 * @param attribute The attribute to evaluate the condition on.
	 * @param constant The constant to compare the attribute to.
	 */
	public SelectionBase(Operator child, int attribute, AbstractSQLValue constant) {
		super(child);
		this.attribute = attribute;
		this.constant = constant;
	}
}
