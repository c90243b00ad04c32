/*
 * Shows the signed-in user's profile in a collapsing app bar whose header holds the profile image
 * and name, with pull-to-refresh and an edit action. All data comes from the session: onCreateView
 * binds it, bindProfile sets the title, title colors, scroll flags and whether the header shows,
 * and onFetchUser reloads the user from the server before rebinding. expandHeader tracks whether
 * the app bar should be open and is saved across recreation. Edit adds EditProfileFragment on top
 * in the same container, and that fragment calls bindProfile again after saving.
 */
package com.garlevio.android.voicestorm.profile;

import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.databinding.ActivityLayoutBinding;
import com.garlevio.android.voicestorm.databinding.FragmentProfileBinding;
import com.garlevio.android.voicestorm.databinding.ProfileHeaderBinding;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiUser;

public class ProfileViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	public static final String FRAGMENT_TAG = ProfileViewFragment.class.getName() + ".FRAGMENT_TAG";
	private FragmentProfileBinding binding;
	private ProfileHeaderBinding headerBinding;
	/**
	 * Whether the app bar should be expanded; true on first creation, then saved and restored, and
	 * cleared when editing starts or no image exists.
	 */
	private boolean expandHeader;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		// A fresh start expands; a restore uses the saved flag.
		expandHeader = (savedInstanceState == null || savedInstanceState.getBoolean("BUNDLE_EXPAND_HEADER"));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("BUNDLE_EXPAND_HEADER", expandHeader);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_profile, menu);
		// Runs after inflating so the new menu items are included in the tinting.
		getHostActivity().tintMenuIcons();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// EditProfileFragment reverses these in its own prepare, so the items swap while it is
		// shown.
		menu.findItem(R.id.menu_profile_edit).setVisible(true);
		menu.findItem(R.id.menu_profile_done).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;

		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.menu_profile_edit:
				openEditProfile();
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	private void openEditProfile() {
		// Collapse the header before showing the edit form.
		getBinding().appBar.setExpanded(false, true);
		// Cleared so that a recreation during editing restores the header collapsed.
		expandHeader = false;

		FragmentManager fragmentManager = getFragmentManager();

		EditProfileFragment editProfileFragment = new EditProfileFragment();
		// Added on top rather than replacing this fragment, with a back stack entry that
		// EditProfileFragment pops in exitEditMode.
		fragmentManager.beginTransaction()
			.add(R.id.container, editProfileFragment, EditProfileFragment.FRAGMENT_TAG)
			.addToBackStack(null)
			.commit();
	}
	
	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// With an invalid session no view is created and null is returned, leaving the binding
		// fields unset.
		if (getLifecycleHelper()
				.redirectIfSessionInvalid()) return null;

		binding = FragmentProfileBinding.inflate(inflater, container, false);
		final DsApiSession session = DsApiHelper.getInstance(getContext()).getSession();
		final DsApiUser user = session.getUser();
		binding.setUser(user);
		binding.setProfile(this);
		binding.refreshLayout.setColorSchemeColors(VoiceStormApp.getPrimaryColor());
		binding.refreshLayout.setOnRefreshListener(this);

		setupHeader(inflater);
		// Expanding animates while collapsing jumps, since the same flag serves as both arguments.
		getBinding().appBar.setExpanded(expandHeader, expandHeader);

		// Must follow setupHeader, because bindProfile writes into headerBinding.
		bindProfile();

		return binding.getRoot();
	}
	
	private void setupHeader(LayoutInflater inflater) {
		// A missing image clears expandHeader here, so the setExpanded call in onCreateView that
		// follows also collapses.
		if (TextUtils.isEmpty(DsApiSession.getInstance().getImageUrl())) {
			// If doesn't have profile image, collapse the header
			getBinding().appBar.setExpanded(expandHeader = false, false);
		}
		
		// Attached straight into primaryFrame, so the header becomes part of the app bar layout.
		headerBinding = DataBindingUtil.inflate(inflater, R.layout.profile_header, getBinding().primaryFrame, true);
		headerBinding.setProfile(this);

		// Turn off collapse mode for the header container.
		final ViewGroup.LayoutParams layoutParams = getBinding().primaryFrame.getLayoutParams();
		if (layoutParams instanceof CollapsingToolbarLayout.LayoutParams) {
			final CollapsingToolbarLayout.LayoutParams collapsingParams = (CollapsingToolbarLayout.LayoutParams) layoutParams;
			// With collapse mode off the header frame is neither pinned nor moved in parallax
			// while the bar collapses.
			collapsingParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF);
		}
		getBinding().collapsingToolbar.setHeaderViews(headerBinding.profileImage, headerBinding.displayName);

	}
	
	public void bindProfile() {
		final DsApiSession session = DsApiSession.getInstance();
		final DsApiUser user = session.getUser();
		// The header is bound to the session itself rather than only its user.
		headerBinding.setUser(session);
		getActivity().setTitle(user.displayName);

		getBinding().collapsingToolbar.setTitle(user.displayName);
		final Integer profileColor = getBinding()
				.getScrimColor();
		// The scrim color is unboxed here, so it must be set on the binding first; only a dark
		// scrim switches all three title colors to the toolbar widget color.
		if (ObjectUtils.isDarkColor(profileColor.intValue())) {
			// Use the toolbar widget color for the titles.
			final int textColor = getHostActivity().getToolbarWidgetColor();
			getBinding().collapsingToolbar.setTitleColor(textColor);
			getBinding().collapsingToolbar.setExpandedTitleColor(textColor);
			getBinding().collapsingToolbar.setCollapsedTitleTextColor(textColor);
		}

		// Without an image the scroll flags are cleared, so the toolbar no longer collapses on
		// scroll, and the header is hidden; with one, scroll, exit-until-collapsed and snap flags
		// let it collapse and snap.
		if (TextUtils.isEmpty(session.getImageUrl())) {
			// No profile image. Collapse the app bar and hide the header.
			getBinding().appBar.setExpanded(expandHeader = false, false);
			// Disable scrolling of the collapsing toolbar.
			final ViewGroup.LayoutParams toolbarParams = getBinding().collapsingToolbar.getLayoutParams();
			if (toolbarParams instanceof AppBarLayout.LayoutParams) {
				((AppBarLayout.LayoutParams) toolbarParams).setScrollFlags(0);
			}
			headerBinding.getRoot().setVisibility(View.GONE);
		} else {
			headerBinding.getRoot().setVisibility(View.VISIBLE);
			// Expand and allow scrolling. Note that without a profile photo, the appbar layout
			// should not scroll.
			final ViewGroup.LayoutParams toolbarParams = getBinding().collapsingToolbar.getLayoutParams();
			if (toolbarParams instanceof AppBarLayout.LayoutParams) {
				((AppBarLayout.LayoutParams) toolbarParams).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
						| AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
				// Sits inside the params check, so expandHeader only becomes true when the toolbar
				// has AppBarLayout params; after an edit saves, this reopens the header that
				// openEditProfile collapsed.
				getBinding().appBar.setExpanded(expandHeader = true, true);
			}
		}
	}

	@CallbackKeep
	public void onProfileImage(boolean fromNetwork) {
		// When fromNetwork is false nothing changes; otherwise the loaded drawable becomes the
		// toolbar logo and the bar expands, if both the drawable and binding exist.
		if (fromNetwork) {
			final Drawable profileImage = headerBinding.profileImage.getDrawable();
			if (profileImage != null) {
				final ActivityLayoutBinding layoutBinding = getBinding();
				if (layoutBinding != null) {
					layoutBinding.collapsingToolbar.setLogo(profileImage);
					expandHeader = true;
					layoutBinding.appBar.setExpanded(true, true);
				}
			}
		}
	}

	public void onMySharesClicked(View view) {
		ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.MyShares);
	}

	@Override
	@CallbackKeep
	public void onRefresh() {
		// Reached both from pull-to-refresh and from the retry callback passed to handleApiError
		// in onFetchUser.
		reloadUser();
	}

	public void reloadUser() {
		final ProfileManager profileManager = ProfileManager.getInstance(getFragmentManager());
		// The server's answer arrives in onFetchUser.
		profileManager.fetchUser(createCallback("onFetchUser"));
	}

	@CallbackKeep
	public void onFetchUser(DsApiResponse<DsApiUser> response) {
		// The refresh spinner stops first, on success and failure alike.
		binding.refreshLayout.setRefreshing(false);
		if (ApiResponses.isSuccessful(response)) {
			final DsApiSession session = DsApiSession.getInstance();
			final DsApiUser user = session.getUser();
			// bindProfile redoes the header, title and toolbar from the session, the main binding
			// gets the session user, and the header image is reloaded from the session URL.
			bindProfile();
			binding.setUser(user);

			// Reload the header image.
			Picasso.with(getContext())
					.load(session.getImageUrl())
					.into(headerBinding.profileImage);
		} else {
			// When handleApiError returns false, a plain message built from the error and a
			// default string is shown instead.
			if (!handleApiError(false, null, createCallback("onRefresh"), response.error)) {
				MessageUtils.showMessage(getContext(), ErrorMessages.buildMessageWithDefault(getContext(),
						getString(R.string.profile_load_error_default), new DsApiError[]{response.error}));
			}
		}
	}
}
