package stopwatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.junit.rules.ExternalResource;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.StopwatchCanvas;

/**
 * Runs the suite in MicroEmulator's headless mode, presses its keys and soft
 * buttons on the emulator's event thread, and reads what the screen shows.
 * As a rule, each test starts Stopwatch on a new emulator with an empty
 * record store, and ends with Exit.
 */
final class Phone extends ExternalResource
{

	protected void before()
	{
		// A new headless emulator for each test. The manifest supplies the suite's properties.
		Headless.main(new String[] { "--appclassloader", "system", "stopwatch.StopwatchMIDlet",
				"--propertiesjad", "target/classes/META-INF/MANIFEST.MF" });
	}

	protected void after()
	{
		try
		{
			// A screen without Exit fails here with AssertionError. A checked exception is wrapped
			// because after() cannot throw it.
			soft("Exit");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts Stopwatch again on the same emulator and record store.
	 */
	static void restart()
	{
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}

	static Displayable current() throws Exception
	{
		final Displayable[] shown = new Displayable[1];
		// The one-element array carries the value out of the anonymous class.
		onEventThread(new Runnable()
		{
			public void run()
			{
				shown[0] = display().getCurrent();
			}
		});
		return shown[0];
	}

	/**
	 * Presses keys on the canvas: digits, * and #.
	 */
	static void press(final String keys) throws Exception
	{
		// Throws ClassCastException unless the canvas is the current screen.
		final StopwatchCanvas canvas = (StopwatchCanvas) current();
		onEventThread(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < keys.length(); i++)
				{
					// MIDP key codes for digits, * and # equal their characters, so the char
					// serves as the key code.
					canvas.keyPressed(keys.charAt(i));
				}
			}
		});
	}

	/**
	 * The labels of the commands on the current screen, as the soft buttons
	 * show them.
	 */
	static List<String> commands() throws Exception
	{
		List<String> labels = new ArrayList<String>();
		for (Command command : commandList())
		{
			labels.add(command.getLabel());
		}
		return labels;
	}

	/**
	 * Presses the soft button of this command.
	 */
	static void soft(String label) throws Exception
	{
		// Taken before the search, so the command is delivered for the screen its label was found
		// on.
		final Displayable screen = current();
		for (final Command command : commandList())
		{
			if (command.getLabel().equals(label))
			{
				onEventThread(new Runnable()
				{
					public void run()
					{
						displayAccess().commandAction(command, screen);
					}
				});
				return;
			}
		}
		throw new AssertionError("no command " + label + " in " + commands());
	}

	private static List<Command> commandList() throws Exception
	{
		final List<Command> commands = new ArrayList<Command>();
		onEventThread(new Runnable()
		{
			public void run()
			{
				for (Object command : displayAccess().getCurrentUI().getCommandsUI())
				{
					commands.add(((CommandUI) command).getCommand());
				}
			}
		});
		return commands;
	}

	/**
	 * What the canvas shows now, painted whole.
	 */
	static Screen screen() throws Exception
	{
		final StopwatchCanvas canvas = (StopwatchCanvas) current();
		final Screen screen = new Screen();
		onEventThread(new Runnable()
		{
			public void run()
			{
				canvas.requestRedraw();
				canvas.paint(screen);
			}
		});
		return screen;
	}

	private static DisplayAccess displayAccess()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static Display display()
	{
		return displayAccess().getDisplay();
	}

	/**
	 * Runs on the event thread, where the emulator paints and delivers keys,
	 * and waits for it.
	 */
	private static void onEventThread(Runnable task) throws Exception
	{
		// FutureTask lets get() wait. An exception in the task comes out of get() as
		// ExecutionException.
		FutureTask<Object> run = new FutureTask<Object>(task, null);
		display().callSerially(run);
		// After 5 seconds get() throws TimeoutException, so a stuck event thread fails the test
		// instead of hanging it.
		run.get(5, TimeUnit.SECONDS);
	}

	/**
	 * What one paint drew: each string with its color, and the color of the
	 * table frame.
	 */
	static final class Screen extends Graphics
	{

		final List<String> texts = new ArrayList<String>();
		final List<Integer> colors = new ArrayList<Integer>();
		/**
		 * Stays -1 while no frame was drawn.
		 */
		int frameColor = -1;
		/**
		 * The color set last is recorded with each later string.
		 */
		private int color;

		/**
		 * The time at the top.
		 */
		String time()
		{
			return texts.get(0);
		}

		int colorOf(String text)
		{
			// Uses the first match only. Throws IndexOutOfBoundsException if the text was not
			// drawn.
			return colors.get(texts.indexOf(text)).intValue();
		}

		public void setColor(int rgb)
		{
			color = rgb;
		}

		public void drawString(String text, int x, int y, int anchor)
		{
			texts.add(text);
			colors.add(Integer.valueOf(color));
		}

		public void drawRect(int x, int y, int width, int height)
		{
			frameColor = color;
		}

		/**
		 * The tests only check strings and the frame color, so other drawing is ignored.
		 */
		public void drawLine(int x1, int y1, int x2, int y2)
		{
		}

		public void fillRect(int x, int y, int width, int height)
		{
		}

		public void setFont(javax.microedition.lcdui.Font font)
		{
		}

	}

}
