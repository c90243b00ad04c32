package com.garlevio.android.voicestorm.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChoiceDialog;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.BaseTaskFragment;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.fcm.FcmRegistrar;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.InputMethodUtils;
import com.garlevio.android.voicestorm.util.LanguageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.SphereApi;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

import java.net.URLEncoder;

/**
 * most of the actual tasks in the login process
 */
public class LoginTaskFragment extends BaseTaskFragment {

  public static final String FRAGMENT_TAG = LoginTaskFragment.class.getName() + ".FRAGMENT_TAG";

  private static final String TAG = "LoginTaskFragment";

  /**
   * obtain the fragment from the caller's fragment manager, creating and adding it if it hasn't been created yet
   */
  public static LoginTaskFragment obtain(FragmentManager manager) {
    // One instance per fragment manager, found by tag.
    LoginTaskFragment fragment = (LoginTaskFragment)manager.findFragmentByTag(FRAGMENT_TAG);
    if (null == fragment) {
      fragment = new LoginTaskFragment();
      // Retained across activity recreation; callbacks take getActivity() at delivery time, not
      // when the task starts.
      fragment.setRetainInstance(true);

      manager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
      // Must not run while the manager is already executing transactions.
      manager.executePendingTransactions(); // so the fragment is attached before it is returned
    }
    return fragment;
  }

  /**
   * DataStore first, then the in-memory config; the host name set here is what the community info
   * calls use.
   */
  public static void cacheSphere(DsApiAuthGetSphere result) {
    DataStore.saveSphere(result);

    DsApiConfig config = DsApiConfig.getInstance();
    config.setSphere(result);
    config.setHostName(result.hostName);
  }

