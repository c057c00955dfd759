/*
 * Checks the stopwatch canvas key by key on a new emulator that Phone starts for each test: 5
 * starts, pauses and resumes, 1 takes a split, 4 and 6 move left and right, 8 and 2 go down and
 * up, # cycles the columns, * shows the time since the last split and 0 cycles lap statistics.
 * Results are read by position from the strings one paint drew. Times are compared as strings,
 * which orders them correctly because formatTime() gives every value the same width. The sleeps
 * let the clock pass at least a tenth.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Rule;
import org.junit.Test;

/**
 * The stopwatches, their splits and the table, driven with the keys and soft
 * buttons as MicroEmulator runs the suite. Times are compared with each other.
 */
public class SplitTimerTest
{

	@Rule
	public Phone phone = new Phone();

	@Test
	public void fireStartsPausesAndResumesFromThePausedTime() throws Exception
	{
		// Starting offers Split/Lap. After 150 ms the time shown must be later.
		Phone.press("5");
		String started = Phone.screen().time();
		assertEquals(Arrays.asList("Exit", "Split/Lap"), Phone.commands());
		Thread.sleep(150);
		assertTrue(Phone.screen().time().compareTo(started) > 0);

		// A second 5 pauses: the time stays frozen and Reset replaces Split/Lap.
		Phone.press("5");
		String paused = Phone.screen().time();
		assertEquals(Arrays.asList("Exit", "Reset"), Phone.commands());
		Thread.sleep(150);
		assertEquals(paused, Phone.screen().time());

		// Resuming counts on from the paused time, so it can equal that time at first but never be
		// earlier.
		Phone.press("5");
		assertTrue(Phone.screen().time().compareTo(paused) >= 0);
		Thread.sleep(150);
		assertTrue(Phone.screen().time().compareTo(paused) > 0);
	}

	@Test
	public void splitsShowNewestFirstWithTheirLaps() throws Exception
	{
		// Two splits about 150 ms apart, one taken with the soft button and one with key 1.
		Phone.press("5");
		Thread.sleep(150);
		Phone.soft("Split/Lap");
		Thread.sleep(150);
		Phone.press("1");

		Phone.Screen screen = Phone.screen();
		// Count, titles, then rows of number, split and lap:
		assertEquals(Arrays.asList("2", "Split", "Lap", "2"), screen.texts.subList(2, 6));
		assertEquals("1", screen.texts.get(8));
		String split2 = screen.texts.get(6), lap2 = screen.texts.get(7);
		String split1 = screen.texts.get(9), lap1 = screen.texts.get(10);
		// Split 2 is later than split 1. Lap 2 is the time between the two splits, so it is
		// shorter than split 2. Lap 1 counts from the start and so equals split 1.
		assertTrue(split2.compareTo(split1) > 0);
		assertTrue(lap2.compareTo(split2) < 0);
		assertEquals(split1, lap1);
	}

	@Test
	public void fortySplitsAtMostAndTheCountTurnsRed() throws Exception
	{
		// After 39 splits the count is green. colorOf() takes the first "39" drawn, which is the
		// count, since it comes before the row numbers.
		Phone.press("5");
		Thread.sleep(20);
		Phone.press("111111111111111111111111111111111111111");
		assertEquals(0x00ff00, Phone.screen().colorOf("39"));
		// The 40th split is kept and the 41st is refused; the count then shows 40 in red.
		Phone.press("11");
		Phone.Screen screen = Phone.screen();
		assertEquals("40", screen.texts.get(2));
		assertEquals(0xff0000, screen.colorOf("40"));
	}

	@Test
	public void resetClearsTimeAndSplits() throws Exception
	{
		Phone.press("5");
		Thread.sleep(150);
		// 1 takes a split and 5 pauses. A 1 on a paused stopwatch then resets its time and its
		// splits.
		Phone.press("15");
		Phone.press("1");
		Phone.Screen screen = Phone.screen();
		assertEquals("00:00:00.0", screen.time());
		assertEquals(Arrays.asList("1", "0", "Split", "Lap"), screen.texts.subList(1, screen.texts.size()));
		assertEquals(Arrays.asList("Exit", "Info"), Phone.commands());
	}

	@Test
	public void leftAndRightSelectStopwatchesThatKeepTheirOwnTime() throws Exception
	{
		// Stopwatch 1 keeps running while 6 selects stopwatch 2, which is still stopped at zero.
		Phone.press("5");
		Thread.sleep(150);
		Phone.press("6");
		Phone.Screen screen = Phone.screen();
		assertEquals("2", screen.texts.get(1));
		assertEquals("00:00:00.0", screen.time());
		assertEquals(Arrays.asList("Exit", "Info"), Phone.commands());

		// Back on stopwatch 1, its time has gone on and Split/Lap is offered again.
		Phone.press("4");
		screen = Phone.screen();
		assertEquals("1", screen.texts.get(1));
		assertNotEquals("00:00:00.0", screen.time());
		assertEquals(Arrays.asList("Exit", "Split/Lap"), Phone.commands());
	}

