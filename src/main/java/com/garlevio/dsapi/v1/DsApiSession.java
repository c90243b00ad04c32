/*
 * Holds the signed-in user's state as one process-wide object. getInstance creates it lazily,
 * setters fill in the token, expiration and user, and clear empties every field again. The
 * accessors that read through the held DsApiUser return null, 0 or an empty list while no user is
 * set, and getUserName falls back to the anonymous label. refreshUser reloads the user through
 * ApiCalls, and on success setUser also resets imageUrl from the user's profile pictures, so a
 * value set earlier through setImageUrl is overwritten.
 */
package com.garlevio.dsapi.v1;

import android.content.Context;
import android.text.TextUtils;

import com.dolby.share.R;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.garlevio.dsapi.v1.type.DsApiUserPermissions;
import com.garlevio.dsapi.v1.type.DsApiUserPrivileges;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in user's session: the access token sent with each call, its expiration, and the
 * user it belongs to.
 */
public class DsApiSession {

    /**
     * Only getInstance assigns this, on its first call.
     */
    private static DsApiSession instance = null;

    private String accessToken;
    private Date tokenExpiration;
    private String username;
    private String loginToken;
    private DsApiUser user;
    private String imageUrl;
    private boolean fingerprintLoginEnabled;

    /**
     * Synchronized so that two threads calling at once cannot each create a separate session; the
     * fields themselves are read and written without any lock.
     */
    public static synchronized DsApiSession getInstance() {
        if (instance == null) {
            instance = new DsApiSession();
        }
        return instance;
    }

    /**
     * Keeps the same instance, so every holder of the singleton sees the cleared state, including
     * fingerprintLoginEnabled set back to false.
     */
    public void clear() {
        accessToken = null;
        tokenExpiration = null;
        username = null;
        loginToken = null;
        user = null;
        imageUrl = null;
        fingerprintLoginEnabled = false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Date getTokenExpiration() {
        return tokenExpiration;
    }

    public void setTokenExpiration(Date tokenExpiration) {
        this.tokenExpiration = tokenExpiration;
    }

    /**
     * A token without an expiration counts as not expired; the server decides.
     */
    public boolean isExpired() {
        // An expiration one second in the past makes before(now) true, so the token is expired; an
        // expiration equal to the current millisecond is not before it and still counts as valid.
        return tokenExpiration != null && tokenExpiration.before(new Date());
    }

    public void setRefreshToken(String refreshToken) {
    }

    public void setDeviceId(String deviceId) {
    }

    public String getUsername() {
        return username;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public DsApiUser getUser() {
        return user;
    }

    /**
     * Also takes the user's largest profile picture as the session's image.
     */
    public void setUser(DsApiUser user) {
        this.user = user;
        // A null user, or a null result from selectImage, leaves imageUrl null.
        DsApiImageInfo image = user != null ? ApiResponses.selectImage(user.profilePictureImages, Integer.MAX_VALUE) : null;
        imageUrl = image != null ? image.url : null;
    }

    public long getUserId() {
        return user != null ? user.id : 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public HashMap<String, DsApiImageInfo> getProfilePictureImages() {
        // Returns the user's own map object, so a caller's changes to it show up in the session's
        // user.
        return user != null ? user.profilePictureImages : null;
    }

    public DsApiUserPermissions getUserPermissions() {
        return user != null ? user.permissions : null;
    }

    public DsApiUserPrivileges getUserPrivileges() {
        return user != null ? user.privileges : null;
    }

    public String getLanguageCode() {
        return user != null ? user.primaryLanguage : null;
    }

    public String getUserName(Context context) {
        return getDisplayName(context, user);
    }

    /**
     * The display name, else first and last name, else the email, else "anonymous".
     */
    public static String getDisplayName(Context context, DsApiUser user) {
        if (user != null) {
            if (!TextUtils.isEmpty(user.displayName)) {
                return user.displayName;
            }
            // Missing parts become empty strings before the trim, so firstName "Ann" with no
            // lastName gives "Ann", and both missing gives "", which falls through to the email.
            String name = ((user.firstName != null ? user.firstName : "") + " "
                    + (user.lastName != null ? user.lastName : "")).trim();
            if (!name.isEmpty()) {
                return name;
            }
            if (!TextUtils.isEmpty(user.email)) {
                return user.email;
            }
        }
        // Reached for a null user too; the context is needed only for this fallback string.
        return context.getString(R.string.anonymous_user);
    }

    /**
     * The user's channels whose ids are listed, in the user's order.
     */
    public List<DsApiUserChannel> getUserChannels(List<Long> channelIds) {
        List<DsApiUserChannel> channels = new ArrayList<>();
        // A null user, channel list or id list gives an empty list, never null.
        if (user != null && user.channels != null && channelIds != null) {
            for (DsApiUserChannel channel : user.channels) {
                // The loop runs over the user's channels, so a duplicate id such as [7, 7] still
                // adds channel 7 only once.
                if (channelIds.contains(channel.userChannelId)) {
                    channels.add(channel);
                }
            }
        }
        return channels;
    }

    /**
     * Fetches the user again and keeps it on success.
     */
    public DsApiResponse<DsApiUser> refreshUser() {
        // The response is returned whether or not the call succeeded; on failure the held user
        // stays as it was.
        DsApiResponse<DsApiUser> response = ApiCalls.getUser(3);
        if (ApiResponses.isSuccessful(response)) {
            setUser(response.result);
        }
        return response;
    }

    public boolean isFingerprintLoginEnabled() {
        return fingerprintLoginEnabled;
    }

    public void setFingerprintLoginEnabled(boolean fingerprintLoginEnabled) {
        // Memory only; PreferenceStore.ensureStoreReady copies the stored setting in when it
        // restores a community.
        this.fingerprintLoginEnabled = fingerprintLoginEnabled;
    }
}
