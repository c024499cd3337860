/*
 * Formats and emits Android log lines at four levels, each tagged with the level, the time and the
 * calling file, method and line, and appends them to a file when a path is set. Every public level
 * method returns at once when BaseConfigure's debug flag is off, then hands its text to
 * buildMessage, which picks the Log call by matching the level name. StringBuilders come from a
 * shared pool and are returned in finally blocks, and caught exceptions go to exception, which
 * prints and saves the stack trace.
 */
package org.apache.log;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.NoSuchElementException;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;
import org.apache.http.impl.cookie.DateUtils;

/**
 * 日志文件保存工具
 *
 */
public class Logger
{
	private static final String ERROR = "----WARNING-----EXCEPTION------";
	/**
	 * buildMessage matches levels by comparing against these entries, so index 0 is DEBUG, 1 INFO,
	 * 2 ERROR and 3 VERBOSE.
	 */
	private static String[] TYPE =
			{ "DEBUG", "INFO", "ERROR", "VERBOSE" };
	/**
	 * While null, writeFile writes nothing.
	 */
	private static String logPath = null;

	/**
	 * Creates builders for the pool below, which keeps at most 10 idle ones.
	 */
	private static StringBuilderFactory factory = new StringBuilderFactory();
	/**
	 * 用于拼接日志的StringBuilder对象池
	 */
	private static ObjectPool<StringBuilder> pool = new StackObjectPool<StringBuilder>(factory, 10);

    /**
     * Joins the non-null arguments with no separator into one INFO line; a call with a single
     * argument resolves to i(Object) instead.
     */
    public static void i(final Object... contents)
    {
        if (!BaseConfigure.isDebug()) { return; }
        if (contents == null) { return; }
        StringBuilder sb = null;
        try
        {
            sb = pool.borrowObject();
            for (final Object content : contents)
            {
                // Nulls are skipped, so i("a", null, 3) logs "a3".
                if (content == null) continue;
                if (content instanceof String)
                {
                    sb.append((String) content);
                }
                else
                {
                    sb.append(content);
                }
            }
            // buildMessage borrows a second builder, so two are out of the pool at once.
            buildMessage(sb.toString(), TYPE[1]);
        }
        catch (Exception e)
        {
            exception(e);
        }
        finally
        {
            try
            {
                pool.returnObject(sb);
            }
            catch (Exception e)
            {
                exception(e);
            }
        }
    }

	public static void i(final Object o)
	{
		if (!BaseConfigure.isDebug()) { return; }
		if (o == null) { return; }
		try
		{
			buildMessage(o.toString(), TYPE[1]);
		}
		catch (Exception e)
		{
			exception(e);
		}
	}

    /**
     * Unlike i(Object), this has no try block, so an exception thrown by toString or buildMessage
     * reaches the caller.
     */
    public static void d(final Object o)
    {
        if (!BaseConfigure.isDebug()) { return; }
        if (o == null) { return; }
        buildMessage(o.toString(), TYPE[0]);
    }

    public static void d(final Object... s)
    {
        if (!BaseConfigure.isDebug()) { return; }
        if (s == null) { return; }
        StringBuilder sb = null;
        try
        {
            sb = pool.borrowObject();
            for (final Object content : s)
            {
                if (content == null) continue;
                if (content instanceof String)
                {
                    sb.append((String) content);
                }
                else
                {
                    sb.append(content);
                }
            }
            buildMessage(sb.toString(), TYPE[0]);
        }
        catch (Exception e)
        {
            exception(e);
        }
        finally
        {
            try
            {
                pool.returnObject(sb);
            }
            catch (Exception e)
            {
                exception(e);
            }
        }
    }

    /**
     * Logs msg at ERROR, then prints and saves the trace when t is present.
     */
    public static void e(final String msg, final Throwable t)
    {
        if (!BaseConfigure.isDebug()) { return; }
        buildMessage(msg, TYPE[2]);
        if (t != null)
        {
            exception(t);
        }
    }

	public static void e(final String msg)
	{
		if (!BaseConfigure.isDebug()) { return; }
		buildMessage(msg, TYPE[2]);
	}

    public static void v(final String msg)
    {
        if (!BaseConfigure.isDebug()) { return; }
        buildMessage(msg, TYPE[3]);
    }

	/**
	 * 异常存日志，自动在控制台打印
	 *
	 * @param t 异常
	 */
	public static void exception(final Throwable t)
	{
		// Not gated by the debug flag, so traces reach the console even when other logging is off.
		Log.d(ERROR, "\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013");
		Log.e(ERROR, getStack(t));
		Log.d(ERROR, "\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013");
	}

	/**
	 * 获取异常信息
	 *
	 * @param throwable
	 * @return String
	 */
	public static String getStack(final Throwable throwable)
	{
		String stackTrace = null;
		if (throwable != null)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				throwable.printStackTrace(ps);
				stackTrace = baos.toString();
				baos.close();
				ps.close();
			}
			catch (Exception e)
			{
				// Falls back to the one-line description if printing the trace fails.
				stackTrace = throwable.toString();
			}
		}
		// Saves the trace to the file only while debugging is on.
		if (BaseConfigure.isDebug())
		{
			writeFile(stackTrace);
		}
		return stackTrace;
	}

	private static void buildMessage(final String msg, final String type)
	{
		// 调用日志工具的方法名所处的调用堆栈的深度，如果有所不同，按下标值做出调整
		int index = 2;
		// Element 0 is buildMessage, 1 the public level method and 2 its caller; any extra call
		// layer between them would shift this index.
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[index];
		StringBuilder sb = null;
		try
		{
			sb = pool.borrowObject();
			sb.append("[").append(type).append("]");
			sb.append("[").append(DateUtils.formatDate(new Date(), "HH:mm:ss,SSS")).append("]");
			sb.append(caller.getFileName().replaceAll("\\.java", "")).append(":");
			sb.append(caller.getMethodName()).append("(").append(caller.getLineNumber()).append(") ");

            // A type matching no entry logs nothing here but is still written to the file.
            if (TYPE[0].equals(type))
            {
                Log.d(sb.toString(), msg);
            }
			else if (TYPE[1].equals(type))
			{
				Log.i(sb.toString(), msg);
			}
			else if (TYPE[2].equals(type))
			{
				Log.e(sb.toString(), msg);
            }
            else if (TYPE[3].equals(type))
            {
                Log.v(sb.toString(), msg);
            }

			if (BaseConfigure.isDebug())
			{
				// The file line is the tag followed directly by the message.
				writeFile(sb.toString() + msg);
			}
		}
		catch (NoSuchElementException e)
		{
            exception(e);
		}
		catch (IllegalStateException e)
		{
            exception(e);
		}
		catch (Exception e)
		{
            exception(e);
		}
		finally
		{
            try
            {
                // The builder goes back to the pool even when formatting failed.
                pool.returnObject(sb);
            }
            catch (Exception e)
            {
                exception(e);
            }
		}
	}

    private static void writeFile(final String msg)
	{
		try
		{
			if (logPath != null)
			{
				// A new writer is opened in append mode for each message and closed in finally.
				FileWriter filerWriter = new FileWriter(new File(logPath), true);
				try
				{
					filerWriter.write("\n" + msg);
				}
				finally
				{
					filerWriter.close();
				}
			}
		}
		catch (IOException e)
		{
			// Write failures are printed but not passed to the caller.
			e.printStackTrace();
		}
	}

	public static void setLogPath(String logPath)
	{
		// Passing null stops file writes.
		Logger.logPath = logPath;
	}
}
