package com.apptimize;

import java.util.Stack;

/**
 * Keeps a stack of values derived from nested ConfigNode items of one type, starting from
 * initialValue. push and pop must bracket the same item so the stack stays balanced. Items of
 * other types are ignored by both.
 */
public abstract class StackedTransformer<V, S>
{
	private Class<V> type;

	public StackedTransformer(Class<V> type, S initialValue)
	{
		this.type = type;
		stack.push(initialValue);
	}

	protected abstract S evaluate(V in);

	public void push(ConfigNode item)
	{
		if (type.isInstance(item)) {
			stack.push(evaluate(type.cast(item)));
		}
	}

	public S peek()
	{
		return stack.peek();
	}

	public void pop(ConfigNode item)
	{
		if (type.isInstance(item)) {
			stack.pop();
		}
	}

	private Stack<S> stack = new Stack<>();
	public static boolean enabled;
}
