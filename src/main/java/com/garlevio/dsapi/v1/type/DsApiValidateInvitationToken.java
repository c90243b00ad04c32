/*
 * Holds a single email string.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiValidateInvitationToken {
    public String email;
}
