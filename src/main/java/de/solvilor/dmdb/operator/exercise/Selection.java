package de.solvilor.dmdb.operator.exercise;

import de.solvilor.dmdb.operator.Operator;
import de.solvilor.dmdb.operator.SelectionBase;
import de.solvilor.dmdb.storage.AbstractRecord;
import de.solvilor.dmdb.storage.types.AbstractSQLValue;

/**
 * The selection of a tuple based on some condition on one of its attributes. 
 * The condition matches if the value of a specific attribute of the tuple
 * equals some constant value.
 */
public class Selection extends SelectionBase {

	/**
	 * Create a new selection.
	 * 
	 * @param child The child operator.
	 * @param attribute The attribute to evaluate the condition on.
	 * @param constant The constant to compare the attribute to.
	 */
	public Selection(Operator child, int attribute, AbstractSQLValue constant) {
		super(child, attribute, constant);
	}

	/**
	 * Open the child
	 */
	public void open() {
		// Open the child
		child.open();
	}

	/**
	 * Returns the next child record whose value at attribute equals constant, skipping the others;
	 * null once the child is exhausted. The comparison is value.equals(constant).
	 */
	public AbstractRecord next() {
		// Get the next item
		AbstractRecord nextRec = child.next();
		
		// Go through all items and find the next record with condition matching
		while (nextRec != null)
		{
			// Check if the condition is matching
			if (nextRec.getValue(attribute).equals( constant)) 
			{
				return nextRec;
			}
			
			// Condition didnt match, next! 
			//	Note: Fetch the next item in the loop
            nextRec = child.next(); 
		}

		// If we get here, no result should be returned
		return null;
	}

	/**
	 * Close all operations. Clean up any resources.
	 */
	public void close() {
		// Close the child
		child.close();
	}
}
