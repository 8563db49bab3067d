package de.solvilor.dmdb.operator;

import de.solvilor.dmdb.storage.AbstractRecord;

/**
 * A nested loop equi join.
 */
public abstract class EquiJoinBase extends JoinBase {

	/** The left record being joined with the right child's records. */
	protected AbstractRecord leftRecord;

	public EquiJoinBase(Operator leftChild, Operator rightChild, int leftAtt, int rightAtt) {
		super(leftChild, rightChild, leftAtt, rightAtt);
	}
}
