/*
 * Gson target for a question and answer pair read from the short keys q and a.
 */
package com.brisavik.sodexocard.Models;

import com.google.gson.annotations.SerializedName;

public class Question {
    @SerializedName("q")public String question;
    @SerializedName("a")public String answer;
}
