package de.solvilor.dmdb.operator.exercise;

import de.solvilor.dmdb.operator.EquiJoinBase;
import de.solvilor.dmdb.operator.Operator;
import de.solvilor.dmdb.storage.AbstractRecord;

/**
 * Implementation of a simple nested loop equi-join between two in
 * memory subrelations.
 *
 * The simple nested loop join works as follows: pick one tuple of
 * all tuples from the leftChild. Then iterate over all tuples of
 * the rightChild. Check every time if the two tuples are join partners.
 * If yes, return it, else continue. Once the rightChild has been processed
 * completely fetch the next tuple from the leftChild and reset the
 * rightChild to reiterate on its tuples.
 * <p>
 * Note: In this join you can use the append method from the {@link AbstractRecord}.
 */
public class EquiJoin extends EquiJoinBase{

	/**
	 * Create an equi join on the two provided children operator.
	 * 
	 * @param leftChild The left child operator
	 * @param rightChild The right child operator
	 * @param leftAtt The join attribute of the left child
	 * @param rightAtt The join attribute of the right child
	 */
	public EquiJoin(Operator leftChild, Operator rightChild, int leftAtt, int rightAtt) {
		super(leftChild, rightChild, leftAtt, rightAtt);
	}

	/**
	 * Open the left- and rightChild and get the first element from the leftChild.
	 */
	public void open() {
		// Open the leftChild and the rightChild

		leftChild.open();
		// Both children are opened once here. The right child is then restarted for every left
		// record in next().
		rightChild.open();

		// Get the first leftRecord
		leftRecord = leftChild.next();
	}

	/**
	 * Iterates through the tuples of the children and tries to join them.
	 * Once a leftChild tuple has been processed with all the rightChild tuples,
	 * fetch the next leftChild tuple and reiterate over the rightChild tuples.
	 * 
	 * To match the tuples the value of the rightRecord at the given attribute
	 * (this.rightAtt) needs to equal the value of the leftRecord at the given
	 * attribute (this.leftAtt).
	 */
	public AbstractRecord next() {
		// Declare variables
		AbstractRecord rightRecord = null;

		// While there are tuples of the leftChild to process
		//	Note: We break the loop as soon as a matching join partner has been found
		while (leftRecord != null)
		{
			// Get the next rightRecord
			rightRecord = rightChild.next();

			// Check if the tuple is valid
			if (rightRecord == null)
			{
				// Reached the end of the rightChild -> no more tuples to process with
				// the current leftRecord
				//	Note: Advance the leftChild and open the rightChild again
				leftRecord = leftChild.next();
				// close then open restarts the right child from its first record. This also
				// happens after the left child is exhausted, so the right child is open again when
				// close() runs.
				rightChild.close();
				rightChild.open();
			}
			else
			{
				// Check the current record to process
				if (rightRecord.getValue(rightAtt).equals(leftRecord.getValue(leftAtt)))
				{
					// Found a matching tuple
					return leftRecord.append(rightRecord);
				}
			}
		}

		// If this point is reached, processing is finished and nothing has 
		// to be returned
		return null;
	}
	/**
	 * Close all operations. Clean up any resources.
	 */
	public void close() {
		// Close the children
		leftChild.close();
		rightChild.close();
	}
}
