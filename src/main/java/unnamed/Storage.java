package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The one record store of the app, open only around start-up and shutdown.
 * Byte 0 of a record is its type and byte 1 its index; the two tell records
 * apart.
 */
public final class Storage
{

	private static String name;
	private static RecordStore store;

	// Saved by saveAll():
	private static LapRecorder[] recorders;
	private static int recorderCount;

	public static void init(String storeName, int maxRecorders)
	{
		name = storeName;
		recorders = new LapRecorder[maxRecorders];
		recorderCount = 0;
	}

	public static void register(LapRecorder recorder)
	{
		// Past the maxRecorders given to init(), this throws ArrayIndexOutOfBoundsException. A
		// recorder registered twice is saved twice.
		recorders[recorderCount++] = recorder;
	}

	public static void open()
	{
		try
		{
			store = RecordStore.openRecordStore(name, true);
		}
		catch (Exception e)
		{
			// With a null store, find() catches the failure and returns -1. Every later read then
			// returns null, and write, delete and close do nothing.
			store = null;
		}
	}

	public static void close()
	{
		try
		{
			store.closeRecordStore();
		}
		catch (Exception e){}
		store = null;
	}

	public static void saveAll()
	{
		for (int i = 0; i < recorderCount; i++)
		{
			recorders[i].save();
		}
	}

	/**
	 * The record of this type and index, or null if none.
	 */
	public static byte[] read(byte type, byte index, int length)
	{
		byte[] record = new byte[length];

		if (find(type, index, record) < 0)
		{
			return null;
		}
		return record;
	}

	/**
	 * Replaces the record with the same type and index, or adds it.
	 */
	public static void write(byte[] record, int length)
	{
		// Only records of exactly this length are searched. One with the same type and index but
		// another length is not found, and a second record is added.
		int id = find(record[0], record[1], new byte[length]);

		try
		{
			if (id < 0)
			{
				store.addRecord(record, 0, length);
			}
			else
			{
				store.setRecord(id, record, 0, length);
			}
		}
		catch (Exception e){}
	}

	public static void delete(byte type, byte index, int length)
	{
		int id = find(type, index, new byte[length]);

		try
		{
			if (id >= 0)
			{
				store.deleteRecord(id);
			}
		}
		catch (Exception e){}
	}

	/**
	 * Reads the record of this type and index into record, whose length is
	 * the record's.
	 * 
	 * @return its id, or -1 if none.
	 */
	private static int find(byte type, byte index, byte[] record)
	{
		try
		{
			RecordEnumeration ids = store.enumerateRecords(null, null, false);
			while (ids.hasNextElement())
			{
				int id = ids.nextRecordId();
				// Records of another size are skipped unread, so the length the caller passes
				// works as part of the key.
				if (store.getRecordSize(id) == record.length)
				{
					// Each same-sized candidate overwrites record. A caller must not use its bytes
					// when -1 comes back.
					store.getRecord(id, record, 0);
					if (record[0] == type && record[1] == index)
					{
						return id;
					}
				}
			}
		}
		catch (Exception e){}
		return -1;
	}

}
