/*
 * EventBus event with no data, which FingerprintHandler posts when a fingerprint authentication
 * succeeds.
 */
package com.brisavik.sodexocard.Helpers.FingerPrint;

public class FingerPrintAuthSuccessfulEvent
{
    public FingerPrintAuthSuccessfulEvent()
    {
    }
}
