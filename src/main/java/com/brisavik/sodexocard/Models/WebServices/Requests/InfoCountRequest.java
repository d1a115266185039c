/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class InfoCountRequest {

}
