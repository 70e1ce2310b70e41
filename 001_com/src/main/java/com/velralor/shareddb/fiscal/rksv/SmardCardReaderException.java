package com.velralor.shareddb.fiscal.rksv;

/**
 * Error of a card reader or signature host (connect, ATR, transmit, request).
 */
public class SmardCardReaderException extends Exception
{
    public SmardCardReaderException(String message)
    {
        super(message);
    }
}
