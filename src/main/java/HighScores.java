/*
 * Keeps the highest level reached and a best-first list of five names and scores, both in static
 * fields and in MIDP record stores. The "progress" store holds one int, and the "scores" store
 * holds five name and score pairs written as UTF then int. init sets defaults and then overwrites
 * them from storage, so the arrays are meaningful only after it runs. The save methods serialise
 * the current values into one byte array and hand it to write. Every public method catches and
 * prints its exceptions, so a failed read or write leaves the values in memory as they were.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The levels reached and the five best names and scores, best first, kept in the record stores
 * "progress" and "scores".
 */
public final class HighScores {
    /**
     * Starts at 1 before init runs; init sets it back to 1 before reading.
     */
    static int maxLevelReached = 1;
    static String[] bestNames = new String[5];
    static int[] bestScores = new int[5];

    // Loads what is stored; where nothing is, level 1 and five empty places scoring 0.
    public static final void init() {
        // Defaults come first, so whatever storage lacks stays as level 1, "---" and 0.
        maxLevelReached = 1;
        for (int i = 0; i < 5; i++) {
            bestNames[i] = "---";
            bestScores[i] = 0;
        }
        try {
            DataInputStream in = read("progress");
            if (in != null) {
                maxLevelReached = in.readInt();
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Exception caught ").append(ex).toString());
        }
        // Runs outside the progress try, so a failed progress read still lets the scores load.
        loadScores(bestNames, bestScores);
    }

    public static final void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // DataOutputStream writes straight through to the byte array, so toByteArray on the
            // next line holds all four bytes.
            new DataOutputStream(bytes).writeInt(maxLevelReached);
            write("progress", bytes.toByteArray());
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Exception caught ").append(ex).toString());
        }
    }

    // Reads the stored five into the given arrays, which keep their values where nothing is stored
    public static final void loadScores(String[] names, int[] scores) {
        try {
            DataInputStream in = read("scores");
            // If a read fails part-way, such as at the end of a short record, earlier slots hold
            // stored values and later ones keep the caller's.
            for (int i = 0; in != null && i < 5; i++) {
                // The order must match saveScores: name, then score, five times.
                names[i] = in.readUTF();
                scores[i] = in.readInt();
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Exception caught ").append(ex).toString());
        }
    }

    public static final void saveScores(String[] names, int[] scores) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The arrays need five entries. A null name throws inside writeUTF; the exception is
            // caught and printed, and nothing is written.
            for (int i = 0; i < 5; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            write("scores", bytes.toByteArray());
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Exception caught ").append(ex).toString());
        }
    }

    // The store's only record, or null while it has none
    static final DataInputStream read(String name) throws Exception {
        // Passing true creates an empty store when none exists, so a first read returns null
        // instead of throwing.
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                return null;
            }
            // In a new store the first added record gets ID 1. getRecord returns a copy of the
            // bytes, so the stream still works after the store closes.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            // The finally block closes the store on both returns, including the null one.
            store.closeRecordStore();
        }
    }

    static final void write(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            // The first write adds record 1 and later writes replace it, so each store keeps
            // exactly one record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }
}
