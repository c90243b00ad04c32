/*
 * Holds only a userPointId as a long.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserPointsAward {
    public long userPointId;
}
