/*
 * Holds a list of DsApiWhitelistIdentifierDefinition objects, null until assigned.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiWhitelistIdentifierDefinitions {
    public ArrayList<DsApiWhitelistIdentifierDefinition> identifiers;
}
