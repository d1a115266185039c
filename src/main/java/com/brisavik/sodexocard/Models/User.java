/*
 * Keeps a single identificator in a static field shared across the whole process.
 */
package com.brisavik.sodexocard.Models;

public class User {
    public static String identificator;

    public User() {
    }
}
