/*
 * Checks the launch screen, the Info form and its Ok button, and what Exit keeps: Phone.restart()
 * starts the suite again on the same record store, and the test compares what each stopwatch shows
 * before and after.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Rule;
import org.junit.Test;

import unnamed.StopwatchCanvas;

/**
 * Start, Info and Exit of the suite as MicroEmulator runs it.
 */
public class StopwatchMIDletTest
{

	@Rule
	public Phone phone = new Phone();

	@Test
	public void launchShowsStopwatchOneAtZeroWithExitAndInfo() throws Exception
	{
		// Launch shows the canvas directly, with no screen before it.
		assertTrue(Phone.current() instanceof StopwatchCanvas);
		Phone.Screen screen = Phone.screen();
		assertEquals("00:00:00.0", screen.time());
		// Stopwatch number, then the empty table with both columns:
		assertEquals(Arrays.asList("1", "0", "Split", "Lap"), screen.texts.subList(1, 5));
		assertEquals(Arrays.asList("Exit", "Info"), Phone.commands());
	}

	@Test
	public void infoShowsLogoVersionAndHelpAndOkReturns() throws Exception
	{
		StopwatchCanvas canvas = (StopwatchCanvas) Phone.current();
		Phone.soft("Info");
		Form info = (Form) Phone.current();
		assertNotNull(((ImageItem) info.get(0)).getImage());
		// The second item is a newline, "Stopwatch", a three-part version number and a newline,
		// then any text.
		assertTrue(((StringItem) info.get(1)).getText().matches("\\nStopwatch \\d+\\.\\d+\\.\\d+\\n(?s).*"));
		assertTrue(((StringItem) info.get(2)).getText().contains("UP=2, DOWN=8, LEFT=4"));

		Phone.soft("Ok");
		// Ok returns to the same canvas object, so its state is kept.
		assertTrue(Phone.current() == canvas);
	}

	@Test
	public void exitKeepsRunningAndPausedStopwatchesAndForgetsReset() throws Exception
	{
		// Stopwatch 1 runs with two splits, stopwatch 2 is paused and shows laps only:
		Phone.press("5");
		Thread.sleep(150);
		Phone.press("1");
		Thread.sleep(150);
		Phone.press("1");
		// 6 selects stopwatch 2 and 5 starts it; after 150 ms it is paused and # switches it to
		// laps only.
		Phone.press("65");
		Thread.sleep(150);
		Phone.press("5#");
		String paused = Phone.screen().time();
		Phone.press("4");
		Phone.Screen first = Phone.screen();
		// Stopwatch 2 is selected at Exit, so the restart must select it again.
		Phone.press("6");
		Phone.soft("Exit");

		Phone.restart();
		Phone.Screen screen = Phone.screen();
		// The paused time comes back exactly, with the lap-only view and Reset.
		assertEquals(paused, screen.time());
		assertEquals("2", screen.texts.get(1));
		assertTrue(screen.texts.contains("Lap"));
		assertFalse(screen.texts.contains("Split"));
		assertEquals(Arrays.asList("Exit", "Reset"), Phone.commands());
		Thread.sleep(150);
		Phone.press("4");
		screen = Phone.screen();
		assertTrue(screen.time().matches("\\d\\d:\\d\\d:\\d\\d\\.\\d"));
		// Stopwatch 1 went on running across the restart, so its time is later. Its number, count,
		// titles and split rows are unchanged.
		assertTrue(screen.time().compareTo(first.time()) > 0);
		assertEquals(first.texts.subList(1, 10), screen.texts.subList(1, 10));
		assertEquals(Arrays.asList("Exit", "Split/Lap"), Phone.commands());

		// Stopwatch 2 reset, stopwatch 1 selected:
		Phone.press("6");
		Phone.soft("Reset");
		Phone.press("4");
		Phone.soft("Exit");
		// The canvas and stopwatch 1 only:
		assertEquals(2, RecordStore.openRecordStore("Stopwatch", false).getNumRecords());

		Phone.restart();
		screen = Phone.screen();
		// Stopwatch 1 comes back selected and running, and stopwatch 2 shows zero with Info, as if
		// never used.
		assertEquals("1", screen.texts.get(1));
		assertEquals(Arrays.asList("Exit", "Split/Lap"), Phone.commands());
		Phone.press("6");
		assertEquals("00:00:00.0", Phone.screen().time());
		assertEquals(Arrays.asList("Exit", "Info"), Phone.commands());
	}

}