	@Test
	public void downActivatesTheTableToPageWithLeftAndRightUntilUp() throws Exception
	{
		Phone.press("5");
		Thread.sleep(20);
		Phone.press("111111111111111111111111111111");
		// The table frame is white while inactive and red once 8 activates it.
		assertEquals(0xffffff, Phone.screen().frameColor);
		Phone.press("8");
		assertEquals(0xff0000, Phone.screen().frameColor);

		// The number of the first row, after the time, stopwatch number, count and the two titles:
		Phone.press("6");
		// Paging right shows older rows, so the first row number falls below 30.
		String secondPage = Phone.screen().texts.get(5);
		assertTrue(Integer.parseInt(secondPage) < 30);
		Phone.press("6");
		assertTrue(Integer.parseInt(Phone.screen().texts.get(5)) < Integer.parseInt(secondPage));
		Phone.press("4");
		assertEquals(secondPage, Phone.screen().texts.get(5));
		// Extra lefts stop at the newest page, whose first row is 30.
		Phone.press("44");
		assertEquals("30", Phone.screen().texts.get(5));

		// Up deactivates the table, and 6 then selects stopwatch 2 again.
		Phone.press("2");
		assertEquals(0xffffff, Phone.screen().frameColor);
		Phone.press("6");
		assertEquals("2", Phone.screen().texts.get(1));
	}

	@Test
	public void poundCyclesSplitAndLapLapCountOnlyAndBack() throws Exception
	{
		// The first # hides the Split column, the second replaces the table with the count line,
		// and the third shows both columns again.
		Phone.press("#");
		Phone.Screen screen = Phone.screen();
		assertTrue(screen.texts.contains("Lap"));
		assertFalse(screen.texts.contains("Split"));
		Phone.press("#");
		assertTrue(Phone.screen().texts.contains("Split/lap #: 0"));
		Phone.press("#");
		screen = Phone.screen();
		assertTrue(screen.texts.contains("Split"));
		assertTrue(screen.texts.contains("Lap"));
	}

	@Test
	public void starShowsTheTimeSinceTheLastSplit() throws Exception
	{
		// After a split, * shows the time since that split, marked by LM in the third string.
		Phone.press("5");
		Thread.sleep(300);
		Phone.press("1*");
		Phone.Screen screen = Phone.screen();
		assertEquals("LM", screen.texts.get(2));
		String lap = screen.time();

		// A second * returns to the total, which is longer than the lap just shown.
		Phone.press("*");
		screen = Phone.screen();
		assertFalse(screen.texts.contains("LM"));
		assertTrue(screen.time().compareTo(lap) > 0);
	}

	@Test
	public void zeroCyclesAverageBestAndWorstLapOnceALapIsTaken() throws Exception
	{
		// 0 is pressed before any lap, then the stopwatch starts and takes laps of about 150 and
		// 300 ms.
		Phone.press("05");
		Thread.sleep(150);
		Phone.press("1");
		Thread.sleep(300);
		Phone.press("1");
		Phone.Screen screen = Phone.screen();
		String lap1 = screen.texts.get(10), lap2 = screen.texts.get(7);
		// The status below the table, after the two rows:
		String average = screen.texts.get(11);
		assertTrue(average.startsWith("Avrg. lap: "));
		// substring(11) cuts off "Avrg. lap: ". The average must lie between the two laps.
		assertTrue(average.substring(11).compareTo(lap1) >= 0 && average.substring(11).compareTo(lap2) <= 0);

		// Each 0 steps on: best (the shorter lap 1), worst (lap 2), then the average again.
		Phone.press("0");
		assertTrue(Phone.screen().texts.contains("Best lap: " + lap1));
		Phone.press("0");
		assertTrue(Phone.screen().texts.contains("Worst lap: " + lap2));
		Phone.press("0");
		assertTrue(Phone.screen().texts.get(11).startsWith("Avrg. lap: "));
	}

	@Test
	public void clockSetBackShowsSysclkChangedAndRefusesSplitAndRestart() throws Exception
	{
		// Exit saves stopwatch 1 as running, with its start time in the record.
		Phone.press("5");
		Phone.soft("Exit");
		// Stopwatch 1 started after the time the clock now shows: its start time at 9, 6 bytes.
		RecordStore store = RecordStore.openRecordStore("Stopwatch", false);
		RecordEnumeration ids = store.enumerateRecords(null, null, false);
		while (ids.hasNextElement())
		{
			int id = ids.nextRecordId();
			byte[] record = store.getRecord(id);
			// Byte 0 is the record type and byte 1 the index; index 0 is stopwatch 1.
			if (record[0] == StopwatchMIDlet.RS_STOPWATCH_TYPE && record[1] == 0)
			{
				Arrays.fill(record, 9, 15, (byte) 0x7f);
				store.setRecord(id, record, 0, record.length);
			}
		}
		store.closeRecordStore();
		Phone.restart();

		assertEquals("SYSCLK CHNGD", Phone.screen().time());
		// With the clock set back, a split is refused and the count stays 0.
		Phone.press("1");
		assertEquals("0", Phone.screen().texts.get(2));
		// Pausing and then pressing 5 again does not restart it: the message stays and Reset is
		// offered.
		Phone.press("55");
		assertEquals("SYSCLK CHNGD", Phone.screen().time());
		assertEquals(Arrays.asList("Exit", "Reset"), Phone.commands());
	}

}
