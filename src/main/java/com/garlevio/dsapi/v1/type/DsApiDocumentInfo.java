/*
 * Describes a document by string id, file name, extension and MIME type.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiDocumentInfo
{
    public String extension;

    public String fileName;

    public String id;

    public String mimeType;
}
