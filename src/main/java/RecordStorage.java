/*
 * Saves and loads single objects by string id, serializing them through ObjectSerializer into
 * bytes. Each id gets its own record store, named after the id, which holds one record. Saving
 * creates the store if needed and overwrites its first record. Loading opens an existing store and
 * reads its first record. RecordStoreException is rethrown as IOException, so callers handle only
 * one exception type.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage {
	private final RecordStore store = null;
	private final ObjectMap map = null;
	private final int recordId = -1;

	public RecordStorage() {
	} // public RecordStorage()

	private int lookupId(String id) {
		Integer recordID = (Integer) map.get(id);
		if (recordID != null)
			return recordID.intValue();
		return -1;
	} // private int lookupId(String id)

	private void writeIndex(int recordID, String id)
		throws IOException, RecordStoreException {
		map.put(id, new Integer(recordID));

		Object[] keys = map.keys();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(map.size());
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			Integer value = (Integer) map.get(key);
			dos.writeUTF(key);
			dos.writeInt(value.intValue());
		}
		byte[] data = bos.toByteArray();
		store.setRecord(this.recordId, data, 0, data.length);
		dos.close();
		bos.close();
	} // private void writeIndex(int recordID, String id)

	public void save(Object o, String id) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		ObjectSerializer.writeObject(o, dos);
		byte[] data = bos.toByteArray();
		dos.close();
		bos.close();
		writeRecord(id, data);
	} // public void save(Object o, String id) throws IOException

	private void writeRecord(String id, byte[] data) throws IOException {
		try {
			if (store != null) {
				int recordID = lookupId(id);
				if (recordID != -1)
					store.setRecord(recordID, data, 0, data.length);
				else
					writeIndex(store.addRecord(data, 0, data.length), id);

			} else {
				// Passing true creates the store on the first save for this id.
				RecordStore store = RecordStore.openRecordStore(id, true);
				int recordID = -1;
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				// Only the first record id is used. An existing record is overwritten, so repeated
				// saves don't add records.
				if (re.hasNextElement())
					recordID = re.nextRecordId();
				re.destroy();
				try {
					if (recordID == -1)
						store.addRecord(data, 0, data.length);
					else
						store.setRecord(recordID, data, 0, data.length);
				} finally {
					// In finally, so the store is closed even when the write throws.
					store.closeRecordStore();
				}
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
	} // private void writeRecord(String id, byte[] data)

	public Object load(String id) throws IOException {
		byte[] data;
		try {
			if (store != null) {
				int recordID = lookupId(id);
				if (recordID == -1)
					throw new IOException(id + " is unknown");
				data = store.getRecord(recordID);
			} else {
				// Passing false makes a never-saved id raise RecordStoreException, which surfaces
				// as IOException.
				RecordStore store = RecordStore.openRecordStore(id, false);
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				try {
					// On an empty store, nextRecord throws a RecordStoreException subclass, which
					// is also converted below.
					data = re.nextRecord();
				} finally {
					re.destroy();
					store.closeRecordStore();
				}
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
		// Deserialization runs only after the store is closed, and works from the copied byte
		// array.
		return ObjectSerializer.readObject(new DataInputStream(new ByteArrayInputStream(data)));
	} // public Object load(String id) throws IOException
}
