/*
 * Plain holder of three public strings: a path, a location and a timestamp.
 */
package com.brisavik.sodexocard.Models;

public class Background {
    public String path;
    public String location;
    public String timestamp;
}
