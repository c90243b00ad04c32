package com.garlevio.android.voicestorm.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.databinding.FragmentLoginEmailCommunityBinding;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.session.PreferenceStore;
import com.garlevio.dsapi.v1.session.device.DeviceCapabilities;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;

/**
 * view that shows a form that allows the user to enter either their email address, or a sphere's login code; we use which to look up their
 * account and login
 */
public class LoginEmailFragment extends BaseFragment {

  /**
   * LoginTaskFragment.showWebLogin looks this tag up to decide whether the web login goes on the
   * back stack.
   */
  public static final String FRAGMENT_TAG = LoginEmailFragment.class.getName() + ".FRAGMENT_TAG";

  /** view binding */
  private FragmentLoginEmailCommunityBinding viewBinding;

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_login_community, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      // Up goes to the accounts screen rather than popping; onResume only shows the caret when
      // leaving is possible.
      case android.R.id.home:
        ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.Accounts, null);
        result = true;
        break;

      case R.id.menu_login_next:
        submit();
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Must be set for the "next" item from menu_login_community to appear.
    setHasOptionsMenu(true);

    viewBinding = FragmentLoginEmailCommunityBinding.inflate(inflater, container, false);
    // Only null is tested, so an empty custom domain still counts as a custom app here.
    viewBinding.setCustomApp(DeviceCapabilities.getCustomAppDomain() != null);
    viewBinding.setHandler(this);
    viewBinding.executePendingBindings();

    // On restore the EditText keeps its own text; only the progress state is read back from the
    // saved bundle.
    if (null == savedInstanceState) {
      // pre-fill in email address if we have one
      viewBinding.emailInput.setText(getOwnArguments().getString("BUNDLE_EMAIL"));
    } else if (savedInstanceState.getBoolean(PROGRESS_KEY)) {
      viewBinding.progressLayout.show();
    }

    return viewBinding.getRoot();
  }

  @Override public void onResume() {
    super.onResume();
    // if the user can't escape, don't show the up caret
    ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
    if (supportActionBar != null) {
      // Shown only without a custom domain and with at least one stored account, since up leads to
      // the accounts screen.
      supportActionBar.setDisplayHomeAsUpEnabled(
          (DeviceCapabilities.getCustomAppDomain() == null) &&
              (PreferenceStore.getAccountCount(getContext()) > 0));
    }
    // Selecting the whole pre-filled value lets typing replace it; the keyboard is raised only
    // when there is text.
    if (viewBinding.emailInput.length() > 0) {
      viewBinding.emailInput.setSelection(0, viewBinding.emailInput.length()); // preserve the email value, but select it all
      getHostActivity().showKeyboard(viewBinding.emailInput);
    }
  }

  /**
   * Only IME_ACTION_GO submits; returning false for other actions leaves them to default handling.
   */
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean result;
    switch (actionId) {
      case EditorInfo.IME_ACTION_GO:
        submit();
        result = true;
        break;

      default:
        result = false;
    }
    return result;
  }

  /**
   * lookup the login code or email address that the user entered in the text field
   */
  public void submit() {
    // Shown before validation; the invalid-input branch hides it again.
    showProgress(true);

    String loginHandle = viewBinding.emailInput.getText().toString();
    // Email is tested first, so input passing both checks takes the email route.
    if (ObjectUtils.isEmail(loginHandle)) {
      // getSphereByEmailDomain itself passes the address to the callback, while the code route
      // adds it with withArgs; either way onSphere receives (loginHandle, response).
      LoginTaskFragment.obtain(getFragmentManager()).getSphereByEmailDomain(loginHandle, createCallback("onSphere"));
    } else if (ObjectUtils.isSphereCode(loginHandle)) {
      LoginTaskFragment.obtain(getFragmentManager()).getSphereByMatch(loginHandle, createCallback("onSphere").withArgs(loginHandle));
    } else {
      showProgress(false);
      viewBinding.emailInput.setError(getString(R.string.login_email_or_code_invalid));
    }
  }

  /**
   * info for the sphere the user was logging into is now available; next we need to initialize our configuration with the sphere domain and
   * then fetch community info
   */
  @CallbackKeep
  private void onSphere(String loginHandle, DsApiResponse<DsApiAuthGetSphere> result) {
    // Hidden before either branch, so a failure leaves the form usable.
    showProgress(false);

    if (ApiResponses.isSuccessful(result)) {
      // Reinitialized here, before fetchCommunityInfo caches the sphere and sets its host name.
      DsApiHelper.reinitialize(getContext());
      LoginTaskFragment.obtain(getFragmentManager()).fetchCommunityInfo(result.result, createCallback("onCommunityInfo").withArgs(loginHandle));
    } else {
      // show the error
      if (result != null) {
        // Renames "not_found" so the message reads as an unknown sphere; skipped when there is no
        // response at all.
        ErrorMessages.replaceErrorCode(result.error, "not_found", "login_sphere_not_found");
      }
      // A null response passes a null error.
      handleApiError(true, getString(R.string.em_login_sphere_not_found), null, (result != null) ? result.error : null);
    }
  }

  /**
   * community info is fetched; now we need to show the webview to allow the user to get access to the sphere
   */
  @CallbackKeep
  void onCommunityInfo(String loginHandle, DsApiResponse<DsApiCommunityInfo> result,
      DsApiResponse<DsApiPrivateMobileCommunityInfo> privateMobileResult) {
    // Both responses must succeed; on failure a popup is shown and this form stays in place,
    // unlike LoginActivity which moves to the error screen.
    if (ApiResponses.isSuccessful(result) && ApiResponses.isSuccessful(privateMobileResult)) {
      DsApiConfig.getInstance().setCommunityInfo(result.result);
      DsApiConfig.getInstance().setPrivateMobileCommunityInfo(privateMobileResult.result);
      // A sphere code is never forwarded, so the web login only gets an address when the user
      // typed one.
      LoginTaskFragment.obtain(getFragmentManager()).warnKeyboardOrShowWebLogin(ObjectUtils.isEmail(loginHandle) ? loginHandle : null);
    } else {
      //show a popup with the errors
      MessageUtils.showMessage(getActivity(),
          ErrorMessages.buildMessage(getContext(), R.string.login_community_info_error_default,
              new DsApiError[]{result.error, privateMobileResult.error}));
    }
  }

  /**
   * show or hide the progress indicator
   */
  public void showProgress(boolean show) {
    if (show) {
      viewBinding.progressLayout.setDelay(1).show();
    } else {
      viewBinding.progressLayout.hide();
    }
  }

  /**
   * Called to retrieve per-instance state from an activity before being killed
   * so that the state can be restored in {@link android.app.Activity#onCreate(android.os.Bundle)} or
   * {@link android.app.Activity#onRestoreInstanceState(android.os.Bundle)} (the {@link android.os.Bundle}
   * populated by this method will be passed to both).
   *
   * <p>This method is called before an activity may be killed so that when it
   * comes back some time in the future it can restore its state.  For example,
   * if activity B is launched in front of activity A, and at some point activity
   * A is killed to reclaim resources, activity A will have a chance to save the
   * current state of its user interface via this method so that when the user
   * returns to activity A, the state of the user interface can be restored
   * via {@link android.app.Activity#onCreate(android.os.Bundle)} or
   * {@link android.app.Activity#onRestoreInstanceState(android.os.Bundle)}.</p>
   *
   * <p class="note">Do not confuse this method with activity lifecycle callbacks
   * such as {@link android.app.Activity#onPause}, which is always called when
   * the user no longer actively interacts with an activity, or
   * {@link android.app.Activity#onStop} which is called before an activity
   * is destroyed.  The difference is that this method will be called even if
   * the Activity's lifecycle is not directly tied to the user
   * experience, such as if the activity is stopped while in the
   * background.</p>
   *
   * <p>Some examples of when this method may be called are when the screen
   * rotates, the system is about to change language configuration, switching
   * between multi-window mode etc. In some cases, the user may not have a chance to return
   * to this application so the information here should contain the state of the app.
   *
   * <p>This method is called before {@link android.app.Activity#onStop}.  There are
   * no guarantees about whether it will occur before or after
   * {@link android.app.Activity#onPause}.
   *
   * @param outState Bundle in which to place your saved state.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    // viewBinding is null when the view was never created; the key is then stored as false.
    outState.putBoolean(PROGRESS_KEY, (null != viewBinding) && viewBinding.progressLayout.isShowing());
    super.onSaveInstanceState(outState);
  }

  /**
   * Shared by onSaveInstanceState and onCreateView.
   */
  private static final String PROGRESS_KEY = "BUNDLE_PROGRESS_STATE";
}
