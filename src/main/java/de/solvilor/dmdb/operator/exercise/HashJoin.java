package de.solvilor.dmdb.operator.exercise;

import de.solvilor.dmdb.operator.HashJoinBase;
import de.solvilor.dmdb.operator.Operator;
import de.solvilor.dmdb.storage.AbstractRecord;

import java.util.HashMap;

/**
 * The left child is the build side and is read completely in open(). The right child is the probe
 * side and is streamed in next().
 */
public class HashJoin extends HashJoinBase {

    public HashJoin(Operator leftChild, Operator rightChild, int leftAtt, int rightAtt) {
        super(leftChild, rightChild, leftAtt, rightAtt);
    }

    /**
     * (1) Open both children.
     * (2) Create an empty hash table for the build operator's records. Key: The value of the relation's join attribute, Value: The build record.
     * (3) Iterate over all records yielded by the build operator and populate hash table.
     * (4) Build operator is closed in close().
     */
    @Override
    public void open() {
        leftChild.open();
        rightChild.open();
        hashMap = new HashMap<>();
        AbstractRecord record;
        // The entire left input is drained here, before the first next() call, so open() costs a
        // full scan of the build side.
        while ((record = leftChild.next()) != null) {
            hashMap.put(record.getValue(leftAtt), record);
        }
    }

    /**
     * (1) Read the next probe record.
     * (2) Check hash table for a build record joinable with the probe record.
     * (3) If found, create and return the joined tuple, otherwise continue with (1).
     * (4) Probe operator is closed in close().
     * @return Joined record.
     */
    @Override
    public AbstractRecord next () {
        // Left child is R, right child is S.
        AbstractRecord s_record;
        while ((s_record = rightChild.next()) != null) {
            AbstractRecord r_record = hashMap.get(s_record.getValue(rightAtt));
            // Probe records with no matching key are skipped. A null from the right child ends the
            // join.
            if(r_record != null) {
                // The joined tuple has the build (left) attributes first, followed by the probe
                // (right) attributes.
                return r_record.append(s_record);
            }
        }
        return null;
    }

    @Override
    public void close() {
        hashMap = null;
        leftChild.close();
        rightChild.close();
    }
}
