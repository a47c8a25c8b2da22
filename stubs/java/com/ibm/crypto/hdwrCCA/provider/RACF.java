/*
 * Stand-in for the z/OS security server's key rings (RACF, read by the host through its R_datalib
 * callable service), which this host does not have. It keeps the rings in memory: a test or a run fills
 * them with connect(), as RACDCERT ADDRING and CONNECT would; getRecords reads one ring the way R_datalib's
 * DataGetFirst and DataGetNext walk it, record after record, into a table by label.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RACF {

    private static final Map<String, Map<String, RACFObject>> RINGS = new ConcurrentHashMap<>();

    private final Hashtable<String, RACFObject> records = new Hashtable<>();

    private boolean debug;

    /** Connects a record to the ring of an owner (a user ID) under a label; a new ring is added. */
    public static void connect(String owner, String ring, String label, RACFObject record) {
        RINGS.computeIfAbsent(owner + '/' + ring, k -> new ConcurrentHashMap<>()).put(label, record);
    }

    public void setDebug(boolean on) {
        debug = on;
    }

    /**
     * Reads every record of the ring of an owner (function DataGetFirst: from the first record on).
     * Answers as R_datalib: 0 when read, 8 when the owner has no such ring (no records).
     */
    public int getRecords(String owner, String function, String ring) {
        if (!"DataGetFirst".equals(function)) {
            throw new IllegalArgumentException("R_datalib has no function " + function);
        }
        records.clear();
        Map<String, RACFObject> found = RINGS.get(owner + '/' + ring);
        if (found != null) {
            records.putAll(found);
        }
        if (debug) {
            System.err.println("RACF: ring " + ring + " of " + owner + ": " + records.keySet());
        }
        return found == null ? 8 : 0;
    }

    /** The records read, by label. */
    public Hashtable getRACFHashtable() {
        return records;
    }
}
