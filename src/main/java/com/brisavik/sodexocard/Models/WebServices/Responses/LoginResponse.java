/*
 * Login response holding identity strings, a phone-verification flag and a nested Info object. The
 * name getters and getEmail() all delegate to that nested object, while the other getters return
 * top-level fields directly.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class LoginResponse extends BaseResponse {

    /**
     * String fields with initialisers start as empty strings, not null; phone has no initialiser
     * and starts as null.
     */
    private String identificator = "";
    public String account_type = "";

    private String email = "";
    private String hidden_email = "";
    public String cnp = "";

    public boolean should_verify_number;
    public String phone;

    /**
     * Starts as a new Info, so when the key is absent the delegating getters call that empty
     * object instead of a null reference.
     */
    private Info info = new Info();

    public String getHidden_email() {

        return hidden_email;
    }

    public Info getInfo() {
        return info;
    }


    public String getIdentificator() {
        return identificator;
    }

    /**
     * Delegates to info.getNume(); getPrenume() below works the same way.
     */
    public String getNume() {
        return info.getNume();
    }

    public String getPrenume() {
        return info.getPrenume();
    }

    /**
     * Returns the email from the nested info object, not the top-level email field; that field has
     * no getter.
     */
    public String getEmail() {
        return info.getEmail();
    }

    public String getAccountType() {
        return account_type;
    }

    public boolean shouldVerifyNumber() {
        return should_verify_number;
    }

    public String getPhone() {
        return phone;
    }
}
