package com.garlevio.dsapi.v1;

import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;

/**
 * The directory service: which community (sphere) an id, a login code or an email domain belongs
 * to. Its URL is DsApiConfig.getDirectoryUrl(); its answer names the community's host.
 */
public class SphereApi {

    public static DsApiResponse<DsApiAuthGetSphere> getById(long sphereId) {
        return get("/spheres/" + sphereId);
    }

    public static DsApiResponse<DsApiAuthGetSphere> getByMatch(String match) {
        return get(ApiCalls.query("/spheres/match", "value", match));
    }

    /**
     * Only the domain of the address is sent, e.g. "example.com" for "ann@example.com".
     */
    public static DsApiResponse<DsApiAuthGetSphere> getByEmailDomain(String emailAddress) {
        String domain = emailAddress.substring(emailAddress.lastIndexOf('@') + 1);
        return get(ApiCalls.query("/spheres/emailDomain", "domain", domain));
    }

    private static DsApiResponse<DsApiAuthGetSphere> get(String path) {
        return ApiCalls.send("GET", DsApiConfig.getDirectoryUrl() + path, null, null, DsApiAuthGetSphere.class);
    }
}
