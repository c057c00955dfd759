/*
 * Draws several stopwatches on one screen and turns key presses into actions on an array of
 * SplitTimer instances, one of which is selected. start() loads the saved canvas record
 * (selection, count, one flag byte per stopwatch), builds the timers, sets the MIDlet's soft
 * command and launches a thread. That thread's run() loop repaints, then waits 90 ms while the
 * selected timer runs and the canvas is visible, or otherwise until wakeThread() notifies it.
 * Input handlers mostly change state and set redrawHeader or redrawTable, which paint() uses to
 * redraw only those areas, into an off-screen image when the device is not double buffered.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import stopwatch.StopwatchMIDlet;

/**
 * Paints the gui of the stopwatch and performs all necessary tasks to keep a 
 * stopwatch running and display split/lap times. Also handles all user input.
 * Performs necessary rs loading/saving.
 *
 */
public final class StopwatchCanvas extends Canvas implements Runnable,
LapRecorder
{
	// Split and lap columns fit side by side:
	private static boolean dualColumnFits;
	// Table active?:
	private static boolean tableActive;
	// Number of stopwatches to display:
	private static int stopwatchCount = StopwatchMIDlet.MAX_SW;

	// Active stopwatch. Pick up from last.
	private int selected;

	// Off-screen buffer if the canvas is not double buffered:
	private Image buffer = null;
	/**
	 * Also serves as the monitor for wait/notify between run(), wakeThread() and shutdown(); null
	 * until start().
	 */
	private Thread thread;

	/**
	 * Set only by shutdown(); run() checks it once per loop, so the thread ends after its next
	 * wake-up.
	 */
	private volatile boolean stopped;

	private StopwatchMIDlet midlet;

	// Current stopwatch instances:
	private SplitTimer[] stopwatches;

	// Per stopwatch: lap column (0x01), split column (0x02), lap mode (0x04),
	// lap status (0x08 best, 0x10 worst, none average).
	private byte[] flags;

	/**
	 * Per stopwatch, the first table row as an index counted from the latest split; it moves in
	 * steps of visibleRows.
	 */
	private int[] scrollOffsets;

	// Redraw next canvas update?:
	private boolean redrawHeader;
	private boolean redrawTable;

	// Set while the canvas is hidden; only used to save resources.
	private volatile boolean hidden;

	/**
	 * Static layout metrics, set in sizeChanged() and shared by every paint.
	 */
	private static int width;
	private static int height;

	// Table rows that fit on screen:
	private static int visibleRows;

	// Header uses index 0 font.
	private static Font[] fonts = new Font[] { null, null };
	/**
	 * Index 0 holds the header font metrics and index 1 the table font metrics; timeWidths is the
	 * pixel width of formatTime(0L) in that font.
	 */
	private static int[] fontHeights = new int[] { 0, 0 };
	private static int[] charWidths = new int[] { 0, 0 };
	private static int[] timeWidths = new int[] { 0, 0 };

	/**
	 * sizeChanged() is called here so fonts and row counts exist before start(); its
	 * requestRedraw() only sets flags, because wakeThread() returns while thread is still null.
	 */
	public StopwatchCanvas(StopwatchMIDlet midlet)
	{
		this.midlet = midlet;
		sizeChanged(this.getWidth(), this.getHeight());
	}

	public final void hideNotify()
	{
		hidden = true;
	}

	/**
	 * Every branch ends at wakeThread(), so run() repaints promptly even when it is waiting
	 * without a timeout.
	 */
	public final void keyPressed(int keyCode)
	{
		int gameAction = this.getGameAction(keyCode);

		// Numeric keys 2, 4, 5, 6 and 8 work as the joystick, as the info text says, also where
		// the device gives them no game action:
		if (gameAction == 0 && keyCode >= Canvas.KEY_NUM2 && keyCode <= Canvas.KEY_NUM8)
		{
			// KEY_NUM2..KEY_NUM8 are consecutive codes, so the offset indexes the table; for
			// example '4' gives index 2, which is LEFT. '3' and '7' map to 0 and then match
			// nothing in the default branch.
			gameAction = new int[] { Canvas.UP, 0, Canvas.LEFT, Canvas.FIRE, Canvas.RIGHT, 0,
					Canvas.DOWN }[keyCode - Canvas.KEY_NUM2];
		}

		switch (gameAction)
		{
		case Canvas.UP:
			if (tableActive)
			{
				redrawTable = true;
				tableActive = false;
			}
			break;
		case Canvas.LEFT:
			// LEFT and RIGHT scroll the table only when it is active and shows a column; otherwise
			// they switch stopwatch.
			if (tableActive && ( isSplitColumn() || isLapColumn()))
			{
				if (scrollOffsets[selected] > 0)
				{
					// Steps back one page and clamps at 0; for example offset 3 with 5 visible
					// rows becomes -2, then 0.
					scrollOffsets[selected] -= visibleRows;
					redrawTable = true;
				}
				if (scrollOffsets[selected] < 0)
				{
					scrollOffsets[selected] = 0;
				}
			}
			else
			{
				if (selected > 0 )
				{
					selected--;
					// A new selection needs the soft command for that timer's state, a full redraw
					// and an inactive table.
					midlet.setCommandState(stopwatches[selected].state);
					redrawHeader = true;
					redrawTable = true;
					tableActive = false;
				}
			}
			break;
		case Canvas.RIGHT:
			if (tableActive && ( isSplitColumn() || isLapColumn()))
			{
				// Advances a page only while entries remain beyond it; with 12 entries and 5 rows
				// the offset goes 0, 5, 10 and stops, because 10 is not below 7.
				if (scrollOffsets[selected] < stopwatches[selected].count
						- visibleRows)
				{
					scrollOffsets[selected] += visibleRows;
					redrawTable = true;
				}
			}
			else
			{
				if (selected < stopwatchCount - 1)
				{
					selected++;
					midlet.setCommandState(stopwatches[selected].state);
					redrawHeader = true;
					redrawTable = true;
					tableActive = false;
				}
			}
			break;
		case Canvas.DOWN:
			if (!tableActive)
			{
				redrawTable = true;
				tableActive = true;
			}
			break;
		case Canvas.FIRE:
			// Running?
			if (stopwatches[selected].state == 2)
			{
				stopTimer();
			}
			else
			{
				startTimer();
			}
			break;
		default:
			// Key 1 mirrors the soft command: split while running (state 2), reset while paused
			// (state 1), nothing when stopped.
			if (keyCode == Canvas.KEY_NUM1)
			{
				if (stopwatches[selected].state == 2)
				{
					recordSplit();
				}
				else if (stopwatches[selected].state == 1)
				{
					resetCurrent();
				}
			}
			// Status changes. Only if lap time displayed. 
			else if (keyCode == Canvas.KEY_NUM0)
			{
				// Cycles average, best, worst and back to average; only allowed while the lap
				// column is visible and at least one lap exists.
				if (isLapColumn()
						&& stopwatches[selected].count > 0)
				{
					if (isAverageStatus())
					{
						setBestStatus();
					}
					else if (isBestStatus())
					{
						setWorstStatus();
					}
					else
					{
						setAverageStatus();
					}
					redrawTable = true;
				}
			}
			else if (keyCode == Canvas.KEY_POUND)
			{
				// Cycles the column modes. When both columns fit: both, lap only, none, both.
				// Otherwise: split only, lap only, none, split only.
				if (isSplitColumn() && isLapColumn())
				{
					setSplitColumn(false);
				}
				else if (isSplitColumn())
				{
					setSplitColumn(false);
					setLapColumn(true);
				}
				else if (isLapColumn())
				{
					setLapColumn(false);
				}
				else
				{
					setSplitColumn(true);
					if (dualColumnFits)
					{
						setLapColumn(true);
					}
					else
					{
						setLapColumn(false);
					}
				}
				redrawTable = true;
			}
			else if (keyCode == Canvas.KEY_STAR)
			{
				if (isLapMode())
				{
					setLapMode(false);
				}
				else
				{
					setLapMode(true);
				}
				// Lap mode only changes the header time, so the table is not redrawn.
				redrawHeader = true;
			}
		}
		wakeThread();
	}

	/**
	 * Loads the selected stopwatch, the number of stopwatches and their
	 * display flags. Defaults apply if no record.
	 */
	private void loadState()
	{
		// Record layout as written by save(): byte 2 is the selection, byte 3 the stopwatch count,
		// and bytes from 4 the flags.
		byte[] record;

		if ((record = Storage.read(StopwatchMIDlet.RS_CANVAS_TYPE, (byte) 0,
				9)) != null)
		{
			selected = record[2];
			if (record[3] > 0 && record[3] <= StopwatchMIDlet.MAX_SW)
			{
				// A stored count outside 1..MAX_SW is ignored and the static default stays.
				stopwatchCount = record[3];
			}
			if (selected >= stopwatchCount)
			{
				selected = 0;
			}
		}
		else
		{
			selected = 0;
		}

		flags = new byte[stopwatchCount];
		for (int i = 0; i < stopwatchCount; i++)
		{
			if (record == null)
			{
				// Split column, and lap column if both fit:
				flags[i] = 0x02;
				// Without a record, each stopwatch shows the split column, plus the lap column
				// when both fit.
				if (dualColumnFits)
				{
					flags[i] |= 0x01;
				}
			}
			else
			{
				flags[i] = record[4 + i];
			}
		}
		// Both arrays are sized to the count just decided; start() fills stopwatches right after
		// this call.
		stopwatches = new SplitTimer[stopwatchCount];
		scrollOffsets = new int[stopwatchCount];
	}

	/**
	 * Paints the header with the current time and, below it, either the
	 * split/lap count or the split/lap table with the lap status.
	 * 
	 * @param g
	 */
	public final void paint(Graphics g)
	{
		Graphics drawer;
		String lap, entryTime;
		int i, countWidth, timeWidth, columns, entry, rowsTop, tableHeight, 
		statusTop, xOffset = 0;
		int headerHeight, tableWidth;

		if (buffer != null)
		{
			drawer = buffer.getGraphics();
		}
		else
		{
			drawer = g;
		}

		if (redrawHeader)
		{
			drawer.setColor(0x11589d);
			drawer.fillRect(0, 0, width, fontHeights[0] + 2);
			
			// Centres the time using the width of formatTime(0L); the running text can keep that
			// width because the header font is monospace.
			xOffset = (width - timeWidths[0]) / 2;
			
			// Top time:
			drawer.setColor(0xffffff);
			drawer.setFont(fonts[0]);
			drawer.drawString(
					isLapMode() ? 
							stopwatches[selected].getElapsedText(true)
							: stopwatches[selected].getElapsedText(false)
							, xOffset, 2, Graphics.TOP | Graphics.LEFT);

			// Left current watch indicator:
			drawer.setFont(fonts[1]);
			// The stopwatch number (1-based) sits two small-font digits left of the time.
			drawer.drawString("" + (selected + 1), xOffset-(2*charWidths[1]), 2, 
					Graphics.TOP | Graphics.LEFT);

			if (isLapMode())
			{
				drawer.drawString("LM", xOffset+timeWidths[0]+(charWidths[1]/2), 2, 
						Graphics.TOP | Graphics.LEFT);
			}
			
			// Keep redrawing the time while running:
			if (stopwatches[selected].state != 2)
			{
				// While the timer runs the header stays dirty, so each 90 ms wake-up repaints the
				// clock; after a stop one more paint clears the flag.
				redrawHeader = false;
			}
		}

		headerHeight = fontHeights[0] + 2;

		// If no split/lap column is active, the split/lap count is
		// displayed in its place:
		if (redrawTable)
		{
			int cnt = stopwatches[selected].count;
			redrawTable = false;

			//Erase lap area:
			drawer.setColor(0x11589d);
			drawer.fillRect(0, headerHeight, width, height - headerHeight);
	
			if (!isSplitColumn() && !isLapColumn())
			{
				// 40 is the capacity of the SplitTimer arrays, so red signals that no more splits
				// are taken.
				if (cnt >= 40)
				{
					drawer.setColor(0xff0000);
				}
				else
				{
					drawer.setColor(0xffffff);
				}
				drawer.setFont(fonts[1]);
				drawer.drawString("Split/lap #: " + cnt, width/2, headerHeight +
						(visibleRows / 2) * fontHeights[1], Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				// Column widths: two count digits or one time string, each plus 2 px of padding.
				countWidth = 2*charWidths[1] + 2;
				timeWidth = timeWidths[1] + 2;

				if (isSplitColumn() && isLapColumn())
				{
					// For example, width 176, countWidth 14 and timeWidth 60 give (176 - 14 - 120)
					// / 2 = 21 px from the left edge.
					xOffset = (width - countWidth - 2*timeWidth) / 2;
					columns = 2;
				}
				else
				{
					xOffset = (width - countWidth - timeWidth) / 2;
					columns = 1;
				}

				// Red frame while the table is active:
				if (tableActive)
				{
					drawer.setColor(0xff0000);
				}
				else
				{
					drawer.setColor(0xffffff);
				}

				// One heading row plus visibleRows entry rows.
				tableHeight = fontHeights[1] * (visibleRows + 1);

				if (columns == 2)
				{
					tableWidth = countWidth+timeWidth+timeWidth;
					drawer.drawLine(xOffset+countWidth+timeWidth, 
							headerHeight, 
							xOffset+countWidth+timeWidth, 
							headerHeight+tableHeight);
					
				}
				else
				{
					tableWidth = countWidth+timeWidth;
				}
				
				drawer.drawRect(xOffset, headerHeight, tableWidth, 
						tableHeight);
				drawer.drawLine(xOffset, 
						headerHeight + fontHeights[1], 
						xOffset+tableWidth, 
						headerHeight + fontHeights[1]);
				drawer.drawLine(xOffset+countWidth, headerHeight, 
						xOffset+countWidth, headerHeight+tableHeight);

				
				drawer.setFont(fonts[1]);
				if (cnt >= 40)
				{
					drawer.setColor(0xff0000);
				}
				else
				{
					drawer.setColor(0x00ff00);
				}
				drawer.drawString("" + cnt, xOffset+countWidth, headerHeight +1, Graphics.TOP | Graphics.RIGHT);

				drawer.setColor(0xffffff);
				if ( columns == 2)
				{
					drawer.drawString("Split", 
							xOffset+countWidth+(timeWidth/2), 
							headerHeight + 1, Graphics.TOP | Graphics.HCENTER);
					drawer.drawString("Lap", 
							xOffset+countWidth+timeWidth+(timeWidth/2), 
							headerHeight + 1, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					drawer.drawString(isLapColumn() ? "Lap" : "Split", 
							xOffset+countWidth+(timeWidth/2), 
							headerHeight + 1, Graphics.TOP | Graphics.HCENTER);
				}
				
				rowsTop = headerHeight + fontHeights[1];
	
				// Entry 0 is the latest split, and the row label cnt - entry is its ordinal; with
				// 7 splits, the top row of the first page is labelled 7.
				for (entry = scrollOffsets[selected], i = 0; entry < cnt && i < visibleRows; 
				entry++, i++)
				{
					if (isSplitColumn())
					{
						// In dual mode the first time column shows splits and the lap goes into
						// the second column.
						entryTime = stopwatches[selected].getSplit(entry);
					}
					else
					{
						entryTime = stopwatches[selected].getLap(entry);
					}
					
					// getSplit and getLap return null for an out-of-range entry or a zero value,
					// and that row is left blank.
					if (entryTime != null)
					{
						drawer.drawString(""+(cnt-entry), xOffset+countWidth, 
								rowsTop + i * fontHeights[1] + 1, Graphics.TOP | Graphics.RIGHT);
						drawer.drawString(entryTime, xOffset+countWidth+timeWidth, 
								rowsTop + i * fontHeights[1] + 1, Graphics.TOP | Graphics.RIGHT);

						if ( columns == 2)
						{
							lap = stopwatches[selected].getLap(entry);
							if (lap != null)
							{
								drawer.drawString(lap, 
										xOffset+countWidth+(timeWidth*2), 
										rowsTop + i * fontHeights[1] + 1, Graphics.TOP | Graphics.RIGHT);
							}
						}
	
					}
				}
	
				// Lap status below the table:
				statusTop = rowsTop + visibleRows * fontHeights[1];
				// The status line needs the lap column and at least one lap, the same conditions
				// key 0 checks.
				if (cnt != 0 && isLapColumn())
				{
					if (isAverageStatus())
					{
						drawer.drawString(
								"Avrg. lap: "
								+ stopwatches[selected].getAverageLap(), 
								width / 2, statusTop + 2, Graphics.TOP | Graphics.HCENTER);
					}
					else if (isBestStatus())
					{
						drawer.drawString(
								"Best lap: "
								+ stopwatches[selected].getBestLap()
								, width / 2, statusTop + 2, Graphics.TOP | Graphics.HCENTER);
					}
					else
					{
						drawer.drawString(
								"Worst lap: "
								+ stopwatches[selected].getWorstLap()
								, width / 2, statusTop + 2, Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
		}

		// Only double buffered if necessary:
		if (buffer != null)
		{
			// Copies the finished off-screen image to the screen in one step.
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void requestRedraw()
	{
		redrawTable = true;
		redrawHeader = true;
		wakeThread();
	}

	/**
	 * repaint() only queues a paint; the wait must happen inside synchronized (thread) for wait()
	 * to be legal, and exceptions are ignored so the loop just continues.
	 */
	public final void run()
	{
		while (!stopped)
		{
			this.repaint();
			synchronized (thread)
			{
				try
				{
					// Poll while the timer is running and the canvas is not
					// hidden, else wait to be woken:
					if (stopwatches[selected].state == 2
					&& !hidden)
					{
						thread.wait(90);
					}
					else
					{
						thread.wait();
					}
				}
				catch (Exception e)
				{
				}
			}
		}

	}

	/**
	 * 9 bytes: type, one unused byte, selection, count, then MAX_SW (5) flag bytes, with unused
	 * stopwatch slots zeroed.
	 */
	public final void save()
	{
		byte[] record;

		// Build record content:
		record = new byte[9];
		record[0] = StopwatchMIDlet.RS_CANVAS_TYPE;
		record[1] = 0; //Nothing right now
		record[2] = (byte) selected;
		record[3] = (byte) stopwatchCount;

		int i = 0;
		for (; i < stopwatchCount; i++)
		{
			record[4 + i] = flags[i];
		}
		for (; i < StopwatchMIDlet.MAX_SW; i++)
		{
			record[4 + i] = 0x00;
		}

		Storage.write(record, 9);

	}

	public final void showNotify()
	{
		hidden = false;
		requestRedraw();
	}

	/**
	 * The scroll goes back to 0 so the new split, which becomes entry 0, is on the visible page;
	 * addSplit() ignores the call when 40 splits exist or the time is invalid.
	 */
	public final void recordSplit()
	{
		scrollOffsets[selected] = 0;
		stopwatches[selected].addSplit();
		redrawTable = true;
		wakeThread();
	}

	/**
	 * 
	 * @param w
	 * @param h
	 */
	public final void sizeChanged(int w, int h)
	{
		String time;
		int dualColumnWidth;
		// The width of one digit stands for every character, which holds for the monospace fonts
		// used.
		final char digit = '1';
		time = TimeBase.formatTime(0L);

		width = w;
		height = h;

		fonts[0] = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, 
				Font.SIZE_LARGE);
		fontHeights[0] = fonts[0].getHeight();
		charWidths[0] = fonts[0].charWidth(digit);
		timeWidths[0] = fonts[0].stringWidth(time);

		fonts[1] = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		fontHeights[1] = fonts[1].getHeight();
		charWidths[1] = fonts[1].charWidth(digit);
		timeWidths[1] = fonts[1].stringWidth(time);

		// If the time does not fit in the large font, take medium size:
		if (timeWidths[0] + 4*charWidths[1] > width)
		{
			// If the large time plus four small characters for the number and the LM mark is wider
			// than the screen, the header uses the medium font instead.
			fonts[0] = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, 
					Font.SIZE_MEDIUM);
			fontHeights[0] = fonts[0].getHeight();
			charWidths[0] = fonts[0].charWidth(digit);
			timeWidths[0] = fonts[0].stringWidth(time);
		}
		
		// Count + split time + lap time:
		dualColumnWidth = charWidths[1]*2+timeWidths[1]*2 + 4;
		// Two count digits, two time strings and 4 px of padding must fit for split and lap to
		// share the table.
		if (dualColumnWidth<=width)
		{
			dualColumnFits = true;
		}
		else
		{
			dualColumnFits = false;
		}
		
		// Leaves room for the header, the table heading row, the status row and 4 px of margins;
		// for example height 208, header font 18 and small font 13 give (208 - 2 - 18 - 13 - 13 -
		// 2) / 13 = 12 rows.
		visibleRows = (height - 2 - fontHeights[0] - fontHeights[1] - fontHeights[1] - 2)
		/ fontHeights[1];

		// Buffer if necessary:
		if (!this.isDoubleBuffered())
		{
			// A new screen-sized image for each size change, used when the platform does not
			// double buffer.
			buffer = Image.createImage(width, height);
		}

		requestRedraw();
	}

	/**
	 * The guard makes start() run only once, because thread is set at its end.
	 */
	public final void start()
	{
		if (thread != null)
		{
			return;
		}

		loadState();

		// The canvas is registered with Storage, as each SplitTimer registers itself in its
		// constructor.
		Storage.register(this);

		// Start stopwatches
		for (int i = 0; i < stopwatchCount; i++)
		{
			stopwatches[i] = new SplitTimer(i);
		}

		// Set correct stopwatch command:
		if (stopwatches[selected].state == 2)
		{
			midlet.setCommandState(2);
		}
		else
			if (stopwatches[selected].state == 0)
			{
				midlet.setCommandState(0);
			}
			else
			{
				midlet.setCommandState(1);
			}

		redrawHeader = true;
		redrawTable = true;
		Display.getDisplay(midlet).setCurrent(this);
		thread = new Thread(this);
		thread.start();

	}

	/**
	 * After a reset the timer is stopped (state 0), so the Info command is shown and everything is
	 * redrawn.
	 */
	public final void resetCurrent()
	{
		stopwatches[selected].reset();
		scrollOffsets[selected] = 0;
		midlet.setCommandState(0);
		requestRedraw();
	}

	private void startTimer()
	{
		// start() returns false when accumulated time is negative, which SplitTimer uses to mark a
		// system-clock change; the state and command then stay as they were.
		if (!stopwatches[selected].start())
		{
			// Time invalid.
			return;
		}

		redrawHeader = true;
		midlet.setCommandState(2);
		wakeThread();
	}

	private void stopTimer()
	{
		stopwatches[selected].stop();
		redrawHeader = true;
		midlet.setCommandState(1);
		wakeThread();
	}

	/**
	 * Only the first call after start() acts; the notify wakes run(), which then sees stopped and
	 * leaves its loop.
	 */
	public final void shutdown()
	{
		if (thread == null || stopped)
		{
			return;
		}
		stopped = true;
		synchronized (thread)
		{
			try
			{
				thread.notify();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Does nothing before start() has created the thread.
	 */
	private void wakeThread()
	{
		if (thread == null)
		{
			return;
		}
		synchronized (thread)
		{
			thread.notify();
		}
	}

	/**
	 * Lap column shown?
	 */
	private boolean isLapColumn()
	{
		// Flag bits: 0x01 lap column, 0x02 split column, 0x04 lap mode, 0x08 best status, 0x10
		// worst status.
		if ( (flags[selected] & 0x01) == 1)
		{
			return true;
		}

		return false;
	}

	private void setLapColumn(boolean on)
	{
		if (on)
		{
			flags[selected] |= 0x01;
		}
		else
		{
			flags[selected] &= ~0x01;
		}
	}

	private boolean isSplitColumn()
	{
		if ( (flags[selected] & 0x02) == 2)
		{
			return true;
		}

		return false;
	}

	private void setSplitColumn(boolean on)
	{
		if (on)
		{
			flags[selected] |= 0x02;
		}
		else
		{
			flags[selected] &= ~0x02;
		}
	}

	private boolean isLapMode()
	{
		if ( (flags[selected] & 0x04) == 4)
		{
			return true;
		}

		return false;
	}

	private void setLapMode(boolean on)
	{
		if (on)
		{
			flags[selected] |= 0x04;
		}
		else
		{
			flags[selected] &= ~0x04;
		}
	}

	private boolean isAverageStatus()
	{
		// Average is the status when neither the best nor the worst bit is set.
		if ( (flags[selected] & 0x18) == 0)
		{
			return true;
		}

		return false;
	}

	private void setAverageStatus()
	{
		flags[selected] &= ~0x18;
	}

	private boolean isBestStatus()
	{
		if ( (flags[selected] & 0x08) == 8)
		{
			return true;
		}

		return false;
	}

	private void setBestStatus()
	{
		// The other status bit is cleared so at most one of best and worst is set.
		flags[selected] &= ~0x10;
		flags[selected] |= 0x08;
	}

	private void setWorstStatus()
	{
		flags[selected] &= ~0x08;
		flags[selected] |= 0x10;
	}
}
