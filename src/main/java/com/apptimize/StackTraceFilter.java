/*
 * FrameProcessor that post-processes a call's result. A null result is returned as is. Any other
 * object that is not a StackTraceElement array is logged with its class name and returned
 * unchanged. An array is copied, filtered frame by frame in order, and returned as a new array.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

class StackTraceFilter implements FrameProcessor
{
	private static final String[] strings;

	static {
		strings = new String[] { decode(""), decode(""), decode("") };
	}

	StackTraceFilter() { }

	/**
	 * Removes native frames that repeat the preceding Java frame, and native frames
	 * that follow a frame whose class has the filtered prefix.
	 */
	@Override
	public Object process(Method method, Object obj, Object result) {
		// With DebugFlags.enabled set, the loop breaks right after the first frame that is kept,
		// and the frames after it stay unfiltered.
		boolean markAllAsUsed = DebugFlags.enabled;
		if (result == null) {
			return result;
		}
		if (!(result instanceof StackTraceElement[])) {
			Logger.info(LogTags.DEFAULT, strings[2] + result.getClass().getName());
			return result;
		}
		// Copies into an ArrayList because the list from Arrays.asList has a fixed size and its
		// iterator cannot remove elements.
		ArrayList<StackTraceElement> deduped = new ArrayList<StackTraceElement>(Arrays.asList((StackTraceElement[]) result));
		StackTraceElement last = null;
		Iterator<StackTraceElement> iterator = deduped.iterator();
		while (iterator.hasNext())
		{
			StackTraceElement element = iterator.next();
			// For example, a Java frame Foo.bar followed by a native Foo.bar drops the native one.
			// Because last still points at the Java frame, a further native Foo.bar right after it
			// is dropped too.
			boolean is_native_repeat = ((last != null && !last.isNativeMethod()) && element.isNativeMethod() && last.getClassName().equals(element.getClassName()) && last.getMethodName().equals(element.getMethodName()));
			if (is_native_repeat)
			{
				iterator.remove();
				if (!markAllAsUsed) { continue; }
			}
			// The second startsWith test spares native frames whose own class begins with the
			// prefix in strings[0].
			boolean is_prefixed_native_call = (last != null && last.getClassName().startsWith(strings[1]) && element.isNativeMethod() && !element.getClassName().startsWith(strings[0]));
			if(is_prefixed_native_call) {
				iterator.remove();
				if (!markAllAsUsed) { continue; }
			}
			// Only kept frames become last, so a run of removed frames is compared against the
			// frame before the run.
			last = element;
			if (markAllAsUsed) {
				break;
			}
		}
		return deduped.toArray(new StackTraceElement[deduped.size()]);
	}
	
	// XORs each character with a rotating five-value key.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 115;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 113;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
