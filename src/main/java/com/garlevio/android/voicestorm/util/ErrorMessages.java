/*
 * Turns DsApiError objects into user-facing text. For each error it tries a custom message from
 * the error's JSON data, then a string resource named after the data's Reason, then one named
 * after its code. buildMessage and buildMessageWithDefault join the messages of several errors
 * with newlines and fall back to a caller's default, or to a no-internet or generic resource when
 * no errors are given. Every resource lookup goes through resolveMessage, which copes with a null
 * Context and with missing resources. Small helpers read JSON members and test or rewrite error
 * codes.
 */
package com.garlevio.android.voicestorm.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

import com.dolby.share.R;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

public class ErrorMessages {
    private static final String logTag = ErrorMessages.class.getName();

    /**
     * Returns the first non-empty result among the CustomMessages member, the resource for the
     * data's Reason and the resource for the code. Returns null when all are empty or the error is
     * null.
     */
    private static String getErrorMessage(Context context, DsApiError dsApiError) {
        String res = null;
        if (dsApiError != null) {
            String customMessage = getCustomMessage(dsApiError);
            if (!isEmpty(customMessage)) {
                res = customMessage;
            } else {
                String dataMessage = getMessageFromData(context, dsApiError);
                if (!isEmpty(dataMessage)) {
                    res = dataMessage;
                } else {
                    String codeMessage = getMessageFromCode(context, dsApiError);
                    if (!isEmpty(codeMessage)) {
                        res = codeMessage;
                    }
                }
            }
        }
        return res;
    }

    /**
     * A null Context means no resource can be read, so the result is the fixed fallback sentence
     * from resolveMessage. A resource id of 0 means there is no default, so errors that yield no
     * text produce null.
     */
    public static String buildMessage(Context context, @StringRes int defaultMessageResourceId, DsApiError... dsApiErrors) {
        if (context == null) {
            return getResourceMessage(null, 0);
        }
        if (defaultMessageResourceId == 0) {
            return buildMessageWithDefault(context, null, dsApiErrors);
        }
        return buildMessageWithDefault(context, context.getString(defaultMessageResourceId), dsApiErrors);
    }

    public static String buildMessageWithDefault(Context context, String defaultMessage, DsApiError... dsApiErrors) {
        String result;
        // With no errors, the id passed on is the no-internet resource when the device reports no
        // network, and 0 otherwise. No resource has id 0, so resolveMessage then returns
        // defaultMessage, or the generic error resource if that is empty.
        if (ObjectUtils.isEmpty(dsApiErrors)) {
            // no errors
            result = resolveMessage(context, context == null || ObjectUtils.isNetworkAvailable(context) ? 0 : R.string.error_no_internet, defaultMessage);
        } else {
            // one or more errors
            StringBuilder combinedMessages = new StringBuilder();
            // Errors that yield no text are skipped, so the newline goes only between real
            // messages; for example, three errors where only the first and third resolve give
            // "A\nC".
            for (DsApiError dsApiError : dsApiErrors) {
                String errorMessage = getErrorMessage(context, dsApiError);
                if (!isEmpty(errorMessage)) {
                    if (combinedMessages.length() > 0) {
                        combinedMessages.append("\n");
                    }
                    combinedMessages.append(errorMessage);
                }
            }
            // If no error produced text, the caller's default is returned, and it may be null.
            result = combinedMessages.length() > 0 ? combinedMessages.toString() : defaultMessage;
        }
        return result;
    }

    public static String getResourceMessage(Context context, @StringRes int resourceId) {
        return resolveMessage(context, resourceId, null);
    }

    /**
     * A null Context returns defaultMessage or a fixed English sentence. Otherwise a missing
     * resource, including id 0, falls back to defaultMessage, or to the generic error resource if
     * defaultMessage is empty.
     */
    private static String resolveMessage(Context context, @StringRes int resourceId, String defaultMessage) {
        String message;
        if (context == null) {
            return defaultMessage != null ? defaultMessage : "We're sorry. Something went wrong.";
        }
        try {
            message = context.getString(resourceId);
        } catch (Resources.NotFoundException e) {
            // use default
            message = isEmpty(defaultMessage) ? context.getString(R.string.error_default) : defaultMessage;
        }
        return message;
    }

