/*
 * Wraps android.util.Log behind the static flag doLog. Every one- and two-argument level method
 * writes only when doLog is true, with a '+' prefixed to the tag, and otherwise returns 0. The
 * one-argument forms use the tag "GB". The three-argument e logs the throwable regardless of the
 * flag.
 */
package com.quavoza;

import android.util.Log;

public final class Slog
{
	public static final int LOG_ID_MAIN = 0;
	public static final int LOG_ID_RADIO = 1;
	public static final int LOG_ID_EVENTS = 2;
	public static final int LOG_ID_SYSTEM = 3;
	public static final int LOG_ID_CRASH = 4;

	/**
	 * Static and shared by all callers; it is false until assigned.
	 */
	private static boolean doLog;

	public static int v(String msg)
	{
		return v("GB", msg);
	}

	public static int v(String tag, String msg)
	{
		if (Slog.doLog)
		{
			// The return value is whatever Log returns, while the disabled path reports 0.
			return Log.v("+" + tag, msg);
		} else
		{
			return 0;
		}
	}

	public static int d(String msg)
	{
		return d("GB", msg);
	}

	public static int d(String tag, String msg)
	{
		if (Slog.doLog)
		{
			return Log.d("+" + tag, msg);
		} else
		{
			return 0;
		}
	}

	public static int i(String msg)
	{
		return i("GB", msg);
	}

	public static int i(String tag, String msg)
	{
		if (Slog.doLog)
		{
			return Log.i("+" + tag, msg);
		} else
		{
			return 0;
		}
	}

	public static int w(String msg)
	{
		return w("GB", msg);
	}

	public static int w(String tag, String msg)
	{
		if (Slog.doLog)
		{
			return Log.w("+" + tag, msg);
		} else
		{
			return 0;
		}
	}

	public static int e(String msg)
	{
		return e("GB", msg);
	}

	public static int e(String tag, String msg)
	{
		if (Slog.doLog)
		{
			return Log.e("+" + tag, msg);
		} else
		{
			return 0;
		}
	}

	public static int e(String tag, String msg, Throwable tr)
	{
		// Ignores doLog, so throwables are written even when the other methods are silent.
		return Log.e("+" + tag, msg, tr);
	}
}
