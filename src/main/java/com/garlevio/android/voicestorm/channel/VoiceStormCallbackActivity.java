package com.garlevio.android.voicestorm.channel;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.garlevio.android.voicestorm.AnalyticsEvent;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A no-UI activity for handling the voicestorm://&lt;target>#callback-name&amp;param1=...&amp;param2=... URLs in
 * which target is one of the ActivityNavigator.Destination names, and callback-name and the parameters are
 * sent by the server to the returnUrl of certain calls which trigger UI (such as AddChannel).
 */
public class VoiceStormCallbackActivity extends AppCompatActivity {

    private static final String TAG = VoiceStormCallbackActivity.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        if (handleCallbackUri(data)) {
            Log.d(TAG, "onCreate: onAddChannel invoked");
        } else {
            Log.d(TAG, "onCreate: onAddChannel NOT invoked");
        }
        
        // Finishes whatever the outcome, so the activity never stays on screen.
        finish();
    }

    public static boolean parseAddChannelCallback(String add, Activity activity, ActivityNavigator.Destination returnToDestination) {
        boolean success = false;
        String error = null;
        String responseToken = "#VoiceStormSocialCallback";
        long enabledUserChannel = 0;
        int ix = add.indexOf(responseToken);
        if (ix >= 0) {
            add = add.substring(ix + responseToken.length());
            if (!add.isEmpty() && add.charAt(0) == '&')
                add = add.substring(1);
            // Only used to parse the callback parameters as a query string
            add = "http://www.callback-host.example/callback?" + add;
            Uri uri = Uri.parse(add);
            // An error parameter takes precedence, so userChannelId is not read when error is
            // present.
            error = uri.getQueryParameter("error");
            if (error != null) {
                Log.d(TAG, "parseAddChannelUri: " + error);
                Object serverMessage = null;
                HashMap<String, Object> parsedError = null;
                try {
                    // The error is parsed as a JSON object. For example, {"messages":["Denied"]}
                    // gives "Denied". Invalid JSON, a missing or non-list messages entry, or an
                    // empty list all leave error null.
                    parsedError = new Gson().fromJson(error, new TypeToken<HashMap<String, Object>>(){}.getType());
                } catch (Exception ex) {
                    // Unparseable error leaves no server message
                }
                if (parsedError != null)
                    serverMessage = parsedError.get("messages");
                if (serverMessage != null && serverMessage instanceof Iterable) {
                    Iterator<?> it = ((Iterable)serverMessage).iterator();
                    if (it.hasNext())
                        error = it.next().toString();
                    else
                        error = null;
                } else {
                    error = null;
                }
            } else {
                String userChannelId = uri.getQueryParameter("userChannelId");
                if (userChannelId != null) {
                    // The analytics event is logged and success set before the id is parsed. A
                    // non-numeric id makes parseLong throw, and handleCallbackUri's catch then
                    // returns false.
                    AnalyticsEvent.DidAddChannel.log();
                    success = true;
                    enabledUserChannel = Long.parseLong(userChannelId);
                }
            }
        }
        // The return value is whatever TargetCallback.invoke reports, not the local success flag.
        return TargetCallback.invoke("onAddChannel", success, error, enabledUserChannel);
    }

    public boolean handleCallbackUri(Uri data) {
        boolean handled = false;
        if (data != null && "voicestorm".equals(data.getScheme())) {
            Log.d(TAG, "checkUri: data: " + data);
            try {
                // valueOf throws for a missing authority or one that matches no destination name.
                // The catch below logs it, and false is returned.
                ActivityNavigator.Destination destination = ActivityNavigator.Destination.valueOf(data.getAuthority());
                switch (destination) {
                    case AddChannel:
                    case Channels:
                        handled = parseAddChannelCallback(data.toString(), this, destination);
                        break;
                    default:
                        Log.w(TAG, "checkUri: unsupported authority: " + data);
                        break;
                }
            } catch (Exception e) {
                Log.w(TAG, "checkUri: unknown authority: " + data);
            }
        } else {
            Log.w(TAG, "checkUri: unknown scheme: " + data);
        }
        return handled;
    }
}
