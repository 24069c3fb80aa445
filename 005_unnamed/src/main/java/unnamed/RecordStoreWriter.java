/*
 * Stores and loads numbered RMS records. openStore opens a store, allocateRecordId hands out slot
 * ids in a fixed call order, and a record is built with beginRecord, the write methods and
 * saveRecord. A record is read back with loadRecord and then the inherited read methods. The
 * static pendingDelete flag, set in KeyHandler, makes deleteStore remove the store even when none
 * is open.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Writes records into an RMS record store through writeBuffer and reads them back through the
 * inherited buffer and position fields.
 */
public final class RecordStoreWriter extends ChunkedResourceReader {
    /**
     * Number of ids handed out so far; the first id is 1, which is also the first id RMS assigns.
     */
    public int recordCount = 0;
    public RecordStore recordStore;
    public ByteArrayOutputStream writeBuffer;
    /**
     * Static, so it outlives close and new instances; deleteStore clears it after deleting.
     */
    public static boolean pendingDelete = false;

    public RecordStoreWriter() {
        super();
    }

    // Adds a one-byte placeholder record when the store has fewer records than requested
    public final int allocateRecordId() {
        // The n-th call returns n and adds a placeholder only when the store holds fewer than n
        // records, so later runs that call in the same order find the records already there: with
        // 2 records stored, the third call adds one and returns 3.
        int recordId = ++this.recordCount;
        int size = 0;
        try {
            size = this.recordStore.getNumRecords();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }
        if (size < this.recordCount) {
         try {
            this.recordStore.addRecord(new byte[]{0}, 0, 1);
         } catch (RecordStoreNotOpenException e) {
	         e.printStackTrace();
         } catch (RecordStoreException e) {
	         e.printStackTrace();
         }
		}
        return recordId;
    }

    public final void openStore(String recordStoreName) {
        try {
					// Passing true creates the store if it is missing; on failure recordStore
					// keeps its previous value.
					this.recordStore = RecordStore.openRecordStore(recordStoreName, true);
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
    }

    /**
     * This override throws no IOException; any failure here or in super.close is printed and
     * swallowed.
     */
    public final void close() {
        try
        {
	        if (this.recordStore != null) {
	            this.recordStore.closeRecordStore();
	        }

	        this.recordStore = null;

			super.close();
		} catch (Exception e)
        {
            e.printStackTrace();
		}
    }

    public final void deleteStore(String recordStoreName) {
		try {
			if (this.recordStore != null) {
			    this.recordStore.closeRecordStore();
			    RecordStore.deleteRecordStore(recordStoreName);
			}
			if (pendingDelete) {
				RecordStore.deleteRecordStore(recordStoreName);
				pendingDelete = false;
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

	}

    // A record of one byte or less is only a placeholder and counts as empty
    public final boolean loadRecord(int recordId)
    {
        try {
            // Clearing stream makes the inherited readByte take bytes from buffer, starting at
            // index 0.
            this.stream = null;
			this.position = 0;
			if (this.recordStore.getNumRecords() < recordId) {
                this.buffer = null;
                return false;
            }
            this.buffer = this.recordStore.getRecord(recordId);
            // A false return here still leaves buffer holding the placeholder, unlike the
            // out-of-range case above, which clears it.
            if (this.buffer.length <= 1)
                return false;
            return true;
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            return false;
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
            return false;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Must come before any write method, since writeBuffer is null until then; it also drops any
     * loaded record.
     */
    public final void beginRecord() {
        this.buffer = null;
        this.writeBuffer = new ByteArrayOutputStream();
    }

    public final void saveRecord(int recordId)
    {
        try {
            byte[] array = this.writeBuffer.toByteArray();
            // Replaces the whole record with everything written since beginRecord; writeBuffer is
            // not cleared, so a second save without beginRecord writes the earlier bytes again
            // plus any new ones.
            this.recordStore.setRecord(recordId, array, 0, this.writeBuffer.size());
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public final void writeByte(int value) {
        // Values above 255 write nothing; negative values keep their low eight bits, so -1 becomes
        // 255.
        if (value > 255) {
            return;
        }
        value &= 255;
        this.writeBuffer.write(value);
    }

    public final void writeShort(int value) {
        // Writes the low 16 bits big-endian: 300 gives 01 2C, and -2 gives FF FE.
        int high = value >> 8;
        high &= 255;
        this.writeBuffer.write(high);
        value &= 255;
        this.writeBuffer.write(value);
    }

    private void writeUnsignedByte(int value) {
        if (value < 0) {
            value += 256;
        }
        writeByte(value);
    }

    public final void writeUnsignedShort(int value) {
        if (value < 0) {
            // -2 becomes 65534, written as FF FE, which readSignedShort turns back into -2.
            value += 65536;
        }
        writeShort(value);
    }

    // Elements are written from last to first
    public final void writeShortArray(int[] shortArray)
    {
        // The count passes through writeShort, so only its low 16 bits are kept; [1, 2, 3] is
        // stored as 00 03 00 03 00 02 00 01 and comes back unchanged through
        // readUnsignedShortArray, while a negative element comes back unsigned, -1 as 65535.
        writeShort(shortArray.length);
        int i2 = shortArray.length;
        while (true) {
            int i = i2;
            i2 = i - 1;
            if (i <= 0) {
                return;
            }
            writeShort(shortArray[i2]);
        }
    }

    // Elements are written from last to first
    public final void writeByteArray(int[] byteArray)
    {
        // Pairs with readShortArray: [-1, 5] is stored as 00 02 05 FF and read back as [-1, 5],
        // because FF is read as a signed byte.
        writeShort(byteArray.length);
        int i2 = byteArray.length;
        while (true) {
            int i = i2;
            i2 = i - 1;
            if (i <= 0) {
                return;
            }
            writeUnsignedByte(byteArray[i2]);
        }
    }
}
