package de.solvilor.dmdb.operator;

import de.solvilor.dmdb.storage.AbstractRecord;
import de.solvilor.dmdb.storage.types.AbstractSQLValue;

import java.util.HashMap;

/**
 * A hash join: the left child builds the hash table, the right child probes it.
 */
public abstract class HashJoinBase extends JoinBase {

    /** The build records by their join attribute, one a key. */
    protected HashMap<AbstractSQLValue, AbstractRecord> hashMap;

    public HashJoinBase(Operator leftChild, Operator rightChild, int leftAtt, int rightAtt) {
        super(leftChild, rightChild, leftAtt, rightAtt);
    }
}
