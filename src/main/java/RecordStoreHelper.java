import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Wraps one RMS store per name holding a single record. The store field is opened and closed
 * within each call.
 */
public final class RecordStoreHelper
{
    public RecordStore store;
    
    
    public RecordStoreHelper()
    {
        this.store = null;
    }
    
    public final boolean hasStore(String name)
    {
        boolean flag = false;
        try {
            // Opening with create set to true means this check also creates an empty store. The
            // result is true only when at least one record exists; an RMS error gives false.
            store = RecordStore.openRecordStore(name, true);
            RecordEnumeration enumeration;
            if ((enumeration = store
                .enumerateRecords(null, null, false))
                .hasNextElement())
            {
                flag = true;
            }
            else {
                flag = false;
            }

            closeStore();
        } catch (RecordStoreException recordstoreexception) { System.out.println("checkStore()"); }

        return flag;
    }

    public final void saveRecord(String name, byte[] probs) {
        try {
            // When the store already has records it is deleted and recreated, so the new bytes are
            // always its only record. A null array raises the caught NullPointerException.
            if (hasStore(name)) {
                deleteStore(name);
                this.store = RecordStore.openRecordStore(name, true);
                this.store.addRecord(probs, 0, probs.length);
                closeStore();
            } else {
                this.store = RecordStore.openRecordStore(name, true);
                this.store.addRecord(probs, 0, probs.length);
                closeStore();
            }
        } catch (NullPointerException nulleexception) {
            nulleexception.printStackTrace();
            System.out.println(nulleexception); } catch (RecordStoreException recordstoreexception) {
            System.out.println(recordstoreexception);
        }
    }

    /**
     * Returns the first enumerated record, or null when the store is empty or RMS fails.
     */
    public final byte[] loadRecord(String name) {
        byte[] buf = (byte[])null;
        try {
            this.store = RecordStore.openRecordStore(name, true);
            RecordEnumeration enumeration;
            if ((enumeration = this.store
                .enumerateRecords(null, null, false))
                .hasNextElement()) {
                buf = this.store.getRecord(enumeration.nextRecordId());
            }
            closeStore();
        }
        catch (RecordStoreException localRecordStoreException)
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
        } catch (RecordStoreNotFoundException localRecordStoreException) {
        }
    }

    /**
     * Close errors are ignored; callers do not need the store afterwards.
     */
    private void closeStore() {
        try {
            this.store.closeRecordStore();
        } catch (RecordStoreException localRecordStoreException) {
        }
    }
}
