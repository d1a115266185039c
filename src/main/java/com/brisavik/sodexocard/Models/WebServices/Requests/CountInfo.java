/*
 * Holds three public int counts (locatii, promotii and localitati), each zero until assigned.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class CountInfo {

    public int locatii;
    public int promotii;
    public int localitati;

}
