/*
 * The user data of the user_info reply; each field name matches its JSON key, with only getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

/**
 * The "info" object of the user_info reply.
 */
public class UserInfo {

    /**
     * There are no defaults, so a key missing from the reply leaves its String null.
     */
    private String proxy_number;
    private String first_name;
    private String last_name;
    private String email;
    private String phone;
    private String UID;
    /**
     * A missing nl key leaves this false.
     */
    private boolean nl;

    public String getProxy_number() {
        return proxy_number;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getUID() {
        return UID;
    }

    public boolean getNl() {
        return nl;
    }
}
