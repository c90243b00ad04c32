package com.garlevio.android.voicestorm.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.databinding.FragmentLoginErrorBinding;
import com.garlevio.android.voicestorm.util.WebViewUtils;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.session.DsApiHelper;

/**
 * started when there is some non-retryable error logging in; this allows the user to come back to the login flow, and hopefully get it right
 * this time
 */
public class LoginErrorFragment extends BaseFragment {

  public static final String FRAGMENT_TAG = LoginErrorFragment.class.getName() + ".FRAGMENT_TAG";

  /** view binding */
  private FragmentLoginErrorBinding viewBinding;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fails fast without the key; containsKey accepts a null value, and showError always puts one.
    if (!getOwnArguments().containsKey("BUNDLE_ERROR")) {
      throw new RuntimeException("BUNDLE_ERROR key value must be passed to " + LoginErrorFragment.class.getSimpleName());
    }
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    viewBinding = FragmentLoginErrorBinding.inflate(inflater, container, false);
    viewBinding.setMessage(getOwnArguments().getString("BUNDLE_ERROR"));
    viewBinding.setButtonLabel(getString(R.string.login_try_again));
    viewBinding.setLoginHandler(this);

    // show the user the community that they were trying to log in to
    DsApiConfig community = DsApiHelper.getInstance(getContext()).getApiConfig();
    viewBinding.setCommunity(community);

    return viewBinding.getRoot();
  }

  @Override public void onResume() {
    super.onResume();
    // The theme is reapplied on every resume, before the tint is read from the current primary
    // color.
    hostActivity.applyTheme();
    viewBinding.setTintColor(VoiceStormApp.getPrimaryColor());
  }

  public void onRetryClick(View view) {
    // The web session is cleared before relaunching, and the same arguments are forwarded so
    // BUNDLE_EMAIL reaches LoginActivity again.
    WebViewUtils.clearSession();
    ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.Login, getOwnArguments());
  }
}
