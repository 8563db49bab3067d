package de.solvilor.dmdb.operator.exercise;

import de.solvilor.dmdb.operator.Operator;
import de.solvilor.dmdb.operator.UnaryOperator;
import de.solvilor.dmdb.storage.AbstractRecord;

import java.util.HashSet;

/**
 * Removes duplicate records while streaming. Every distinct record seen so far stays in memory
 * until close().
 */
public class Distinct extends UnaryOperator {

    protected HashSet<AbstractRecord> distinctRecords;

    public Distinct(Operator child) {
        super(child);
    }

    /**
     * Initializes the set of yet known tuples as well as the child operator.
     */
    @Override
    public void open() {
        distinctRecords = new HashSet<>();
        child.open();
    }

    /**
     * Iterates over the input records of the child until a new record is read.
     * When this new record is added to the collection of known records, it also is forwarded to the parents.
     */
    @Override
    public AbstractRecord next() {
        AbstractRecord nextRecord;
        while((nextRecord = child.next()) != null) {
            // add returns false for a record already in the set, as judged by AbstractRecord's
            // equals and hashCode. Only the first occurrence is returned.
            if(distinctRecords.add(nextRecord)) {
                return nextRecord;
            }
        }
        return null;
    }

    /**
     * Drops the set of known records and closes the child operator.
     */
    @Override
    public void close() {
        distinctRecords = null;
        child.close();
    }
}
