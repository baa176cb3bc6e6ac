/*
 * Calls reflected methods by their index in a fixed array. Every failure becomes
 * InvocationFailedException, which must be unchecked because no throws clause is declared, so
 * callers catch one type.
 */
package app.ui;

import java.lang.reflect.Method;

public final class MethodInvoker
{
	private final Method[] methods;

	public MethodInvoker(Method[] methods)
	{
		this.methods = methods;
	}

	// Any failure, including one thrown by the invoked method, is wrapped in InvocationFailedException
	private Object invokeMethod(int methodIndex, Object receiver, Object... args)
	{
		try {
			return this.methods[methodIndex].invoke(receiver, args);
		}
		catch (ThreadDeath td) {
			// ThreadDeath is rethrown as is, so a stopped thread still unwinds instead of being
			// wrapped.
			throw td;
		}
		catch (Throwable t) {
			throw new InvocationFailedException(t);
		}  
	}

	/**
	 * An index out of range or a bad argument fails inside invokeMethod's try block, so it also
	 * arrives wrapped.
	 */
	public final Object invoke(int methodIndex, Object receiver, Object... args)
	{
		try {
			return invokeMethod(methodIndex, receiver, args);
		}
		catch (InvocationFailedException jx) {
			// Rethrown unchanged so a failure is never wrapped twice.
			throw jx;
		}
		catch (Exception ex) {
			throw new InvocationFailedException(ex);
		}  
	}

	public final Object invokeUnchecked(int methodIndex, Object receiver, Object... args)
	{
		try {
			return invokeMethod(methodIndex, receiver, args);
		}
		catch (InvocationFailedException jx) {
			throw jx;
		}
		catch (Exception ex) {
			throw new InvocationFailedException(ex);
		}
	}
}
