/*
 * Wraps a list of DsApiLanguage entries in a single field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiLanguages
{
    public ArrayList<DsApiLanguage> languages;
}
