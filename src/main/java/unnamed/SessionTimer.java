package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Stopwatch with pause/resume and a hint count, persisted either in binary or as a '|' separated
 * string.
 */
public final class SessionTimer
{
	/** Timestamp when start() was called */
	private long startTime;

	/** Timestamp when stop() was called */
	private long stopTime;

	/** Hints taken, worth ten points each in the score */
	public byte hintCount;

	/** Last resume timestamp for accurate elapsed time */
	private long lastResumeTime;

	/** Accumulated elapsed milliseconds */
	private long accumulatedMs;

	/** Index, -1 after reset */
	public int index;

	/** Filled cells, raised by addFilled and lowered by removeFilled */
	public byte filledCount;

	/** When true, elapsed time is not counting */
	private boolean paused;

	/** Category byte */
	public byte category;

	/** Constructor */
	public SessionTimer()
	{
		reset();
	}

	/** Bytes that writeState writes */
	public static int getRecordSize()
	{
		return 35;
	}

	/** Start the timer */
	public final void start()
	{
		// A second start() resumes without clearing the accumulated time. A startTime of 0 means
		// never started.
		if (true == isStarted())
		{
			updateRunning(false);
			return;
		}
		startTime = lastResumeTime = System.currentTimeMillis();
		accumulatedMs = 0;
		paused = false;
	}

	/** Stop the timer */
	public final void stop()
	{
		stopTime = System.currentTimeMillis();
		updateRunning(true);
	}

	/** Count one more hint */
	public final void addHint()
	{
		hintCount++;
	}

	/** Count one more filled cell */
	public final void addFilled()
	{
		filledCount++;
	}

	/** Count one less filled cell */
	public final void removeFilled()
	{
		filledCount--;
	}

	/** Copy state from another timer */
	public final void copyFrom(SessionTimer other)
	{
		startTime = other.startTime;
		stopTime = other.stopTime;
		hintCount = other.hintCount;
		lastResumeTime = other.lastResumeTime;
		accumulatedMs = other.accumulatedMs;
		// The copy reports frozen elapsed time until it is resumed with start().
		paused = true;
		index = other.index;
		filledCount = other.filledCount;
		category = other.category;
	}

	/** Reset all timer values to initial state */
	public final void reset()
	{
		startTime = 0;
		stopTime = 0;
		hintCount = 0;
		lastResumeTime = 0;
		accumulatedMs = 0;
		paused = true;
		index = -1;
		// category is left unchanged by a reset.
		filledCount = 0;
	}

	/** Check if the timer has been started */
	public final boolean isStarted()
	{
		if (0 == startTime) return false;
		return true;
	}

	/** Update running timer state (accumulate elapsed time) */
	public final void updateRunning(boolean stopping)
	{
		if (true == stopping && false == paused)
		{
			// The running span has to be folded in before lastResumeTime moves; otherwise it is
			// lost. A paused timer has no running span.
			accumulatedMs += (System.currentTimeMillis() - lastResumeTime);
		}
		lastResumeTime = System.currentTimeMillis();
		paused = stopping;
	}

	/** Get combined score: elapsed seconds plus ten per hint */
	public final long getScore()
	{
		// For 7500 ms and 3 hints this gives 7 + 30 = 37.
		long score = getElapsedSeconds() + ((long)hintCount * 10);
		return score;
	}

	/** Get elapsed time in milliseconds */
	public final long getElapsedMillis()
	{
		long elapsed = 0;
		if (false == isStarted()) return elapsed;
		if (true == isStopped() || true == paused)
		{
			elapsed = accumulatedMs;
		}
		else
		{
			// For example, 5000 accumulated plus 2500 since the resume gives 7500.
			elapsed = accumulatedMs + (System.currentTimeMillis() - lastResumeTime);
		}
		return elapsed;
	}

	/** Get elapsed time in whole seconds */
	private long getElapsedSeconds()
	{
		return getElapsedMillis() / 1000;
	}

	/** Check if the timer has been stopped */
	public final boolean isStopped()
	{
		if (stopTime != 0) return true;
		return false;
	}

	/** Read timer state from DataInputStream */
	public final void readState(DataInputStream is)throws Exception
	{
		// The field order must match writeState. index is not stored in this form.
		startTime = is.readLong();
		stopTime = is.readLong();
		hintCount = is.readByte();
		lastResumeTime = is.readLong();
		accumulatedMs = is.readLong();
		filledCount = is.readByte();
		category = is.readByte();
	}

	/** Reconstruct timer state from serialized string */
	public final void parseState(String data)
	{
		// The string must contain '@', or substring throws. The text format stores index but not
		// lastResumeTime.
		String trimmed = data.substring(0, data.indexOf("@"));
		int pos = 0;
		int nextPipe = trimmed.indexOf("|");
		startTime = Long.parseLong(trimmed.substring(pos, nextPipe));
		pos = nextPipe + 1;
		nextPipe = trimmed.indexOf("|", pos);
		stopTime = Long.parseLong(trimmed.substring(pos, nextPipe));
		pos = nextPipe + 1;
		nextPipe = trimmed.indexOf("|", pos);
		hintCount = Byte.parseByte(trimmed.substring(pos, nextPipe));
		pos = nextPipe + 1;
		nextPipe = trimmed.indexOf("|", pos);
		accumulatedMs = Long.parseLong(trimmed.substring(pos, nextPipe));
		pos = nextPipe + 1;
		nextPipe = trimmed.indexOf("|", pos);
		index = Integer.parseInt(trimmed.substring(pos, nextPipe));
		pos = nextPipe + 1;
		nextPipe = trimmed.indexOf("|", pos);
		filledCount = Byte.parseByte(trimmed.substring(pos, nextPipe));
		pos = nextPipe + 1;
		category = Byte.parseByte(trimmed.substring(pos, trimmed.length()));
		paused = true;
	}

	/** Serialize timer state to a '|' separated string padded with '@' */
	public final String serialize()
	{
		String serialized = "";
		serialized = "" + String.valueOf(startTime);
		serialized = serialized + "|";
		serialized = serialized + String.valueOf(stopTime);
		serialized = serialized + "|";
		serialized = serialized + String.valueOf(hintCount);
		serialized = serialized + "|";
		serialized = serialized + String.valueOf(accumulatedMs);
		serialized = serialized + "|";
		serialized = serialized + String.valueOf(index);
		serialized = serialized + "|";
		serialized = serialized + String.valueOf(filledCount);
		serialized = serialized + "|";
		serialized = serialized + String.valueOf(category);
		serialized = serialized + "@@@@@@@@@@";
		return serialized;
	}

	/** Write timer state to DataOutputStream */
	public final void writeState(DataOutputStream os)throws Exception
	{
		os.writeLong(startTime);
		os.writeLong(stopTime);
		os.writeByte(hintCount);
		os.writeLong(lastResumeTime);
		os.writeLong(accumulatedMs);
		os.writeByte(filledCount);
		os.writeByte(category);
	}
}
