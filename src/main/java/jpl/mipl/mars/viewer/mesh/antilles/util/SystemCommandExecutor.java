package jpl.mipl.mars.viewer.mesh.antilles.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an external command and collects its standard output and standard
 * error while it runs.
 */
public class SystemCommandExecutor
{
	/** Returned by executeCommand when the waiting thread was interrupted. */
	public static final int INTERRUPTED = -99;

	protected List<String> commandInformation;
	protected StringBuilder stdout = new StringBuilder();
	protected StringBuilder stderr = new StringBuilder();

	public SystemCommandExecutor(List<String> commandInformation)
	{
		this.commandInformation = new ArrayList<String>(commandInformation);
	}

	/**
	 * Runs the command and waits for it.
	 *
	 * @return the command's exit value, or INTERRUPTED when the wait was
	 *         interrupted (the command is then killed)
	 * @throws IOException if the command can't be started
	 */
	public int executeCommand() throws IOException
	{
		Process process = new ProcessBuilder(commandInformation).start();
		Thread outThread = drain(process.getInputStream(), stdout);
		Thread errThread = drain(process.getErrorStream(), stderr);
		try
		{
			int exitValue = process.waitFor();
			outThread.join();
			errThread.join();
			return exitValue;
		}
		catch (InterruptedException iEx)
		{
			process.destroy();
			Thread.currentThread().interrupt();
			return INTERRUPTED;
		}
	}

	protected Thread drain(final InputStream in, final StringBuilder target)
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				char[] buf = new char[4096];
				try (Reader reader = new InputStreamReader(in))
				{
					int n;
					while ((n = reader.read(buf)) > 0)
					{
						synchronized (target)
						{
							target.append(buf, 0, n);
						}
					}
				}
				catch (IOException ioEx)
				{
					// stream closed with the process
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	public StringBuilder getStandardOutputFromCommand()
	{
		return stdout;
	}

	public StringBuilder getStandardErrorFromCommand()
	{
		return stderr;
	}
}
