/*
 * Holds an int action code with hash and m_id strings, all fixed at construction.
 */
package com.brisavik.sodexocard.Models.WebServices.Requests;

public class MessageActionRequest {

    /**
     * Unlike CardActionRequest, action here is an int, not a string.
     */
    private int action;
    private String hash;
    private String m_id;

    public MessageActionRequest(int action, String hash, String m_id) {
        this.action = action;
        this.hash = hash;
        this.m_id = m_id;
    }

    public int getAction() {
        return action;
    }

    public String getHash() {
        return hash;
    }

    public String getM_id() {
        return m_id;
    }
}
