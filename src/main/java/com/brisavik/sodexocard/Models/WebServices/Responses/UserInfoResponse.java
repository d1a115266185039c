/*
 * User details response that does not extend BaseResponse and keeps its own status and message
 * with no userMessage. Each detail getter checks the nested info object first and returns an empty
 * string or false when it is null, so callers never reach a null info.
 */
package com.brisavik.sodexocard.Models.WebServices.Responses;

public class UserInfoResponse {
    private String status;
    private String message;
    /**
     * Nullable; every getter below checks it before delegating to it.
     */
    private UserInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns an empty string for a null info; otherwise returns whatever info.getProxy_number()
     * yields, which may itself be null. The name, email, phone and UID getters below follow the
     * same pattern.
     */
    public String getProxy_number() {
        if (info == null) {
            return "";
        } else {
            return info.getProxy_number();
        }
    }

    public String getFirst_name() {
        if (info == null) {
            return "";
        } else {
            return info.getFirst_name();
        }
    }

    public String getLast_name() {
        if (info == null) {
            return "";
        } else {
            return info.getLast_name();
        }
    }

    public String getEmail() {
        if (info == null) {
            return "";
        } else {
            return info.getEmail();
        }
    }

    public String getPhone() {
        if (info == null) {
            return "";
        } else {
            return info.getPhone();
        }
    }

    public String getUID() {
        if (info == null) {
            return "";
        } else {
            return info.getUID();
        }
    }

    /**
     * The only boolean getter, so it falls back to false rather than an empty string.
     */
    public boolean getNl() {
        if (info == null) {
            return false;
        } else {
            return info.getNl();
        }
    }
}
