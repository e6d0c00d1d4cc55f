/*
 * Checked exception that carries only a description message.
 */
package com.apptimize;

public class SdkException extends Exception
{
    public SdkException(String description)
    {
        super(description);
    }
}
