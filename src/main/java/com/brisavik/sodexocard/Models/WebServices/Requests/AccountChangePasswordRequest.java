/*
 * Carries a hash plus a new and an old password, fixed at construction and read back through
 * getters.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class AccountChangePasswordRequest {

    private String hash;
    private String new_password;
    private String old_password;

    /**
     * The order is hash, new, old. All three are strings, so swapped passwords still compile.
     */
    public AccountChangePasswordRequest(String hash, String new_password, String old_password){
        this.hash = hash;
        this.new_password = new_password;
        this.old_password = old_password;
    }

    public String getHash() {
        return hash;
    }

    public String getNew_password() {
        return new_password;
    }

    public String getOld_password() {
        return old_password;
    }
}
