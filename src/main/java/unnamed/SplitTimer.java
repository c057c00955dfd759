package unnamed;

import stopwatch.StopwatchMIDlet;

/**
 * Stopwatch implementation. Based on system clock for best possible accuracy 
 * on time. Keeps state and current time on startup and persists this for 
 * each new startup.
 * 
 * States: 0 = stopped, 1 = paused, 2 = running.
 */
public final class SplitTimer extends TimeBase implements LapRecorder
{

	/**
	 * Stored as a byte in record byte 1, so slot numbers above 127 would wrap.
	 */
	private final byte slot;
	// Indicates that stopwatch is ready for a save and is modified:
	private boolean dirty;
	// Keep track of last elapsed time, to know if sysclock changed.
	private long lastElapsed;

	// Collection of split times:
	private long[] splits;
	private long[] laps;
	private long lastSplitTime;

	// Best and worst lap:
	private long minLap;
	private long maxLap;

	// Total lap sum:
	private volatile long lapSum;

	// Number of split/lap:
	public volatile int count;

	/**
	 * Loads previous state and values. If no such record, new stopwatch.
	 * 
	 * @param slot
	 */
	public SplitTimer(int slot)
	{
		this.slot = (byte) slot;
		// Fixed capacity of 40 splits; the record layout is 21 + 40 × 6 = 261 bytes to match.
		splits = new long[40];
		laps = new long[40];
		minLap = Long.MAX_VALUE;
		maxLap = 0;
		load();
		Storage.register(this);
	}

	public final String getAverageLap()
	{
		int tmpcount;
		long tmpLapSum;

		// Keep in sync, otherwise incorrect data.
		synchronized (this)
		{
			// count and lapSum are read together under the lock so the average never mixes a new
			// sum with an old count.
			tmpcount = count;
			tmpLapSum = lapSum;
		}
		if (tmpcount == 0)
		{
			return null;
		}
		// Integer average, e.g. laps of 1000 and 1501 ms give 2501 / 2 = 1250 ms.
		return formatSplitTime(tmpLapSum / tmpcount);
	}

	public final String getBestLap()
	{
		if (count == 0)
		{
			return null;
		}
		return formatSplitTime(minLap);
	}

	public final String getWorstLap()
	{
		if (count == 0)
		{
			return null;
		}
		return formatSplitTime(maxLap);
	}

	/**
	 * 
	 * @param number Counted from the latest lap.
	 */
	public final String getLap(int number)
	{
		long lap = 0;
		synchronized (this)
		{
			if (number < count && number >= 0)
			{
				// Index 0 is the latest entry: with count 5, number 0 maps to array index 4.
				number = count - number - 1;
				lap = laps[number];
			}
		}
		// A zero value is reported as null, same as an index out of range.
		if (lap != 0)
		{
			return formatSplitTime(lap);
		}
		else
		{
			return null;
		}
	}

	/**
	 * 
	 * @param number Counted from the latest split.
	 */
	public final String getSplit(int number)
	{
		long split = 0;
		synchronized (this)
		{
			if (number < count && number >= 0)
			{
				number = count - number - 1;
				split = splits[number];
			}
		}
		if (split != 0)
		{
			return formatSplitTime(split);
		}
		else
		{
			return null;
		}
	}

	private synchronized long currentElapsed()
	{
		long current, elapsed;

		// If running, calculate elapsed from start time.
		// If not running, elapsed should already be recorded.
		if (state == 2 && super.accumulated >= 0)
		{
			// System clock adjustments will cause currentSystemTime to have
			// unexpected value. Invalidate stopwatch to avoid confusion during
			// normal use and allow this simple test:
			current = System.currentTimeMillis() - super.startTime;
			// If the clock was set back, the stopwatch is marked invalid with accumulated = -1
			// instead of showing a time that jumped down.
			if ((elapsed = super.accumulated + current) < lastElapsed)
			{
				super.accumulated = -1;
				return super.accumulated;
			}
			lastElapsed = elapsed;

			return lastElapsed;
		}
		else
		{
			// When paused this is the elapsed time frozen by stop(); it is -1 once invalid.
			return super.accumulated;
		}
	}

	/**
	 * Needed for toggle laptime/total time.
	 * 
	 * @param relative2LastSplit
	 */
	public final String getElapsedText(boolean relative2LastSplit)
	{
		long elapsed;

		// System clock changed.
		if (super.accumulated < 0)
		{
			return "SYSCLK CHNGD";
		}

		elapsed = currentElapsed();

		if (relative2LastSplit)
		{
			elapsed -= lastSplitTime;
		}
		return formatTime(elapsed);
	}