    @StringRes
    private static int getStringResourceId(Context context, String messageKey) {
        // Maps a key to a resource named "em_" plus the lowercased key; for example,
        // "Login_Failed" looks up em_login_failed. An empty key gives 0 without a lookup, and
        // Locale.US keeps the lowercasing independent of the device locale.
        return isEmpty(messageKey) ? 0 : ObjectUtils.getResourceId(context, "em_" + messageKey.toLowerCase(Locale.US), "string");
    }

    private static String getMessageFromData(Context context, DsApiError dsApiError) {
        if (dsApiError != null) {
            // The Reason member of the data is mapped to an em_ resource; null results when the
            // reason is missing or has no matching resource.
            String reason = getReason(dsApiError.data);
            if (!isEmpty(reason)) {
                int stringResourceId = getStringResourceId(context, reason);
                if (stringResourceId != 0) {
                    return getResourceMessage(context, stringResourceId);
                }
            }
        }
        return null;
    }

    private static String getCustomMessage(DsApiError dsApiError) {
        return dsApiError != null ? getStringFromJson(dsApiError.data, "CustomMessages") : null;
    }

    private static String getMessageFromCode(Context context, DsApiError dsApiError) {
        if (dsApiError != null) {
            if (!isEmpty(dsApiError.code)) {
                // For login_failed with SSO mixed mode enabled in the community config, a
                // dedicated message takes the place of the em_login_failed lookup.
                if ("login_failed".equalsIgnoreCase(dsApiError.code)) {
                    DsApiPrivateMobileCommunityInfo communityNetworkNode = DsApiConfig.getInstance().getPrivateMobileCommunityInfo();
                    if (communityNetworkNode != null && communityNetworkNode.enableSsoMixedMode) {
                        return context.getString(R.string.em_login_failed_sso_mixed_mode);
                    }
                }

                int stringResourceId = getStringResourceId(context, dsApiError.code);
                if (stringResourceId != 0) {
                    return getResourceMessage(context, stringResourceId);
                }
            }
        }
        return null;
    }

    public static String getReason(JsonObject root) {
        return getStringFromJson(root, "Reason");
    }

    /**
     * Only primitives and arrays are converted; objects, JSON null and absent members give null.
     * Gson's getAsString on an array throws unless the array has exactly one element, and that
     * exception, like any other here, is logged and gives null.
     */
    public static String getStringFromJson(JsonObject root, String memberName) {
        String result = null;
        if (root != null && root.isJsonObject()) {
            try {
                if (root.has(memberName)) {
                    JsonElement resultElement = root.get(memberName);
                    if (resultElement != null && (resultElement.isJsonPrimitive() || resultElement.isJsonArray())) {
                        result = resultElement.getAsString();
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, "caught Exception from JsonElement", e);
            }
        }
        return result;
    }

    private static boolean isEmpty(@Nullable String s) {
        return s == null || s.length() == 0;
    }

    public static void replaceErrorCode(@Nullable DsApiError dsApiError, @NonNull String originalCode, @NonNull String replacementCode) {
        // The match is exact and case-sensitive, so later lookups use the em_ resource for the
        // replacement code.
        if (dsApiError != null && originalCode.equals(dsApiError.code)) {
            dsApiError.code = replacementCode;
        }
    }

    public static boolean isUsageComplianceRequired(DsApiError dsApiError) {
        // A null error or a different code, including a case difference, gives false.
        return dsApiError != null && ObjectUtils.areEqual((Object) dsApiError.code, (Object) "usage_compliance_required");
    }

    public static boolean isUnauthorized(DsApiError dsApiError) {
        return dsApiError != null && ObjectUtils.areEqual((Object) dsApiError.code, (Object) "unauthorized");
    }
}
