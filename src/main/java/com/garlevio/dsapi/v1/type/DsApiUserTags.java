/*
 * Maps string keys to DsApiUserTag objects; the map is null until assigned.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiUserTags {
    public HashMap<String, DsApiUserTag> tags;
}
