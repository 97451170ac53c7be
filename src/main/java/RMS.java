/*
 * Persists small values for the MIDlet suite by keeping one record per record store, with the
 * store named by the key. loadRMS and saveRMS do the store access. The int and String helpers wrap
 * them, encoding with DataOutputStream and decoding with DataInputStream, so a key must be read
 * back as the type it was saved as. Every store that is opened is closed in a finally block.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Saved data of the MIDlet suite: each key is a record store of its own that holds one record.
// A key that was never saved (or was deleted) loads as null bytes, a null String and the int -1.
public final class RMS {

    public static byte[] loadRMS(String key) {
        RecordStore store = null;
        try {
            // Opening with create set to false makes a missing key throw, and the catch turns that
            // into null.
            store = RecordStore.openRecordStore(key, false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            // Only the first record the enumeration yields is read; saveRMS keeps each store at
            // one record, so that record is the saved one.
            return records.hasNextElement() ? records.nextRecord() : null;
        } catch (RecordStoreException e) {
            return null;
        } finally {
            close(store);
        }
    }

    public static void saveRMS(String key, byte[] data) {
        RecordStore store = null;
        try {
            // Creating on open lets the first save of a key succeed; data must not be null, since
            // data.length would throw outside the catch.
            store = RecordStore.openRecordStore(key, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                // Overwriting the existing record, rather than adding another, keeps the store at
                // one record.
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    // Image bytes fetched from the server, kept so that they need not be fetched again.
    public static void saveRMSImage(String key, byte[] data) {
        saveRMS(key, data);
    }

    public static int loadRMSInt(String key) {
        byte[] data = loadRMS(key);
        // A record shorter than four bytes also gives -1, and a saved -1 cannot be told apart from
        // a missing key.
        if (data == null) {
            return -1;
        }
        try {
            return new DataInputStream(new ByteArrayInputStream(data)).readInt();
        } catch (IOException e) {
            return -1;
        }
    }

    public static void saveRMSInt(String key, int value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // writeInt stores four big-endian bytes, so 7 becomes 00 00 00 07.
            new DataOutputStream(bytes).writeInt(value);
        } catch (IOException e) {
            return;
        }
        saveRMS(key, bytes.toByteArray());
    }

    public static String loadRMSString(String key) {
        byte[] data = loadRMS(key);
        if (data == null) {
            return null;
        }
        try {
            return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveRMSString(String key, String value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // A string whose encoding exceeds 65535 bytes makes writeUTF throw, and then nothing
            // is saved.
            new DataOutputStream(bytes).writeUTF(value);
        } catch (IOException e) {
            return;
        }
        saveRMS(key, bytes.toByteArray());
    }

    public static void deleteRecord(String key) {
        try {
            RecordStore.deleteRecordStore(key);
        } catch (RecordStoreException e) {
            // nothing saved under this key
        }
    }

    // Deletes every record store of the suite.
    public static void clearRMS() {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null, not an empty array, when the suite has no stores.
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            deleteRecord(names[i]);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                // Each open is matched by a close here, because the platform keeps a store open
                // until every open of it has been closed.
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
