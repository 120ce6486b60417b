/*
 * Formats elapsed milliseconds as minutes:seconds for the game clock, dropping fractions of a
 * second.
 */
package pl.melrimex.game.memory;

import java.util.Locale;

public final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	/**
	 * Milliseconds as minutes and seconds, e.g. 83500 gives "1:23".
	 */
	public static String format(long millis)
	{
		long seconds = millis / 1000;
		// Minutes do not wrap at 60: 3723000 ms gives 3723 s, which shows as "62:03".
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
