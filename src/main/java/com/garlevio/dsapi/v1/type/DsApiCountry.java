package com.garlevio.dsapi.v1.type;

/*
An object representing a country.
 */
public class DsApiCountry
{
    /*
    The country code for the country.
     */
    public String countryCode;

    /*
    The name of the country.
     */
    public String countryName;
}
