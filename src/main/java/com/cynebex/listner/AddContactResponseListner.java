/*
 * Callback interface handing one string response to its implementer.
 */
package com.cynebex.listner;

public interface AddContactResponseListner {
    public void addContactResponse(String response);
}
