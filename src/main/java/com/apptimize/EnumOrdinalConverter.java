package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Converts enum constants to and from their ordinal numbers, using a map from ordinal to constant
 * built once from the enum's constants.
 */
public class EnumOrdinalConverter<T extends Enum<?>> implements Converter<Number, T>
{
	private static final String errorFormat = "";

	public EnumOrdinalConverter(Class<T> enumClass)
	{
		byOrdinal = new HashMap<>();
		this.enumType = enumClass;
		for (T value : enumClass.getEnumConstants()) {
			byOrdinal.put(value.ordinal(), value);
		}
	}

	@Override
	public Number toSource(T value)
	{
		if (value == null) {
			// Integer.MAX_VALUE stands for null, and toTarget maps it back to null.
			return Integer.MAX_VALUE;
		}
		return value.ordinal();
	}

	@Override
	public T toTarget(Number value) throws JSONException
	{
		if (value.equals(Integer.MAX_VALUE)) {
			return null;
		}
		// The number is truncated by intValue, so 2.9 looks up ordinal 2. An ordinal with no
		// constant, such as 7 for a three-constant enum, throws JSONException.
		if (byOrdinal.containsKey(value.intValue())) {
			return byOrdinal.get(value.intValue());
		}
		throw new JSONException(String.format(errorFormat, enumType, value.intValue()));
	}

	@Override
	public Class<Number> getSourceClass()
	{
		return Number.class;
	}

	@Override
	public Class<T> getTargetClass()
	{
		return enumType;
	}

	private HashMap<Integer, T> byOrdinal;
	private Class<T> enumType;
}
