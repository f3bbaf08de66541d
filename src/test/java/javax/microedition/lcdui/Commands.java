package javax.microedition.lcdui;

/**
 * Presses a command of a host screen (Form, TextBox, Alert) by its label, as the phone's soft keys
 * do, and a key on a canvas. It sits in the host's package to reach the screen's commands, its
 * listener and the canvas's key handler.
 */
public final class Commands {
	/**
	 * Presses the first command whose label matches, through the screen's own listener. An unknown
	 * label throws, so a test fails at the misnamed command.
	 */
	public static void press(Displayable screen, String label) {
		for (int i = 0; i < screen.getCommands().size(); i++) {
			Command command = (Command) screen.getCommands().elementAt(i);
			if (command.getLabel().equals(label)) {
				screen.getCommandListener().commandAction(command, screen);
				return;
			}
		}
		throw new IllegalArgumentException("no command " + label + " on " + screen);
	}

	public static void key(Canvas screen, int code) {
		screen.keyPressed(code);
	}
}
