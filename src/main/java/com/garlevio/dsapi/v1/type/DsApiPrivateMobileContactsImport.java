/*
 * Wraps the list of per-contact import results as one object.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPrivateMobileContactsImport
{
    public ArrayList<DsApiPrivateMobileContactImport> contacts;
}
