package com.velralor.shareddb.fiscal.rksv;

/**
 * Error of a signature card (certificate read, signing, logout).
 */
public class SmardCardException extends Exception
{
    public SmardCardException(String message)
    {
        super(message);
    }
}
