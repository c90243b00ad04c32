/*
 * Wraps a list of document info entries in one field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiDocumentList
{
    public ArrayList<DsApiDocumentInfo> documents;
}
