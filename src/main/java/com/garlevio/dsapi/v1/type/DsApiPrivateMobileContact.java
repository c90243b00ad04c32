/*
 * Holds one contact's email address and first and last name.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPrivateMobileContact
{
    public String email;
    public String firstName;
    public String lastName;
}
