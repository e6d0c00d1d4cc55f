/*
 * Checked exception that carries only a message for an invalid state.
 */
package com.apptimize;

public class InvalidStateException
extends Exception
{
    private static final long serialVersionUID = -2067110583615592536L;

    public InvalidStateException(String msg)
    {
        super(msg);
    }
}
