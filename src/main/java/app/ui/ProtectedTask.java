/*
 * Base for runnables: run calls execute and reports any throwable except ThreadDeath.
 */
package app.ui;

public abstract class ProtectedTask implements Runnable
{
	public abstract void execute();
	
	public final void run()
	{
		try
		{
			execute();
		}
		catch (ThreadDeath td)
		{	
			throw td;
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t);
		}
	}
}
