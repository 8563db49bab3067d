package de.solvilor.dmdb.operator;

/**
 * A join of two children on one attribute of each.
 */
public abstract class JoinBase extends Operator {

	protected Operator leftChild;
	protected Operator rightChild;
	protected int leftAtt;
	protected int rightAtt;

	/**
	 * @param leftChild The left child operator
	 * @param rightChild The right child operator
	 * @param leftAtt The join attribute of the left child
	 * @param rightAtt The join attribute of the right child
	 */
	public JoinBase(Operator leftChild, Operator rightChild, int leftAtt, int rightAtt) {
		this.leftChild = leftChild;
		this.rightChild = rightChild;
		this.leftAtt = leftAtt;
		this.rightAtt = rightAtt;
	}
}
