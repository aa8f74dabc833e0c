/*
 * Keeps one byte array per named RMS record store. saveRecord() deletes a store that already holds
 * records and recreates it with the new data, and loadRecord() returns the first record found or
 * null. Each method opens the store through the shared store field and closes it before returning,
 * and storage errors are caught rather than thrown.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreHelper
{
    public RecordStore store;
    
    
    public RecordStoreHelper()
    {
        this.store = null;
    }
    
    public final boolean hasStore(String name)
    {
        boolean hasRecords = false;
        try {
            // Opening with create set to true makes an empty store when none exists, so this check
            // also creates one; the result is true only if at least one record is there.
            store = RecordStore.openRecordStore(name, true);
            if (store.enumerateRecords(null, null, false).hasNextElement())
            {
                hasRecords = true;
            }
            else {
                hasRecords = false;
            }

            closeStore();
        } catch (RecordStoreException e) { System.out.println("hasStore()"); }

        return hasRecords;
    }

    public final void saveRecord(String name, byte[] data) {
        try {
            // Deleting the whole store before adding the data means a successful save leaves
            // exactly one record under the name.
            if (hasStore(name)) {
                deleteStore(name);
                this.store = RecordStore.openRecordStore(name, true);
                this.store.addRecord(data, 0, data.length);
                closeStore();
            } else {
                this.store = RecordStore.openRecordStore(name, true);
                this.store.addRecord(data, 0, data.length);
                closeStore();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            System.out.println(e);
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
    }

    public final byte[] loadRecord(String name) {
        // Stays null when the store is empty or opening fails.
        byte[] buf = null;
        try {
            this.store = RecordStore.openRecordStore(name, true);
            RecordEnumeration enumeration = this.store.enumerateRecords(null, null, false);
            if (enumeration.hasNextElement()) {
                buf = this.store.getRecord(enumeration.nextRecordId());
            }
            closeStore();
        }
        catch (RecordStoreException e)
        {
        }
        return buf;
    }

    /**
     * A store that is gone already is fine; one that is still open throws, so that saveRecord adds
     * no second record beside the old one.
     */
    private static void deleteStore(String name) throws RecordStoreException {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        }
    }

    /**
     * The closed store stays referenced by the field afterwards.
     */
    private void closeStore() {
        try {
            this.store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
}
