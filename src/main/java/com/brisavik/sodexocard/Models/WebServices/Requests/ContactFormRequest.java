/*
 * Collects email, message, name, phone, proxy and subject strings, all fixed at construction and
 * exposed by getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class ContactFormRequest {

    private String email;
    private String message;
    private String name;
    private String phone;
    private String proxy;
    private String subject;

    /**
     * Parameters run alphabetically, like the fields. All six are strings, so a swapped pair such
     * as name and phone compiles without complaint.
     */
    public ContactFormRequest(String email, String message, String name, String phone, String proxy, String subject){
        this.email = email;
        this.message = message;
        this.name = name;
        this.phone = phone;
        this.proxy = proxy;
        this.subject = subject;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProxy() {
        return proxy;
    }

    public String getSubject() {
        return subject;
    }
}
