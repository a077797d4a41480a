package garrovel.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiThreadExecutor
{

	/*
	 * Gemeinsamer CachedThreadPool, wird beim ersten Aufruf von getInstance() erzeugt.
	 */
	private static ExecutorService exe;

	public static ExecutorService getInstance()
	{
		if (exe == null)
		{
			// The cached pool creates threads on demand and reuses idle ones.
			exe = Executors.newCachedThreadPool();
		}
		return exe;
	}
}
