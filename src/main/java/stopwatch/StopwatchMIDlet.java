package stopwatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.Storage;
import unnamed.StopwatchCanvas;

/**
 * Displays a nice and accurate stopwatch which also has split/lap times. 
 * Performs specific tasks related to screen content. Handles commands and 
 * actions, init and cleanup.
 * 
 * While the info form is displayed, startApp() does not redraw the canvas.
 */
public class StopwatchMIDlet extends MIDlet implements CommandListener
{

	/**
	 * Upper bound for the stopwatch count read back from the canvas record; the canvas record
	 * reserves one flag byte per stopwatch up to this number.
	 */
	public static final int MAX_SW = 5;

	// Available record stores:
	public static final String RS_NAME = "Stopwatch";

	/**
	 * Record type bytes go in byte 0 of each record so stopwatch and canvas records can share one
	 * record store.
	 */
	public static final byte RS_STOPWATCH_TYPE = 1;
	// Per record store one canvas, so index n/a.
	public static final byte RS_CANVAS_TYPE = 2;

	// Commands required:
	private Command exitCommand = new Command("Exit", Command.CANCEL, 1);
	private Command infoCommand = new Command("Info", Command.OK, 1);
	private Command okCommand = new Command("Ok", Command.OK, 1);
	private Command resetCommand = new Command("Reset", Command.OK, 1);
	private Command splitLapCommand = new Command("Split/Lap", Command.OK, 
			1);

	// Started once?:
	private boolean started;

	// Current command shown:
	private Command activeCommand;

	// Info form:
	private Form infoForm;
	private StopwatchCanvas canvas;

	public StopwatchMIDlet()
	{
	}

	public void commandAction(Command cmd, Displayable scr)
	{
		// Commands are matched by identity against the screen that fired them, so the same command
		// object must not be reused on both screens.
		if (scr == canvas)
		{
			if (cmd == exitCommand)
			{
				destroyApp(false);
				notifyDestroyed();
				return;
			}
			if (cmd == splitLapCommand)
			{
				canvas.recordSplit();
				return;
			}
			else if (cmd == resetCommand)
			{
				canvas.resetCurrent();
				return;
			}
			else if (cmd == infoCommand)
			{
				showInfo();
			}
		}
		else if (scr == infoForm)
		{
			if (cmd == okCommand)
			{
				hideInfo();
			}
		}
	}

	/**
	 * App must be started and canvas active.
	 */
	public void destroyApp(boolean unconditional)
	{
		// Null once shut down, so a second call after the failure path in startApp() neither saves
		// nor stops twice.
		if (canvas != null)
		{
			// Store state before shutdown:
			Storage.open();
			Storage.saveAll();
			Storage.close();
			canvas.shutdown();
			canvas = null;
		}

		System.gc();
	}

	public void pauseApp()
	{
	}

	public void startApp()
	{
		if (!started)
		{
			started = true;
			try
			{
				// Storage is opened only around start-up and shutdown; the canvas and stopwatches
				// load their records while it is open here.
				Storage.init(RS_NAME, 6);
				Storage.open();

				canvas = new StopwatchCanvas(this);
				canvas.setCommandListener(this);
				canvas.addCommand(exitCommand);
				canvas.start();

				Storage.close();
			}
			catch (Exception e)
			{
				// Any start-up failure ends the MIDlet rather than leaving a half-built canvas on
				// screen, and closes the store opened above.
				Storage.close();
				destroyApp(false);
				notifyDestroyed();
			}
		}
		// Might come here from info form, so redraw canvas only if not shown:
		else if (infoForm == null)
		{
			canvas.requestRedraw();
		}
	}

	/**
	 * Display commands depending on timer status in canvas
	 * (1 = paused, 2 = running, else stopped).
	 */
	public void setCommandState(int state)
	{
		// Remove previously active command:
		if (activeCommand != null)
		{
			canvas.removeCommand(activeCommand);
		}

		// Set active command and add it:
		if (state == 1)
		{
			activeCommand = this.resetCommand;
		}
		else if (state == 2)
		{
			activeCommand = splitLapCommand;
		}
		else
		{
			activeCommand = infoCommand;
		}
		canvas.addCommand(activeCommand);
	}

	private void showInfo()
	{
		Image image;
		String version = null;

		try
		{
			image = Image.createImage("/icons/logo.png");
		}
		// Failed to load image.
		catch (Exception e)
		{
			// Without the logo the info form is not shown at all and the canvas stays current.
			return;
		}

		try
		{
			// A failed property lookup is treated like a missing version and falls through to the
			// text without a number.
			version = this.getAppProperty("MIDlet-Version");
		}
		catch (Exception e){}

		ImageItem imageItem = new ImageItem(null, image,
				ImageItem.LAYOUT_CENTER, "");
		StringItem versionItem;
		if (version != null)
		{
			versionItem = new StringItem(null, "\nStopwatch " + version + 
					"\n"+"Alex Sample\nwww.maker.example\nCopyright 2006\n"+
					"Free use, AS IS.\n\n");
		}
		else
		{
			versionItem = new StringItem(null, "\nStopwatch\n"+
					"Alex Sample\nwww.maker.example\nCopyright 2006\n"+
					"Free use, AS IS.\n\n");
		}
		
		StringItem helpItem;
		helpItem = new StringItem(null,
		"\nJoystick and numeric keys can be used: UP=2, DOWN=8, LEFT=4, "+
		"RIGHT=6, PUSH=5.\n\n"+
		"- Use PUSH to start/stop stopwatch.\n"+
		"- Use soft button or 1 to save split/lap while running and reset "+
		"when stopped.\n"+
		"- Select active stopwatch instance with LEFT/RIGHT.\n\n"+
		"If more split/laps saved than can be shown, activate split/lap "+
		"table with DOWN and use LEFT/RIGHT to scroll. Deactivate table "+
		"with UP.\n\n"+
		"Toggle split/lap table view mode with #. (Both split and lap can "+
		"only be shown at the same time if screen can fit both.)\n\n"+
		"Activate/deactivate lap mode for measured time with *. In lap "+
		"mode, the time since last lap is shown. (LM shown after time.) "+
		"In normal mode, time since start is shown.\n\n"+
		"Toggle lap status display with 0. (Average/Best/Worst). Only "+
		"allowed if laps are being shown and at least one split/lap taken."+
		"\n\n"+
		"When max number of split/laps saved, the split/lap count in "+
		"upper left corner of table turns red.");

		infoForm = new Form(null, new Item[] {imageItem, versionItem, 
				helpItem });

		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);
		Display.getDisplay(this).setCurrent(infoForm);
	}

	private void hideInfo()
	{
		if (canvas != null)
		{
			Display.getDisplay(this).setCurrent(canvas);
			canvas.requestRedraw();
		}
		// Clearing the form lets the next startApp() redraw the canvas again.
		infoForm = null;
	}

}
