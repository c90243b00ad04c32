/*
 * Plain holder for a language's English name, ISO code and native name.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiLanguage
{
    public String englishName;
    public String isoCode;
    public String nativeName;
}
