/*
 * Holds one process-wide store of what the app says about itself and which community it is talking
 * to, which the API code reads when building calls. Device and app details are set one by one and
 * joined by getDeviceInfo, and the community's address comes either from setHostName or from
 * restore. Getters derive the API root, the community id, the name and the colors from whatever
 * has been stored so far, and clear wipes all of it without replacing the shared object.
 */
package com.garlevio.dsapi.v1;

import android.graphics.Color;
import android.text.TextUtils;

import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiLanguage;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiProviders;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Properties;

/**
 * Where the API is and what the app tells it about itself. The directory service's URL is a
 * setting: the system property dsapi.directoryUrl, else directoryUrl in dsapi.properties on the
 * class path. The community's host comes from the directory's answer (setHostName).
 */
public class DsApiConfig {

    /**
     * Created on the first getInstance call and kept for the life of the process; clear empties it
     * but never drops it.
     */
    private static DsApiConfig instance = null;

    private String appVersion;
    private String userAgent;
    private String appPackage;
    private String deviceType;
    private String deviceModel;
    private String deviceOs;
    private int displayWidth;
    private int displayHeight;

    /**
     * Zero means no community is chosen, which getCommunityId reports as null.
     */
    private long sphereId;
    private String sphereName;
    private String baseUrl;
    private DsApiCommunityInfo communityInfo;
    private DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo;
    private DsApiProviders providers;
    private List<DsApiLanguage> languages;
    private DsApiDivisions divisions;

    /**
     * Synchronized so that two threads making the first call get the same object.
     */
    public static synchronized DsApiConfig getInstance() {
        if (instance == null) {
            instance = new DsApiConfig();
        }
        return instance;
    }

    public static String getDirectoryUrl() {
        // A non-empty system property wins, and an empty one counts as unset, so the file is read
        // on every call that lacks it.
        String url = System.getProperty("dsapi.directoryUrl");
        if (TextUtils.isEmpty(url)) {
            Properties properties = new Properties();
            // When the file is absent the stream is null and Properties.load throws, so a missing
            // file also ends up as the IllegalStateException below.
            try (InputStream in = DsApiConfig.class.getClassLoader().getResourceAsStream("dsapi.properties")) {
                properties.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("dsapi.properties not readable", e);
            }
            // Null when the file lacks the key.
            url = properties.getProperty("directoryUrl");
        }
        return url;
    }

    /**
     * Resets every field to the value a fresh instance starts with.
     */
    public void clear() {
        appVersion = null;
        userAgent = null;
        appPackage = null;
        deviceType = null;
        deviceModel = null;
        deviceOs = null;
        displayWidth = 0;
        displayHeight = 0;
        sphereId = 0;
        sphereName = null;
        baseUrl = null;
        communityInfo = null;
        privateMobileCommunityInfo = null;
        providers = null;
        languages = null;
        divisions = null;
    }

    public void setAppVersion(String appVersion, String userAgent) {
        this.appVersion = appVersion;
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    String getAppPackage() {
        return appPackage;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    /**
     * Device description sent with each call, e.g. "Android; Pixel; Android 15; 1080x2400; app 1.2".
     */
    String getDeviceInfo() {
        return deviceType + "; " + deviceModel + "; " + deviceOs + "; " + displayWidth + "x" + displayHeight + "; app " + appVersion;
    }

    /**
     * The sphere must be non-null; only its id and name are kept.
     */
    public void setSphere(DsApiAuthGetSphere sphere) {
        this.sphereId = sphere.sphereId;
        this.sphereName = sphere.name;
    }

    public long getSphereId() {
        return sphereId;
    }

    public void setSphereId(long sphereId) {
        this.sphereId = sphereId;
    }

    /**
     * The community's web address: the directory's scheme with the host it named, e.g.
     * "https://acme.example.com".
     */
    public void setHostName(String hostName) {
        baseUrl = URI.create(getDirectoryUrl()).getScheme() + "://" + hostName;
    }

    /**
     * Restores a stored account: its sphere, name and web address.
     */
    public void restore(long sphereId, String name, String communityUrl) {
        this.sphereId = sphereId;
        this.sphereName = name;
        // Stored as given, unlike setHostName, which builds the address from the directory's
        // scheme.
        this.baseUrl = communityUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiUrl() {
        return baseUrl + "/api/v1";
    }

    public String getCommunityId() {
        // Sphere 42 gives "42"; zero or a negative id gives null.
        return sphereId > 0 ? String.valueOf(sphereId) : null;
    }

    public String getCommunityName() {
        // Prefers the name in the loaded community info; before that info arrives, or when its
        // name is empty, the sphere name from setSphere or restore is used.
        return communityInfo != null && !TextUtils.isEmpty(communityInfo.communityName)
                ? communityInfo.communityName : sphereName;
    }

    public String getCommunityUrl() {
        return baseUrl;
    }

    public DsApiCommunityInfo getCommunityInfo() {
        return communityInfo;
    }

    public void setCommunityInfo(DsApiCommunityInfo communityInfo) {
        this.communityInfo = communityInfo;
    }

    public DsApiPrivateMobileCommunityInfo getPrivateMobileCommunityInfo() {
        return privateMobileCommunityInfo;
    }

    public void setPrivateMobileCommunityInfo(DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo) {
        this.privateMobileCommunityInfo = privateMobileCommunityInfo;
    }

    /**
     * The community's primary color, or null when it has none.
     */
    public Integer getPrimaryColor() {
        return communityInfo != null ? parseColor(communityInfo.primaryColor) : null;
    }

    /**
     * The mobile accent color, or null when it has none.
     */
    public Integer getAccentColor() {
        return privateMobileCommunityInfo != null ? parseColor(privateMobileCommunityInfo.mobileAccentColor) : null;
    }

    private static Integer parseColor(String color) {
        // Color.parseColor takes forms such as "#RRGGBB" and "#AARRGGBB", so "#FF0000" gives
        // opaque red, and it throws IllegalArgumentException for text it cannot read; null or
        // empty text gives null.
        return TextUtils.isEmpty(color) ? null : Color.parseColor(color);
    }

    public DsApiProviders getProviders() {
        return providers;
    }

    public void setProviders(DsApiProviders providers) {
        this.providers = providers;
    }

    public List<DsApiLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(List<DsApiLanguage> languages) {
        this.languages = languages;
    }

    public DsApiDivisions getDivisions() {
        return divisions;
    }

    public void setDivisions(DsApiDivisions divisions) {
        this.divisions = divisions;
    }
}
