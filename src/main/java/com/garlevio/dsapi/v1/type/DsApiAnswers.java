/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiAnswers
{
}
