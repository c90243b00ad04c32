/*
 * Holds one identifier definition: its id, name, prompt, help text and enabled flag.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiWhitelistIdentifierDefinition {
    public boolean enabled;
    public String helpText;
    public long id;
    public String name;
    public String prompt;
}
