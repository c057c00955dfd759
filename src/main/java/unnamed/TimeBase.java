package unnamed;

/**
 * Time base of a stopwatch: its state, the elapsed time frozen at the last
 * stop and the system time of the last start. Also formats times and keeps
 * values in 6 record bytes.
 */
public abstract class TimeBase
{

	// 0 = stopped, 1 = paused, 2 = running:
	protected byte state;

	// Elapsed milliseconds frozen at the last stop, -1 once the clock was set back:
	protected long accumulated;

	// System time of the last start:
	protected long startTime;

	/**
	 * Hours, minutes, seconds and tenths. Every value has the width of
	 * "00:00:00.0", so hours count on from 0 after 99.
	 */
	public static String formatTime(long time)
	{
		// 3723400 ms gives "01:02:03.4". 100 hours shows as "00" again.
		return twoDigits(time / 3600000 % 100) + ":" + twoDigits(time / 60000 % 60) + ":"
				+ twoDigits(time / 1000 % 60) + "." + (time / 100 % 10);
	}

	/**
	 * As formatTime(), without the hours while they are zero. Never wider than
	 * formatTime(0L), the width of the split/lap column.
	 */
	public static String formatSplitTime(long time)
	{
		if (time < 3600000)
		{
			// Drops "HH:": 83400 ms gives "00:01:23.4", then "01:23.4".
			return formatTime(time).substring(3);
		}
		return formatTime(time);
	}

	private static String twoDigits(long value)
	{
		if (value < 10)
		{
			return "0" + value;
		}
		return "" + value;
	}

	/**
	 * Reads a value kept in 6 bytes, most significant first.
	 */
	protected static long readLong(byte[] record, int offset)
	{
		long value = 0;
		for (int i = 0; i < 6; i++)
		{
			// & 0xff stops a negative byte from setting the upper bits. Only 0 to 2^48 - 1 reads
			// back as written.
			value = (value << 8) | (record[offset + i] & 0xff);
		}
		return value;
	}

	protected static void writeLong(byte[] record, int offset, long value)
	{
		for (int i = 5; i >= 0; i--)
		{
			// The cast keeps the low 8 bits. Bits above the 48th are dropped.
			record[offset + i] = (byte) value;
			value >>= 8;
		}
	}

}
