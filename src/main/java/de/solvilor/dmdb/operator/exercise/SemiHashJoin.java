package de.solvilor.dmdb.operator.exercise;

import de.solvilor.dmdb.operator.HashJoinBase;
import de.solvilor.dmdb.operator.Operator;
import de.solvilor.dmdb.storage.AbstractRecord;

import java.util.HashMap;

public class SemiHashJoin extends HashJoinBase {

    protected boolean leftSemiJoin = true;
    /**
     * When false, the hash table has not been built yet. Building is deferred to the first next(),
     * so open() does not read the left child.
     */
    protected boolean init = false;


    public SemiHashJoin(Operator leftChild, Operator rightChild, int leftAtt, int rightAtt, boolean leftSemiJoin) {
        super(leftChild, rightChild, leftAtt, rightAtt);
        this.leftSemiJoin = leftSemiJoin;
    }

    /**
     * (1) Open both children operators.
     * (2) Mark the hash table as not yet built.
     */
    @Override
    public void open() {
        leftChild.open();
        rightChild.open();
        // Resetting here makes a reopened operator rebuild the table from a fresh left input.
        this.init = false;
    }

    /**
     * (1) Create an empty hash table for the build operator's records. Key: The value of the relation's join attribute, Value: The build record.
     * (2) Iterate over all records in the left child and populate the hash table.
     * (3) Call the next() of the probe operator. Test if the record has a matching build record in the hash map.
     * (4) Return the semi-joined record (either the build record or the probe record depending on this.leftSemiJoin).
     * @return Semi-joined Record.
     */
    @Override
    public AbstractRecord next() {
        if(!this.init) {
            this.hashMap = new HashMap<>();
            AbstractRecord bRecord;
            while((bRecord = this.leftChild.next()) != null) {
                this.hashMap.put(bRecord.getValue(this.leftAtt), bRecord);
            }
            this.init = true;
        }
        AbstractRecord pRecord;
        while((pRecord = this.rightChild.next()) != null) {
            AbstractRecord bRecord = this.hashMap.get(pRecord.getValue(this.rightAtt));
            if(bRecord != null) {
                // If true, left records are returned. If false, the matching right records are
                // returned.
                if(this.leftSemiJoin) {
                    // Removing the entry returns each build record at most once. Later probe
                    // records with the same key find nothing and are skipped.
                    return this.hashMap.remove(pRecord.getValue(this.rightAtt));
                }
                // The right semi join leaves the table intact, so every matching probe record is
                // returned, including duplicates.
                return pRecord;
            }
        }
        return null;
    }

    /**
     * (1) Set hash table to null
     * (2) Close child operators
     */
    @Override
    public void close() {
        this.hashMap = null;
        this.leftChild.close();
        this.rightChild.close();
    }
}
