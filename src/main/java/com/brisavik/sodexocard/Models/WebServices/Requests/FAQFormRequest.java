/*
 * Collects email, name, proxy and question strings, assigned once and read back through getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class FAQFormRequest {

    private String email;
    private String name;
    private String proxy;
    private String question;

    /**
     * All four strings arrive in alphabetical order, and nothing checks them for null or empty
     * values.
     */
    public FAQFormRequest(String email, String name, String proxy, String question) {
        this.email = email;
        this.name = name;
        this.proxy = proxy;
        this.question = question;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getProxy() {
        return proxy;
    }

    public String getQuestion() {
        return question;
    }
}
