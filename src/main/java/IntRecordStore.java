import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * A simple helper class for reading and writing integers to record stores.
 */
public final class IntRecordStore{

    /**
     * The record store.
     */
    private RecordStore store;

    /**
     * The ID of the record containing the integer.
     */
    private int recordId;

    /**
     * Creates a new IntRecordStore instance using the provided record store name and record ID.
     *
     * @param recordStoreName The name of the record store in question.
     * @param record An ID of the record in question, in that record store.
     */
    public IntRecordStore(final String recordStoreName, final int record){
        recordId = record;

        try{
            store = RecordStore.openRecordStore(recordStoreName, true);
            String blank = "";

            while(store.getNumRecords() < recordId){
                store.addRecord(blank.getBytes(), 0, blank.length());
            }
        } catch(final RecordStoreFullException rsfe){
            rsfe.printStackTrace();
        } catch(final RecordStoreNotFoundException rsnfe){
            rsnfe.printStackTrace();
        } catch(final RecordStoreException rse){
            rse.printStackTrace();
        }
    }

    /**
     * Reads and returns the integer from the record.
     *
     * @return The integer stored in this record store record, or 1 if the record is missing or empty.
     *
     * @throws javax.microedition.rms.RecordStoreNotOpenException
     * @throws javax.microedition.rms.InvalidRecordIDException
     * @throws javax.microedition.rms.RecordStoreException
     */
    public final int readValue()
        throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException{

        int value = 0;
        byte[] data;

        if((data = store.getRecord(recordId)) != null
            && !(new String(data)).equals("")){

            try{
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                final DataInputStream input =
                    new DataInputStream(stream);

                value = input.readInt();

                input.close();
                stream.close();
            } catch(final IOException ioe){}
        } else{
            value = 1;
        }

        /**
         * Close the record store.
         */
        store.closeRecordStore();

        return value;
    }

    /**
     * Writes the value of the provided integer to this record in the record store.
     *
     *
     * @param value The integer to be stored in this record.
     *
     * @throws java.io.IOException
     * @throws javax.microedition.rms.RecordStoreNotOpenException
     * @throws javax.microedition.rms.InvalidRecordIDException
     * @throws javax.microedition.rms.RecordStoreFullException
     * @throws javax.microedition.rms.RecordStoreException
     */
    public final void writeValue(final int value)
        throws IOException, RecordStoreNotOpenException, InvalidRecordIDException,
            RecordStoreFullException, RecordStoreException{

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final DataOutputStream output = new DataOutputStream(stream);

        output.writeInt(value);

        final byte[] data = stream.toByteArray();

        output.close();
        stream.close();

        store.setRecord(recordId, data, 0, data.length);

        /**
         * Close the record store.
         */
        store.closeRecordStore();
    }
}
