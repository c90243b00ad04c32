/*
 * Wraps the list of post stream definitions as a single object.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPostStreamDefinitions
{
    public ArrayList<DsApiPostStreamDefinition> streams;
}
