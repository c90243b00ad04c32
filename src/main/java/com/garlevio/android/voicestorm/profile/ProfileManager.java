package com.garlevio.android.voicestorm.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.BaseUiTaskFragment;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.util.FileUtils;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Retained fragment that loads and changes the signed-in user's profile. A changed profile becomes
 * the session's user before the caller's callback runs with the response.
 */
public class ProfileManager extends BaseUiTaskFragment {
    public static final String FRAGMENT_TAG = ProfileManager.class.getName() + ".FRAGMENT_TAG";

    // Set while the user re-authorizes a channel elsewhere; the profile is reloaded on return.
    private boolean reloadOnResume;

    public static ProfileManager getInstance(FragmentManager manager) {
        ProfileManager fragment = (ProfileManager) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ProfileManager();
            fragment.setRetainInstance(true);
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
        }
        return fragment;
    }

    public static ProfileManager attach(FragmentManager manager) {
        return getInstance(manager);
    }

    public static ProfileManager from(FragmentManager manager) {
        return getInstance(manager);
    }

    /**
     * The user went to re-authorize a channel: their profile (with its channels) is reloaded when
     * the app comes back.
     */
    public static void handleChannelAuth(FragmentManager manager) {
        getInstance(manager).reloadOnResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            loadProfile(null);
        }
    }

    private interface Request<T> {
        DsApiResponse<T> send();
    }

    /**
     * Sends the request off the main thread; a user in a successful answer becomes the session's
     * user. The callback, when given, gets the leading arguments and then the response.
     */
    private <T> void run(final Request<T> request, final FragmentCallback callback, final Object... leading) {
        new AsyncTask<Void, Void, DsApiResponse<T>>() {
            @Override
            protected DsApiResponse<T> doInBackground(Void... voids) {
                DsApiResponse<T> response = request.send();
                ApiResponses.logResponse("ProfileManager", "profile", response);
                if (ApiResponses.isSuccessful(response) && response.result instanceof DsApiUser) {
                    DsApiSession.getInstance().setUser((DsApiUser) response.result);
                }
                return response;
            }

            @Override
            protected void onPostExecute(final DsApiResponse<T> response) {
                if (callback == null) {
                    return;
                }
                runWhenAttached(new Runnable() {
                    @Override
                    public void run() {
                        Object[] args = new Object[leading.length + 1];
                        System.arraycopy(leading, 0, args, 0, leading.length);
                        args[leading.length] = response;
                        callback.invokeWithManager(getFragmentManager(), args);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void fetchUser(FragmentCallback callback) {
        run(new Request<DsApiUser>() {
            @Override
            public DsApiResponse<DsApiUser> send() {
                return ApiCalls.getUser(3);
            }
        }, callback);
    }

    public void loadProfile(FragmentCallback callback) {
        fetchUser(callback);
    }

    public void updateName(final String firstName, final String lastName, FragmentCallback callback) {
        run(new Request<DsApiUser>() {
            @Override
            public DsApiResponse<DsApiUser> send() {
                return ApiCalls.postUserProfile(firstName, lastName, null, null);
            }
        }, callback);
    }

    public void updatePrimaryLanguage(final String languageCode, FragmentCallback callback) {
        run(new Request<DsApiUser>() {
            @Override
            public DsApiResponse<DsApiUser> send() {
                return ApiCalls.postUserProfile(null, null, languageCode, null);
            }
        }, callback);
    }

    public void updateDivisions(Collection<DsApiDivision> divisions, FragmentCallback callback) {
        final List<Long> ids = new ArrayList<>();
        for (DsApiDivision division : divisions) {
            ids.add(division.divisionId);
        }
        run(new Request<DsApiUser>() {
            @Override
            public DsApiResponse<DsApiUser> send() {
                return ApiCalls.postUserProfile(null, null, null, ids);
            }
        }, callback);
    }

    /**
     * Uploads the image as the user's picture; the callback gets the image (for showing it at
     * once) and the response. An image that can't be read is sent as nothing and the server's
     * error comes back.
     */
    public void uploadImage(Context context, final Uri imageUri, FragmentCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Object[] leading = new Object[1];
        run(new Request<DsApiSuccess>() {
            @Override
            public DsApiResponse<DsApiSuccess> send() {
                final byte[] bytes = FileUtils.readUriBytes(appContext, imageUri);
                final Bitmap image = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                leading[0] = image;
                return ApiCalls.putUserImage(bytes, "image/jpeg");
            }
        }, callback, leading);
    }
}
