package de.solvilor.dmdb.operator;

/**
 * An operator on the records of one child.
 */
public abstract class UnaryOperator extends Operator {

	protected Operator child;

	/**
	 * @param child The child operator.
	 */
	public UnaryOperator(Operator child) {
		this.child = child;
	}
}
