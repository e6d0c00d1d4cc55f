package com.apptimize;

/**
 * Utility methods for use with ApptimizeVars
 */
public class VariableUtils
{
    /**
     * Gets the default value for a particular ApptimizeVar
     * @param apptimizevar an ApptimizeVar to get the value of
     * @param <T> type of value in the ApptimizeVar
     * @return the default value set for the ApptimizeVar
     */
    public static <T> T getDefaultValue(final ApptimizeVar<T> apptimizevar)
    {
        return apptimizevar.defaultValue;
    }

    /**
     * Return the name of the given ApptimizeVar
     * @param apptimizevar ApptimizeVar
     * @return apptimizevar's name
     */
    public static String getName(final ApptimizeVar<?> apptimizevar)
    {
        return apptimizevar.name;
    }

    /**
     * Return the type of the given ApptimizeVar
     * @param apptimizevar ApptimizeVar
     * @return apptimizevar's type
     */
    public static String getType(final ApptimizeVar<?> apptimizevar)
    {
        return apptimizevar.type;
    }

    /**
     * Return the nestedType of the given ApptimizeVar
     * @param apptimizevar ApptimizeVar
     * @return apptimizevar's nestedType
     */
    public static String getNestedType(final ApptimizeVar<?> apptimizevar)
    {
        return apptimizevar.nestedType;
    }

    /**
     * Return the key of the given ApptimizeVar, built from its type, nestedType and name
     * @param apptimizevar ApptimizeVar
     * @return apptimizevar's key
     */
    public static String getKey(final ApptimizeVar<?> apptimizevar)
    {
        return StringUtil.joinKey(apptimizevar.type, apptimizevar.nestedType, apptimizevar.name);
    }
}
