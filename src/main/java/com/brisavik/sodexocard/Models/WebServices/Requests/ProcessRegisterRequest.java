/*
 * Gathers nine strings (cnp, email, empty_terms, first_name, last_name, nl, password, phone and
 * proxy). A single constructor sets them all, and there is one getter each and no setters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class ProcessRegisterRequest {

    private String cnp;
    private String email;
    private String empty_terms;
    private String first_name;
    private String last_name;
    private String nl;
    /**
     * Stored as the plain string passed in; nothing here transforms or clears it.
     */
    private String password;
    private String phone;
    private String proxy;

    /**
     * All nine parameters are strings in the same alphabetical order as the fields. The compiler
     * therefore cannot catch a swapped pair such as first_name and last_name, or email and phone.
     */
    public ProcessRegisterRequest(String cnp, String email, String empty_terms, String first_name, String last_name, String nl, String password, String phone, String proxy) {
        this.cnp = cnp;
        this.email = email;
        this.empty_terms = empty_terms;
        this.first_name = first_name;
        this.last_name = last_name;
        this.nl = nl;
        this.password = password;
        this.phone = phone;
        this.proxy = proxy;
    }

    public String getCnp() {
        return cnp;
    }

    public String getEmail() {
        return email;
    }

    public String getEmpty_terms() {
        return empty_terms;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getNl() {
        return nl;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getProxy() {
        return proxy;
    }
}
