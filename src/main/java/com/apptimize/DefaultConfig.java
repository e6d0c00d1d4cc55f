/*
 * Exception type that adds nothing to ConversionException beyond its distinct type.
 */
package com.apptimize;

public class DefaultConfig extends ConversionException
{
}
