/*
 * Copies a packed resource archive into the record store named "store" and then serves its entries
 * as byte arrays. install writes the archive header to record 1 and entry i to record i + 2.
 * dumpEntries reads the header back, fills the shared descriptor, allocates the record cache and
 * leaves the store open. Instances are created after that: each finds its entry by name,
 * loadRecord caches its record, openInput or openOutput work on that record, and flushRecord
 * writes it back and drops it. release closes the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class StaticFile {

    /**
     * These fields are static, so every instance shares one open store, descriptor and cache, and
     * only one archive can be in use at a time.
     */
    private static RecordStore recordStore = null;
    String entryName;
    int entryIndex;
    private static int entryCount;
    private static int headerSize;
    private static byte[] descriptor;
    private static byte[][] records;
    ByteArrayOutputStream writeBuffer;

    public StaticFile(String name) throws Exception {
        entryName = name;
        entryIndex = 0;
        writeBuffer = null;

        // For each entry the descriptor holds a UTF name, an int offset and a short size. If no
        // name matches, entryIndex stays 0.
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(descriptor));
        for (int i = 0; i < entryCount; i++) {
            if (dis.readUTF().equals(entryName)) {
                dis.readInt();
                dis.readShort();
                entryIndex = i;
                break;
            } else {
                // Skips the int offset and short size of an entry whose name does not match.
                dis.skip(6);
            }
        }
        dis.close();
    }

    public final void loadRecord() throws Exception {
        records[entryIndex] = recordStore.getRecord(entryIndex + 2);
    }

    public final void flushRecord() throws Exception {
        if (records[entryIndex] != null) {
            if (writeBuffer != null) {
                byte[] src = writeBuffer.toByteArray();
                // The stored record keeps its length. Extra written bytes are dropped, and a short
                // write leaves the tail as it was, so writing 4 bytes into a 10-byte record
                // replaces only bytes 0 to 3.
                int length = Math.min(src.length, records[entryIndex].length);
                while (--length >= 0) {
                    records[entryIndex][length] = src[length];
                }
                recordStore.setRecord(entryIndex + 2, records[entryIndex], 0, records[entryIndex].length);
                writeBuffer = null;
            }
            records[entryIndex] = null;
        }
    }

    public final DataInputStream openInput() throws Exception {
        return new DataInputStream(new ByteArrayInputStream(records[entryIndex]));
    }

    public final DataOutputStream openOutput() throws Exception {
        writeBuffer = new ByteArrayOutputStream();
        return new DataOutputStream(writeBuffer);
    }

    public static final boolean hasValidHeader() {
        boolean valid = false;
        openStore(false);
        try {
            if (recordStore.getNumRecords() > 1) {
                // More than one record means a header plus at least one entry. Any error while
                // reading leaves valid false.
                String header = new String(recordStore.getRecord(1), 0, 5);
                if (header.equals("MFS00")) {
                    valid = true;
                }
            }
        } catch (Exception ex) {
        }
        closeStore();
        return valid;
    }

    public static final void install(String archivePath, int archiveVersion) throws Exception {
        openStore(true);
        int existingRecords = recordStore.getNumRecords();

        DataInputStream arch = MidiPlayer.openResource(archivePath);
        // After five skipped bytes come the entry count, the header size and the descriptor
        // length, each as a short, and then the descriptor itself.
        arch.skip(5);
        entryCount = arch.readShort();
        headerSize = arch.readShort();
        descriptor = new byte[arch.readShort()];
        arch.readFully(descriptor);
        arch.close();

        // The archive is reopened to read it from the start. Its first headerSize bytes become
        // record 1, and entry data is read in descriptor order straight after them, so the stored
        // offsets are not used.
        arch = MidiPlayer.openResource(archivePath);
        byte[] header = new byte[headerSize];
        arch.readFully(header);

        if (existingRecords == 0) {
            // In a new store a placeholder takes id 1, so the entries land from id 2 onward. The
            // real header replaces it only after every entry is written.
            recordStore.addRecord(new byte[5], 0, 5);
        }

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(descriptor));
        for (int i = 0; i < entryCount; i++) {
            dis.readUTF();
            dis.readInt();
            byte[] entryData = new byte[dis.readShort()];
            arch.readFully(entryData);

            // Ids that already exist are overwritten and the rest are added. With 3 existing
            // records, entries 0 and 1 go to ids 2 and 3, and entry 2 is added as a new record.
            if (i + 1 < existingRecords) {
                recordStore.setRecord(i + 2, entryData, 0, entryData.length);
            } else {
                recordStore.addRecord(entryData, 0, entryData.length);
            }
        }
        dis.close();

        recordStore.setRecord(1, header, 0, header.length);
        arch.close();
        closeStore();
    }

    public static final void dumpEntries() throws Exception {
        openStore(false);

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
        dis.skip(5);
        entryCount = dis.readShort();
        headerSize = dis.readShort();
        descriptor = new byte[dis.readShort()];
        records = new byte[entryCount][];
        dis.readFully(descriptor);
        dis.close();

        System.out.println("StaticFile - Number of file entries:  " + entryCount);
        System.out.println("StaticFile - File system header size: " + headerSize);
        System.out.println("StaticFile - FS descriptor size:      " + descriptor.length);

        dis = new DataInputStream(new ByteArrayInputStream(descriptor));
        for (int i = 0; i < entryCount; i++) {
            System.out.println("StaticFile - File: " + dis.readUTF() + ", offset: " + dis.readInt() + ", size: " + dis.readShort());
        }
        dis.close();
    }

    public static final void release() {
        closeStore();
        descriptor = null;
        records = null;
    }

    private static void openStore(boolean writable) {
        try {
            recordStore = RecordStore.openRecordStore("store", writable);
        } catch (Exception e) {
        }
    }

    private static void closeStore() {
        try {
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception e) {
        }
    }

}
