package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class RecordStoreWriterTest {

    @Before
    public void useEmulatorStore() {
        // MicroEmulator's own in-memory record store, as the host gives it with --rms memory
        final MemoryRecordStoreManager store = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? store : null));
    }

    @Test
    public void savedRecordReadsBackThroughTheReader() throws Exception {
        RecordStoreWriter writer = new RecordStoreWriter();
        writer.openStore("save");
        int id = writer.allocateRecordId();
        writer.skipByte();
        writer.writeByte(200);
        writer.writeShort(-2);
        writer.writeShortArray(new int[] {1, 300, 65535});
        writer.writeByteArray(new int[] {-1, 5, 127});
        writer.saveRecord(id);
        writer.close();

        RecordStoreWriter reader = new RecordStoreWriter();
        reader.openStore("save");
        assertTrue(reader.loadRecord(id));
        assertEquals(200, reader.readUnsignedByte());
        assertEquals(-2, reader.readSignedShort());
        assertArrayEquals(new int[] {1, 300, 65535}, reader.readUnsignedShortArray());
        assertArrayEquals(new int[] {-1, 5, 127}, reader.readShortArray());
        reader.close();
    }
}
