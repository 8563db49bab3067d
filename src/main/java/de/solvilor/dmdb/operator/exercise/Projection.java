package de.solvilor.dmdb.operator.exercise;

import de.solvilor.dmdb.operator.Operator;
import de.solvilor.dmdb.operator.ProjectionBase;
import de.solvilor.dmdb.storage.AbstractRecord;

import java.util.List;

/**
 *
 * The projection of some attributes (non distinct) of a subrelation of a given
 * table. The projection just fetches the next subrelation record, projects
 * the interesting attributes and returns it for further processing.
 * Duplicate values are not eliminated.
 */
public class Projection extends ProjectionBase {

	/**
	 * Create a new projection of the provided child containing the provided
	 * attributes.
	 * 
	 * @param child The child operator.
	 * @param attributes The attributes to be projected out.
	 */
	public Projection(Operator child, List<Integer> attributes) {
		super(child, attributes);
	}

	/**
	 * Open the child
	 */
	public void open() {
		// Open the child
		child.open();
	}

	/**
	 * Returns the next child record reduced to the projected attributes,
	 * or null if the child has no more records.
	 */
	public AbstractRecord next() {
		// Declare variables
		AbstractRecord nextRec;

		// Get next record to project over
		nextRec = child.next();

		// Process tuple
		if (nextRec != null)
		{
			// Build the result
			nextRec.keepValues(attributes);
			return nextRec;
		}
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