	/**
	 * Check for previous record. If so, load. Else let defaults apply.
	 */
	private void load()
	{
		byte[] record;
		int i;

		if ((record = Storage.read(
				StopwatchMIDlet.RS_STOPWATCH_TYPE, slot, 261)) != null)
		{
			// Record layout: byte 0 type, 1 slot, 2 state, 3 accumulated, 9 start time, then up to
			// 40 splits of 6 bytes each from 21.
			state = record[2];
			super.accumulated = readLong(record, 3);
			super.startTime = readLong(record, 9);
			i = 21;
			for (int index = 0; index < 40; index++)
			{
				splits[index] = readLong(record, i);
				// A zero split ends the list, so saved splits can never be zero.
				if (splits[index] == 0)
				{
					break;
				}
				// Laps are rebuilt from consecutive splits; only splits are stored.
				laps[index] = splits[index] - lastSplitTime;
				lastSplitTime = splits[index];

				// Update min and max split/laps:
				if (laps[index] < minLap)
				{
					minLap = laps[index];
				}
				if (laps[index] > maxLap)
				{
					maxLap = laps[index];
				}

				i += 6;
				lapSum += laps[index];
				count++;
			}
		}
		// New stopwatch. Set defaults.
		else
		{
			reset();
		}

		// A freshly loaded or defaulted stopwatch is not saved until it changes.
		dirty = false;
	}

	public final synchronized void reset()
	{
		// Marked dirty so that a reset stopwatch that was saved earlier gets its entry deleted.
		dirty = true;

		state = 0;
		super.accumulated = 0;
		super.startTime = 0;
		count = 0;
		lastSplitTime = 0;
		lapSum = 0;
		minLap = Long.MAX_VALUE;
		maxLap = 0;
	}

	/**
	 * Save only if something has changed since load.
	 */
	public final void save()
	{
		byte[] record;
		int i;

		// If stopped or invalid, delete entry.
		if (state != 0 && super.accumulated >= 0)
		{
			if (!dirty)
			{
				return;
			}
			record = new byte[261];
			record[0] = StopwatchMIDlet.RS_STOPWATCH_TYPE;
			record[1] = slot;
			record[2] = state;
			writeLong(record, 3, super.accumulated);
			writeLong(record, 9, super.startTime);

			i = 21;
			for (int index = 0; index < count; index++)
			{
				writeLong(record, i, splits[index]);
				i += 6;
			}

			Storage.write(record, 261);
		}
		else
		{
			Storage.delete(StopwatchMIDlet.RS_STOPWATCH_TYPE, slot, 261);
		}
	}

	/**
	 * Takes a split at the current time.
	 */
	public final synchronized void addSplit()
	{
		long elapsed;
		// Splits beyond the 40-entry capacity are silently dropped.
		if (count >= 40)
		{
			return;
		}

		// An invalid (clock-changed) stopwatch records no split.
		if ( (elapsed = currentElapsed()) < 0)
		{
			return;
		}

		dirty = true;
		splits[count] = elapsed;
		laps[count] = elapsed - lastSplitTime;
		lastSplitTime = elapsed;

		// Update min and max split/laps:
		if (laps[count] < minLap)
		{
			minLap = laps[count];
		}
		if (laps[count] > maxLap)
		{
			maxLap = laps[count];
		}
		lapSum += laps[count];

		count++;
	}

	/**
	 * Only start stopwatch if time valid.
	 */
	public final synchronized boolean start()
	{
		if (super.accumulated < 0)
		{
			return false;
		}

		dirty = true;
		// Elapsed time is rebuilt as accumulated + (now - startTime), so restarting after a pause
		// continues from accumulated.
		super.startTime = System.currentTimeMillis();
		// Reset so the backwards-clock check in currentElapsed() starts fresh for this run.
		lastElapsed = 0;
		state = 2;
		return true;
	}

	/**
	 * Stores the elapsed time and pauses.
	 */
	public final synchronized void stop()
	{
		dirty = true;
		// Freezes the elapsed time; if the clock was set back meanwhile this stores -1 and
		// invalidates the stopwatch.
		super.accumulated = currentElapsed();
		state = 1;
	}

}
