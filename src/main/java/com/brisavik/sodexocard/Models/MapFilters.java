/*
 * Process-wide map search filters kept in static fields: location text, category and card type.
 * Any code that reads or writes them shares the same values.
 */
package com.brisavik.sodexocard.Models;

public class MapFilters {
    public static String currentLocationSearch;
    public static String currentCategorySearch;
    public static String currentCardTypeSearch;

    /**
     * A getter never returns null. A null field is replaced by the empty string and stored, so a
     * filter set to null reads back as empty.
     */
    public static String getCurrentLocationSearch() {
        if (currentLocationSearch == null) {
            currentLocationSearch = "";
        }

        return currentLocationSearch;
    }

    public static String getCurrentCategorySearch() {
        if (currentCategorySearch == null) {
            currentCategorySearch = "";
        }

        return currentCategorySearch;
    }

    public static String getCurrentCardTypeSearch() {
        if (currentCardTypeSearch == null) {
            currentCardTypeSearch = "";
        }

        return currentCardTypeSearch;
    }

    public static void setCurrentLocationSearch(String currentLocationSearch) {
        MapFilters.currentLocationSearch = currentLocationSearch;
    }

    public static void setCurrentCategorySearch(String currentCategorySearch) {
        MapFilters.currentCategorySearch = currentCategorySearch;
    }

    public static void setCurrentCardTypeSearch(String currentCardTypeSearch) {
        MapFilters.currentCardTypeSearch = currentCardTypeSearch;
    }
}