  public void getSphereById(final long sphereId, final Callback callback) {
    new AsyncTask<Void, Void, DsApiResponse<DsApiAuthGetSphere>>() {
      @Override protected DsApiResponse<DsApiAuthGetSphere> doInBackground(Void... params) {
        DsApiResponse<DsApiAuthGetSphere> apiResponse = SphereApi.getById(sphereId);
        ApiResponses.logResponse(TAG, "getDirectorGetById(" + sphereId + ")", apiResponse);
        return apiResponse;
      }

      @Override protected void onPostExecute(final DsApiResponse<DsApiAuthGetSphere> apiResponse) {
        // Delivered through post(...) so the activity passed is the one current when the result
        // arrives.
        LoginTaskFragment.this.post(new Runnable() {
          @Override public void run() {
            // One-element argument array: the receiver takes only the response.
            callback.invoke(LoginTaskFragment.this.getActivity(), new Object[]{apiResponse});
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void getSphereByMatch(final String match, final Callback callback) {
    new AsyncTask<Void, Void, DsApiResponse<DsApiAuthGetSphere>>() {
      @Override protected DsApiResponse<DsApiAuthGetSphere> doInBackground(Void... params) {
        DsApiResponse<DsApiAuthGetSphere> apiResponse = SphereApi.getByMatch(match);
        // The match may be an address, so it is masked in the log.
        ApiResponses.logResponse(TAG, "getDirectorMatch(" + ObjectUtils.maskEmail(match) + ")", apiResponse);
        return apiResponse;
      }

      @Override protected void onPostExecute(final DsApiResponse<DsApiAuthGetSphere> apiResponse) {
        LoginTaskFragment.this.post(new Runnable() {
          @Override public void run() {
            callback.invoke(LoginTaskFragment.this.getActivity(), new Object[]{apiResponse});
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * find the sphere that a user's email domain ties them to
   * @param emailAddress the user's email address
   * @param callback the callback to call when we're done; receives the email address and the response
   */
  public void getSphereByEmailDomain(final String emailAddress, final Callback callback) {
    new AsyncTask<Void, Void, DsApiResponse<DsApiAuthGetSphere>>() {
      @Override protected DsApiResponse<DsApiAuthGetSphere> doInBackground(Void... params) {
        DsApiResponse<DsApiAuthGetSphere> apiResponse = SphereApi.getByEmailDomain(emailAddress);
        ApiResponses.logResponse(TAG, "getDirectorGetByEmailDomain(" + emailAddress + ")", apiResponse);
        return apiResponse;
      }

      @Override protected void onPostExecute(final DsApiResponse<DsApiAuthGetSphere> apiResponse) {
        LoginTaskFragment.this.post(new Runnable() {
          @Override public void run() {
            // Two arguments, address then response; receivers must take (String, response).
            callback.invoke(LoginTaskFragment.this.getActivity(), new Object[]{emailAddress, apiResponse});
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * get the community info for the specified sphere domain
   * @param result the sphere whose community info we're after
   * @param callback the callback to call when done
   */
  void fetchCommunityInfo(@NonNull DsApiAuthGetSphere result, final Callback callback) {
    // Cached synchronously on the calling thread before the background calls, so both requests go
    // to this sphere's host.
    cacheSphere(result); // local cache for community info

    new AsyncTask<Void, Void, Pair<?, ?>>() {
      @Override protected Pair<?, ?> doInBackground(Void... params) {
        // Both calls run in sequence in one task; the second runs even when the first fails.
        DsApiResponse<DsApiCommunityInfo> apiResponse = ApiCalls.getCommunityInfo();
        ApiResponses.logResponse(TAG, "getCommunityInfo", apiResponse);

        DsApiResponse<DsApiPrivateMobileCommunityInfo> privateMobileApiResponse = ApiCalls.getPrivateMobileCommunityInfo();
        ApiResponses.logResponse(TAG, "getPrivateMobileCommunityInfo", privateMobileApiResponse);

        return new Pair<>(apiResponse, privateMobileApiResponse);
      }

      @Override protected void onPostExecute(final Pair<?, ?> pair) {
        LoginTaskFragment.this.post(new Runnable() {
          @Override public void run() {
            // Callback arguments are (community info, private mobile info), in that order.
            callback.invoke(LoginTaskFragment.this.getActivity(), new Object[]{pair.first, pair.second});
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * begin the process to allow the user to login via their email address
   * @param emailAddress the user's email address, so we can show it in the resulting activity
   */
  public void showEmailLogin(String emailAddress) {
    LoginEmailFragment emailFragment = new LoginEmailFragment();
    // An empty address gives the fragment no arguments at all.
    if (!TextUtils.isEmpty(emailAddress)) {
      emailFragment.setArguments(BundleBuilder.create().put("BUNDLE_EMAIL", emailAddress).build());
    }

    // Replaces the container content without adding to the back stack.
    getFragmentManager().beginTransaction().replace(R.id.container, emailFragment, LoginEmailFragment.FRAGMENT_TAG).commit();
  }

  /**
   * guard against the possibility that the user is about to get some crappy keyboard loaded onto their device
   * @param emailAddress the user's email address, so we can show it in the resulting activity. round trip so we don't make assumptions about which
   *                     activity/fragment is running.
   */
  public void warnKeyboardOrShowWebLogin(String emailAddress) {
    Log.d(TAG, "warnKeyboardOrShowWebLogin: WARN_THIRD_PARTY_KEYBOARDS=" + "false");

    if (Boolean.valueOf("false")) {
      InputMethodUtils.logKeyboardState(getContext());
      if (InputMethodUtils.isKeyboardPickerNeeded(getContext())) {
        // we need to warn about the keyboard-picker
        showKeyboardWarning(emailAddress);
        // The web login is then shown only after a choice in the dialog.
        return;
      }
    }

    // both branches get to the web login page
    showWebLogin(emailAddress);
  }

  /**
   * warn the user about potential keyboard issues
   * @param emailAddress the user's email address, so we can show it in the resulting activity
   */
  public void showKeyboardWarning(String emailAddress) {
    // The two labels fill the message so its text names the dialog's buttons.
    String message = getString(R.string.keyboard_warning_message, getString(R.string.keyboard_warning_settings),
        getString(R.string.keyboard_warning_continue));
    CharSequence title = InputMethodUtils.getDefaultInputMethodLabel(getContext());
    // Option values 1 and 2 are the cases onKeyboardWarning switches on.
    ChoiceDialog.newBuilder()
        .setTitle(title)
        .setMessage(message)
        .setTextAppearance(R.style.TextAppearance_AppCompat_Small)
        .addOption(R.string.keyboard_warning_settings, 1)
        .addOption(R.string.keyboard_warning_continue, 2)
        .setCallback(createCallback("onKeyboardWarning").withArgs(emailAddress))
        .show(getFragmentManager());
  }

  @CallbackKeep
  private void onKeyboardWarning(String emailAddress, int which) {
    // 1 opens settings and skips the web login; 0 is treated like 2; any other value does nothing.
    switch (which) {
      case 1:
        openKeyboardSettings();
        break;
      case 0:
      case 2:
        showWebLogin(emailAddress);
        break;
    }
  }

  private void openKeyboardSettings() {
    try {
      // Falls back to the general settings screen when no activity handles input-method settings.
      startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
    } catch (ActivityNotFoundException ex) {
      startActivity(new Intent(Settings.ACTION_SETTINGS));
    }
  }

  /**
   * load the sphere's login page into our webview so the user can type in their username & password
   * @param emailAddress the user's email address, so we can show it in the resulting activity; will be null if the user came from code login
   *     screen
   */
  public void showWebLogin(String emailAddress) {
    try {
      String url = DsApiConfig.getInstance().getBaseUrl() + "/Auth/LogIn?fromMobile=true&activitySource=Android";
      if (ObjectUtils.isEmail(emailAddress)) {
        url += "&email=" + URLEncoder.encode(emailAddress, "UTF-8"); // support an optional email address
      }

      getHostActivity().applyTheme();

      WebLoginFragment webLoginFragment = new WebLoginFragment();
      // BUNDLE_EMAIL carries the raw value, null or not, while the URL only gets a valid email.
      webLoginFragment.setArguments(BundleBuilder.create("BUNDLE_URL", url).put("BUNDLE_EMAIL", emailAddress).build());

      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.replace(R.id.container, webLoginFragment, WebLoginFragment.FRAGMENT_TAG);

      // allow backing out of the webview to the email entry page when we came from it
      if (getFragmentManager().findFragmentByTag(LoginEmailFragment.FRAGMENT_TAG) != null) {
        transaction.addToBackStack(WebLoginFragment.FRAGMENT_TAG);
      }

      transaction.commit();

    } catch (Exception ex) {
      // either the encoding of the email address failed, or the fragment creation went south
      ex.printStackTrace();
    }
  }

  /**
   * show the error screen with a message built from the specified errors
   */
  public void showError(String emailAddress, int messageFormat, DsApiError... errors) {
    // BUNDLE_ERROR is always present, satisfying LoginErrorFragment's check; BUNDLE_EMAIL may be
    // null.
    Bundle args = BundleBuilder.create().put("BUNDLE_EMAIL", emailAddress).put("BUNDLE_ERROR", ErrorMessages.buildMessage(getContext(), messageFormat, errors)).build();
    showErrorScreen(args);
  }

  /**
   * create our error screen Fragment for the specified arguments and populate our container with it
   * @param args Bundle of Arguments for the error screen
   */
  public void showErrorScreen(Bundle args) {
    // reset the language for the error screen
    LanguageUtils.setLanguage(getContext(), null);
    // The language is reset and applied before the theme and the fragment swap.
    LanguageUtils.applyLanguage(getContext());

    getHostActivity().applyTheme();

    LoginErrorFragment errorFragment = new LoginErrorFragment();
    errorFragment.setArguments(args);

    // Allows showing the error after state was saved; the swap may then be lost on restore.
    getFragmentManager().beginTransaction().replace(R.id.container, errorFragment, LoginErrorFragment.FRAGMENT_TAG).commitAllowingStateLoss();
  }

  @CallbackKeep
  public void onLoginFinished() {
    // Cleared before the new session is saved below, so the session survives the clear.
    DataStore.clear();

    getHostActivity().applyTheme();

    // save our login session
    DataStore.saveSession(DsApiHelper.getInstance(getActivity()).getSession());
    // Establish our Language preference
    LanguageUtils.setLanguage(getContext(), DsApiSession.getInstance().getLanguageCode());
    // A false return means no callback will come, so the flow continues directly with a null
    // response.
    if (!FcmRegistrar.registerDevice(getActivity(), createCallback("onRegisterMobileDevice"))) {
      // continue without a registration response
      onRegisterMobileDevice(null);
    }
  }

  @CallbackKeep
  private void onRegisterMobileDevice(@Nullable DsApiResponse<DsApiSuccess> response) {
    // Locale is applied and Main started only when the host is LoginActivity.
    if (ApiResponses.isSuccessful(response)) {
      BaseToolbarActivity hostActivity = getHostActivity();
      if (hostActivity instanceof LoginActivity) {
        ((LoginActivity)hostActivity).applyLocale();
      }
    } else if (!handleApiError(true, null, createCallback("onLoginFinished"), (response != null) ? response.error : null)) {
      // the error was not handled, so continue as after a successful registration
      BaseToolbarActivity hostActivity = getHostActivity();
      if (hostActivity instanceof LoginActivity) {
        ((LoginActivity) hostActivity).applyLocale();
      }
    }
  }
}
