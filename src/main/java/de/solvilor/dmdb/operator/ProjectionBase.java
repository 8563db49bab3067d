package de.solvilor.dmdb.operator;

import java.util.List;

/**
 * An operator keeping the listed attributes of its child's records.
 */
public abstract class ProjectionBase extends UnaryOperator {

	protected List<Integer> attributes;

	/**
	 * @param child The child operator.
	 * @param attributes The attributes to keep, in this order.
	 */
	public ProjectionBase(Operator child, List<Integer> attributes) {
		super(child);
		this.attributes = attributes;
	}
}
