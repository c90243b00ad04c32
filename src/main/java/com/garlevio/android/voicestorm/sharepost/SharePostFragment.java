/*
 * Runs the screen for sharing one post, or reacting to it, with the post looked up in the data
 * store by its id argument. With a reaction type argument it collects one reaction message.
 * Without one it fills three composers (Twitter, Facebook and all other providers) and lets the
 * user share now, automatically or on a picked date. Selected channel ids come from saved state or
 * from defaults and are matched against the user's channels. updateSelectedChannels turns them
 * into ShareChannelRow views and recomputes composers, badges and share button state. Missing
 * channels lead to the add-channel or picker activity; results come back through onActivityResult,
 * and submissions go through SharePostTaskFragment callbacks that finish the activity.
 */
package com.garlevio.android.voicestorm.sharepost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.AnalyticsEvent;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.DatePickerDialogFragment;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.channel.AddChannelActivity;
import com.garlevio.android.voicestorm.channel.BaseChannelFragment;
import com.garlevio.android.voicestorm.channel.ChannelTaskFragment;
import com.garlevio.android.voicestorm.customviews.OptionsBottomSheet;
import com.garlevio.android.voicestorm.databinding.AddChannelHorizontalBinding;
import com.garlevio.android.voicestorm.databinding.ShareFragmentBinding;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.session.PreferenceStore;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostShareCommentRules;
import com.garlevio.dsapi.v1.type.DsApiProviderReaction;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Shows a {@link DsApiPost} and share options. Allows the post to be immediately shared or scheduled.
 * Option to customize share texts per channel provider. Option to customize suggested share texts per channel provider.
 */
public class SharePostFragment extends BaseChannelFragment implements View.OnClickListener, MessageDialog.DialogButtonListener {
	public static final String FRAGMENT_TAG = SharePostFragment.class.getName() + ".FRAGMENT_TAG";
	/**
	 * Looked up in onCreateView from the PostId argument; later methods read its fields directly.
	 */
	private DsApiPost post;
	private DsApiEnums.UserActivityReasonEnum reason;
	/**
	 * Boxed from getLong with a default of 0, so a missing argument is still sent to the task
	 * fragment, as the string "0".
	 */
	private Long activityId;
	private Button shareButton;
	/**
	 * Label and limit of the provider reaction whose type equals reactionType; a limit of 0 lets
	 * the reaction button stay enabled with empty text.
	 */
	private String reactionText;
	private DsApiEnums.ProviderReactionTypeEnum reactionType;
	private int reactionCharLimit;
	private ShareFragmentBinding binding;
	/**
	 * Keyed by userChannelId and rebuilt from scratch by loadUserChannels; a repeated id keeps the
	 * channel seen last.
	 */
	private Map<Long, DsApiUserChannel> userChannels;
	/**
	 * One row per selected id that exists in userChannels, in selection order; the trailing
	 * add-channel view is not part of this list.
	 */
	private List<ShareChannelRow> channelRows;
	/**
	 * Saved under BUNDLE_SELECTED_CHANNEL_IDS and may be null; it can hold ids that have no row
	 * when the channel is not in userChannels.
	 */
	private long[] selectedChannelIds;
	/**
	 * Set by onAddChannel; while it stays 0, a result for request code 3 finishes the activity.
	 */
	private long addedChannelId;
	private List<ShareTarget> shareTargets;
	private ShareTarget twitterTarget;
	private ShareTarget facebookTarget;
	private ShareTarget otherTarget;
	/**
	 * Filled by buildChannelTypes and never cleared; its size of exactly 1 is what switches
	 * onCreateView to request code 3.
	 */
	private List<String> channelTypes = new ArrayList<>();
	/**
	 * Badge count from configureShareTargets: every Twitter row adds one, while Facebook and the
	 * other-providers badge add at most one each. Example: two Twitter rows and two other-provider
	 * rows give 3.
	 */
	private int selectedTargetCount = 0;
	/**
	 * Set once the Twitter box first gets text; afterwards the short suggested text is neither
	 * appended nor shown in the hint.
	 */
	public boolean suggestionApplied = false;
	/**
	 * Mirrors whether the Twitter composer is the one shown; isShareBlocked reads it.
	 */
	public boolean twitterSelected = false;
	/**
	 * These three flags are reset and recomputed from the rows on every configureShareTargets
	 * call.
	 */
	public boolean hasTwitter = false;
	public boolean hasFacebook = false;
	public boolean hasOther = false;
	/**
	 * Both stay null until showTooltips builds them; hideTooltipsTask checks for null before using
	 * them.
	 */
	private a.b.a.a.d switchTooltip;
	private a.b.a.a.d addTooltip;

	/**
	 * Reads the reaction type, reason and activity id from the arguments and loads the post. It
	 * restores or defaults the selection, then either shows the rows or sends the user to add a
	 * channel when none are usable.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = ShareFragmentBinding.inflate(inflater, container, false);
		binding.setFragment(this);
		Bundle fragmentArgs = getOwnArguments();
		reactionType = getEnumArgument(DsApiEnums.ProviderReactionTypeEnum.class, fragmentArgs, "com.garlevio.android.voicestorm.ReactionType");
		reason = getEnumArgument(DsApiEnums.UserActivityReasonEnum.class, fragmentArgs, "com.garlevio.android.voicestorm.Reason");
		activityId = fragmentArgs.getLong("com.garlevio.android.voicestorm.ActivityId", 0);
		shareButton = binding.shareButton;
		shareButton.setText(R.string.post_share);
		shareButton.setOnClickListener(this);
		// Posted to the button's queue so the text fit runs after the view is attached, not during
		// inflation.
		shareButton.post(new Runnable() {
			public void run() {
				fitShareButtonText();
			}
		});
		// get post from data store
		post = DataStore.getPost(fragmentArgs.getString("com.garlevio.android.voicestorm.PostId"));
		// Only the first Twitter rule sets the counter limit; a post with no Twitter rule keeps
		// the counter's own default.
		if (post != null) {
			for (DsApiPostShareCommentRules rule : post.shareCommentRules) {
				if (ChannelUtils.isTwitter(rule.provider)) {
					binding.twitterCharCounter.setTwitterCharLimit(rule.shareMaxCharacterLimit);
					break;
				}
			}
		}
		binding.setReactionType(reactionType);

		// The loop has no break, so if several provider reactions share reactionType, the last
		// one's label and limit win.
		final List<DsApiProviderReaction> providerReactions = CommentPermissions.getProviderReactions(getContext(), post);
		for (DsApiProviderReaction providerReaction : providerReactions) {
			DsApiEnums.ProviderReactionTypeEnum prrt = providerReaction.getReactionType();
			if (reactionType == prrt) {
				reactionText = providerReaction.displayText;
				reactionCharLimit = providerReaction.maxCharacterLimit;
			}
		}

		// Saved state takes priority over the defaults, so a recreated fragment keeps the user's
		// choices.
		if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_SELECTED_CHANNEL_IDS")) {
			selectedChannelIds = savedInstanceState.getLongArray("BUNDLE_SELECTED_CHANNEL_IDS");
		} else {
			selectedChannelIds = ChannelTaskFragment.getDefaultChannelIds(post, reactionType != null);
		}

		loadUserChannels();
		// No channels at all, or in reaction mode no channel whose provider matches the post's
		// reaction provider, sends the user to add a channel instead of building rows.
		if (userChannels == null || userChannels.isEmpty() || !allChannelsMatchProvider()) {
			Bundle arguments = BundleBuilder.create(new String[0]).putStringList("BUNDLE_CHANNEL_TYPES", buildChannelTypes()).build();
			// The request code tells onActivityResult what to do: 2 merges added and removed ids,
			// and 3 (only one possible channel type) finishes unless onAddChannel reported an id.
			int channelType = 2;
			if (channelTypes.size() == 1) {
				channelType = 3;
				// Registered so that onAddChannel can be delivered; onAddChannel unregisters it.
				VoiceStormApp.getInstance().getCallbackRegistry().register(this);
			}
			Intent intent = ActivityNavigator.createIntent(getContext(), ActivityNavigator.Destination.AddChannel, arguments, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, channelType);
		} else {
			refreshChannelViews();
		}

		return binding.getRoot();
	}

	/**
	 * Shrinks the label one pixel at a time until the post_share text fits the button's minimum
	 * width, less the drawable padding and, when there is a left drawable, its intrinsic and
	 * minimum widths. Example: min width 300, padding 20 and a drawable of 48 plus 48 leave 184
	 * px, so a label 200 px wide at size 40 is measured again at 39, 38, and so on until it is no
	 * wider than 184.
	 */
	private void fitShareButtonText() {
		Paint paint = new Paint();
		Rect bounds = new Rect();
		paint.setTypeface(shareButton.getTypeface());
		float fontSize = shareButton.getTextSize();
		paint.setTextSize(fontSize);
		String text = getString(R.string.post_share);
		paint.getTextBounds(text, 0, text.length(), bounds);
		Drawable leftDrawable = shareButton.getCompoundDrawables()[0];
		float width = leftDrawable != null ?
				shareButton.getMinWidth() - shareButton.getCompoundDrawablePadding() - leftDrawable.getIntrinsicWidth() - leftDrawable.getMinimumWidth() :
				shareButton.getMinWidth() - shareButton.getCompoundDrawablePadding();
		while (bounds.width() > width) {
			fontSize--;
			paint.setTextSize(fontSize);
			paint.getTextBounds(text, 0, text.length(), bounds);
		}
		// getTextSize is in pixels, so the size must be set back in PX; the default SP unit would
		// scale it a second time.
		shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}

	/**
	 * Reloads the channels and replaces the whole selection with only the last added channel id,
	 * dropping earlier choices, then checks the tooltips again.
	 */
	@Override
	protected void refreshChannelList() {
		loadUserChannels();
		updateSelectedChannels(new long[] {addedChannelId});
		showTooltips();
	}

	/**
	 * A null result from findChannelsForPost leaves the map empty, which callers treat as having
	 * no channels.
	 */
	private void loadUserChannels() {
		userChannels = new HashMap<>();
		List<DsApiUserChannel> channels = ChannelTaskFragment.findChannelsForPost(post, reactionType != null);
		if (channels != null) {
			for (DsApiUserChannel channel : channels) {
				userChannels.put(channel.userChannelId, channel);
			}
		}
	}

	private void refreshChannelViews() {
		updateSelectedChannelViews();
		showTooltips();
	}

	/**
	 * If no row comes out (nothing selected, or every id unknown) or, in reaction mode, no row
	 * fits the reaction provider, the channel picker opens with request code 1.
	 */
	private void updateSelectedChannelViews() {
		updateSelectedChannels(selectedChannelIds);
		if (channelRows == null || channelRows.isEmpty() || !allRowsMatchProvider()) {
			openChannelPicker();
		}
	}

	/**
	 * Rebuilds the row list for the user channels represented by the given {@code selectedChannelIds}, followed by
	 * the add channel view, and then sets up the reaction or share input.
	 *
	 * @param selectedChannelIds ids of the selected user channels
	 */
	private void updateSelectedChannels(long[] selectedChannelIds) {
		// Rows and the add view are appended on every call, so the old ones must be removed first
		// or they would be duplicated.
		binding.selectedChannelsLayout.removeAllViews();
		channelRows = new ArrayList<>();
		if (selectedChannelIds != null && selectedChannelIds.length > 0) {
			for (long channelId : selectedChannelIds) {
				// Unknown ids are skipped with only a debug log, so channelRows can be shorter
				// than the id array.
				final DsApiUserChannel channel = userChannels.get(channelId);
				if (channel != null) {
					ShareChannelRow channelRow = new ShareChannelRow(this, binding.selectedChannelsLayout, channel);
					channelRows.add(channelRow);
					binding.selectedChannelsLayout.addView(channelRow.rootView);
				} else {
					Log.d("ShareViewFragment", "updateSelectedChannels: no channel");
				}
			}
		}
		AddChannelHorizontalBinding addView = AddChannelHorizontalBinding.inflate(LayoutInflater.from(getContext()), binding.selectedChannelsLayout, false);
		addView.setChannel(this);
		binding.selectedChannelsLayout.addView(addView.getRoot());
		// The array is stored as given, including null or unknown ids; onSaveInstanceState and the
		// picker receive that same array.
		this.selectedChannelIds = selectedChannelIds;
		// Reaction mode uses the single reaction box; share mode rebuilds the three composers and
		// their suggestions.
		if (reactionType != null) {
			configureReactionInput();
			applyShareTextToRows();
		} else {
			configureShareTargets();
			setupShareTargets();
		}
		// Checked after the composers are set up, because the result depends on twitterSelected
		// and the Twitter text they set.
		if (isShareBlocked()) {
			shareButton.setEnabled(false);
		} else {
			shareButton.setEnabled(true);
		}
	}

	/**
	 * Passes every row the provider the reaction goes to, derived from the post's provider, then
	 * shows the icon of a row that needs authorization.
	 */
	private void applyShareTextToRows() {
		final String provider = CommentPermissions.getReactionProvider(post.provider);
		if (channelRows != null) {
			for (ShareChannelRow channelRow : channelRows) {
				channelRow.applyReactionProvider(provider);
			}
		}
		updateAuthRequiredState();
	}

	/**
	 * In share mode this is always true. In reaction mode it is true as soon as one channel's
	 * provider equals the reaction provider, ignoring case; one match among five channels is
	 * enough.
	 */
	private boolean allChannelsMatchProvider() {
		if (reactionType != null) {
			for (DsApiUserChannel channel : userChannels.values()) {
				if (channel.provider.equalsIgnoreCase(CommentPermissions.getReactionProvider(post.provider))) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Same test over the rows; callers check channelRows for null and emptiness first, since the
	 * loop reads it directly.
	 */
	private boolean allRowsMatchProvider() {
		if (reactionType != null) {
			for (ShareChannelRow channelRow : channelRows) {
				if (channelRow.channel.provider.equalsIgnoreCase(CommentPermissions.getReactionProvider(post.provider))) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Only exactly one row needing authorization counts; with two rows where one needs
	 * authorization, sharing is not blocked by this.
	 */
	private boolean isSingleRowAuthRequired() {
		return channelRows.size() == 1 && channelRows.get(0).channel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired;
	}

	/**
	 * Sets up the reaction box for the reaction type: it prefills, locks or enables the text and
	 * turns the share button into the reaction button. It attaches the Twitter counter where it
	 * applies, then updates the rows.
	 */
	private void configureReactionInput() {
		// A Twitter comment starts as "@name " with the cursor at the end, so the user types
		// straight after the mention.
		if (reactionType == DsApiEnums.ProviderReactionTypeEnum.Comment && ChannelUtils.isTwitter(post.provider)
				&& post.author != null && !TextUtils.isEmpty(post.author.providerUserName)) {
			binding.reactionEditText.setText(String.format("@%s ", post.author.providerUserName));
			binding.reactionEditText.setSelection(binding.reactionEditText.length());
		}
		// A Like shows the post title read-only, replacing any mention prefill; every other type
		// gets an editable box and a visible keyboard.
		if (reactionType == DsApiEnums.ProviderReactionTypeEnum.Like) {
			binding.reactionEditText.setText(post != null ? post.title : null);
			binding.reactionEditText.setEnabled(false);
			binding.reactionEditText.setHint(null);
			binding.reactionEditText.setCursorVisible(false);
			binding.reactionEditText.setFocusable(false);
		} else {
			binding.reactionEditText.setHint(getString(R.string.help_text_reaction));
			binding.reactionEditText.setCursorVisible(true);
			binding.reactionEditText.setFocusable(true);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		// The button shows the reaction label instead of the share label, and its drawables are
		// cleared.
		shareButton.setText(reactionText);
		shareButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
		binding.setIsTwitter(ChannelUtils.isTwitter(post.provider));
		// A Share on a Twitter post keeps the button's current state. Otherwise it is enabled when
		// there is no limit (0) or the text is not empty; for example, a Comment with limit 280
		// and empty text starts disabled.
		if (reactionType != DsApiEnums.ProviderReactionTypeEnum.Share || !ChannelUtils.isTwitter(post.provider)) {
			shareButton.setEnabled(reactionCharLimit == 0 || binding.reactionEditText.getText().length() != 0);
		}
		// The counter follows the reaction box on Twitter posts for every type except Like.
		if (ChannelUtils.isTwitter(post.provider) && (reactionType == null || reactionType != DsApiEnums.ProviderReactionTypeEnum.Like)) {
			binding.twitterCharCounter.attachEditText(binding.reactionEditText);
			binding.twitterCharCounter.setVisibility(View.VISIBLE);
		} else {
			binding.twitterCharCounter.setVisibility(View.GONE);
		}
		applyShareTextToRows();
	}

	/**
	 * Shows one badge per kind of selected row (Twitter, Facebook, other providers) and counts
	 * them. It picks the active composer with Twitter first, then Facebook, then other, and draws
	 * the other badge as a single or stacked icon.
	 */
	private void configureShareTargets() {
		// Everything starts hidden; the Facebook branch below also uses its layout's GONE state to
		// show that badge only once.
		binding.twitterIconLayout.setVisibility(View.GONE);
		binding.facebookIconLayout.setVisibility(View.GONE);
		binding.otherIconLayout.setVisibility(View.GONE);

		// Holds the distinct providers that are neither Twitter nor Facebook, in row order; it
		// feeds the stacked icon.
		List<String> coveredChannels = new ArrayList<>();
		selectedTargetCount = 0;
		hasTwitter = false;
		hasFacebook = false;
		hasOther = false;
		// 0 means no row was seen. A Twitter row always takes the active icon, Facebook replaces
		// anything but Twitter, and other fills only an empty slot, so the order Twitter,
		// Facebook, other holds whatever the row order.
		int activeIcon = 0;
		for (ShareChannelRow channelRow : channelRows) {
			if (ChannelUtils.isTwitter(channelRow.channel.provider)) {
				binding.twitterIconButton.setImageResource(ChannelUtils.getProviderIcon(getContext(), channelRow.channel.provider, true));
				binding.twitterIconLayout.setVisibility(View.VISIBLE);
				selectedTargetCount++;
				hasTwitter = true;
				activeIcon = R.id.twitter_icon_button;
			} else if (ChannelUtils.isFacebook(channelRow.channel.provider)) {
				// show the Facebook icon only once
				if (binding.facebookIconLayout.getVisibility() == View.GONE) {
					if (activeIcon != R.id.twitter_icon_button) {
						activeIcon = R.id.facebook_icon_button;
					}
					binding.facebookIconButton.setImageResource(ChannelUtils.getProviderIcon(getContext(), channelRow.channel.provider, true));
					binding.facebookIconLayout.setVisibility(View.VISIBLE);
					selectedTargetCount++;
					hasFacebook = true;
				}
			} else {
				if (!coveredChannels.contains(channelRow.channel.provider)) {
					coveredChannels.add(channelRow.channel.provider);
				}
				if (activeIcon == 0) {
					activeIcon = R.id.other_icon_button;
				}
				// The other badge is counted only once, however many other-provider rows or
				// providers exist.
				if (!hasOther) {
					selectedTargetCount++;
				}
				hasOther = true;
			}
		}

		// Padding uses the full count, so with two or more badges the other badge gets a divider.
		updateChannelIconPadding(selectedTargetCount, activeIcon);

		if (!coveredChannels.isEmpty()) {
			// Two or more other providers get the stacked drawable, which also sets the +N count;
			// a single provider shows its plain icon and hides the count.
			if (coveredChannels.size() > 1) {
				binding.otherIconButton.setImageDrawable(buildStackedIcons(coveredChannels));
			} else {
				binding.otherIconButton.setImageResource(ChannelUtils.getProviderIcon(getContext(), coveredChannels.get(0), true));
				binding.otherIconCount.setVisibility(View.GONE);
			}
			binding.otherIconLayout.setVisibility(View.VISIBLE);
		} else {
			binding.otherIconLayout.setVisibility(View.GONE);
			binding.otherIconCount.setVisibility(View.GONE);
		}

		// With no rows activeIcon is 0, which hides all three composers.
		updateChannelIconSelection(activeIcon);
	}

	/**
	 * With more than one badge the other badge gets the left divider and 24 dp padding on both
	 * sides; otherwise it has no background and 8 dp on the left. The Facebook badge gets the
	 * divider whenever Twitter is the active icon.
	 */
	private void updateChannelIconPadding(int visibleTargets, int activeIcon) {
		if (visibleTargets > 1) {
			binding.otherIconLayout.setBackgroundResource(R.drawable.bg_left_vertical_divider);
			binding.otherIconLayout.setPadding(ObjectUtils.dpToPx(getContext(), 24.0F), 0, ObjectUtils.dpToPx(getContext(), 24.0F), 0);
		} else {
			binding.otherIconLayout.setBackground(null);
			binding.otherIconLayout.setPadding(ObjectUtils.dpToPx(getContext(), 8.0F), 0, ObjectUtils.dpToPx(getContext(), 24.0F), 0);
		}
		if (activeIcon == R.id.twitter_icon_button) {
			binding.facebookIconLayout.setBackgroundResource(R.drawable.bg_left_vertical_divider);
			binding.facebookIconLayout.setPadding(ObjectUtils.dpToPx(getContext(), 24.0F), 0, ObjectUtils.dpToPx(getContext(), 24.0F), 0);
		} else {
			binding.facebookIconLayout.setBackground(null);
			binding.facebookIconLayout.setPadding(ObjectUtils.dpToPx(getContext(), 8.0F), 0, ObjectUtils.dpToPx(getContext(), 24.0F), 0);
		}
	}

	/**
	 * Layers the icons of the first two providers: the second sits at layer 0 and the first on top
	 * at layer 1, inset 20 px from the right. Providers beyond two are shown as a count, so four
	 * providers show "+2". Callers pass at least two entries.
	 */
	private LayerDrawable buildStackedIcons(List<String> coveredChannels) {
		Drawable[] drawables = new Drawable[2];
		for (int i = 1, j = 0; i >= 0; i--, j++) {
			drawables[j] = ContextCompat.getDrawable(getContext(), ChannelUtils.getProviderIcon(getContext(), coveredChannels.get(i), true));
		}
		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		for (int i = drawables.length - 1; i > 0; i--) {
			layerDrawable.setLayerInset(i, 0, 0, i * 20, 0);
		}
		if (coveredChannels.size() - drawables.length > 0) {
			binding.otherIconCount.setVisibility(View.VISIBLE);
			binding.otherIconCount.setText("+" + (coveredChannels.size() - drawables.length));
		} else {
			binding.otherIconCount.setVisibility(View.GONE);
		}
		return layerDrawable;
	}

	/**
	 * If any row needs authorization, the first such row's icon replaces the badges: the Twitter
	 * and Facebook badges are hidden and the other badge shows that icon with no count.
	 */
	private void updateAuthRequiredState() {
		for (ShareChannelRow channelRow : channelRows) {
			if (channelRow.isAuthRequired()) {
				binding.twitterIconLayout.setVisibility(View.GONE);
				binding.facebookIconLayout.setVisibility(View.GONE);
				binding.otherIconLayout.setVisibility(View.VISIBLE);
				binding.otherIconButton.setImageResource(ChannelUtils.getProviderIcon(getContext(), channelRow.channel.provider, true));
				binding.otherIconCount.setVisibility(View.GONE);
				break;
			}
		}
		// Runs even when no row needs authorization, resetting both badges to the single-badge
		// padding without a divider.
		updateChannelIconPadding(0, R.id.other_icon_button);
	}

	/**
	 * Builds the three targets, gives each its suggestions according to the community flags and
	 * the kinds of rows present, and attaches text watchers. The watchers keep each switch button
	 * enabled only when cycling would change the text.
	 */
	private void setupShareTargets() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// New targets replace the old ones on every call; the lists and indices of earlier targets
		// are discarded.
		shareTargets = new ArrayList<>();
		twitterTarget = new ShareTarget(binding, "TWITTER");
		shareTargets.add(twitterTarget);
		facebookTarget = new ShareTarget(binding, "FACEBOOK");
		shareTargets.add(facebookTarget);
		otherTarget = new ShareTarget(binding, "OTHER");
		shareTargets.add(otherTarget);

		// With neither flag, no composer gets suggestions. With only the general flag, Facebook is
		// cleared. With the Facebook flag, Facebook gets the list when a Facebook row exists.
		// Twitter never gets a list, only a hint.
		if ((isSuggestedTextEnabled() || isSuggestedTextEnabledForFacebook())) {
			if (isSuggestedTextEnabled() && !isSuggestedTextEnabledForFacebook()) {
				if (hasTwitter) {
					// Passing null and null hides this target's switch button and leaves its text
					// as it is.
					twitterTarget.setSuggestions(null, null);
					binding.twitterEditText.setHint(buildSuggestedHint());
				}
				if (hasOther) {
					otherTarget.setSuggestions(post.suggestedShareTextList, post.suggestedShareText);
				}
				facebookTarget.setSuggestions(null, null);
			} else {
				if (hasTwitter) {
					twitterTarget.setSuggestions(null, null);
					binding.twitterEditText.setHint(buildSuggestedHint());
				}
				if (hasOther) {
					otherTarget.setSuggestions(post.suggestedShareTextList, post.suggestedShareText);
				}
				if (hasFacebook) {
					facebookTarget.setSuggestions(post.suggestedShareTextList, post.suggestedShareText);
				}
			}
		} else {
			for (ShareTarget shareTarget : shareTargets) {
				shareTarget.setSuggestions(null, null);
			}
		}

		// Watches the Twitter box until the first non-empty text, then removes itself.
		binding.twitterEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					final TextWatcher watcher = this;
					// Posted so the text is not replaced from inside onTextChanged. The watcher is
					// removed first so setText below does not trigger it again. Example: typing
					// "G" gives "G " plus the short text, with the cursor after "G".
					binding.twitterEditText.post(new Runnable() {
						@Override
						public void run() {
							binding.twitterEditText.removeTextChangedListener(watcher);
							// append the short suggested text when the user first types in the Twitter text box
							if (!TextUtils.isEmpty(post.shortSuggestedShareText) && !suggestionApplied) {
								binding.twitterEditText.setText(s + " " + post.shortSuggestedShareText);
								binding.twitterEditText.setSelection(s.length());
							}
							// Set even when there is no short text, so the hint drops its second
							// line and the empty-text block in isShareBlocked no longer applies.
							suggestionApplied = true;
							binding.twitterEditText.setHint(buildSuggestedHint());
							binding.shareButton.setEnabled(!isShareBlocked());
						}
					});
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		binding.twitterCharCounter.attachEditText(binding.twitterEditText);
		// Twitter has no suggestion list to cycle, so its switch button starts disabled.
		twitterTarget.setTargetEnabled(false);

		binding.facebookEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With a single suggestion that equals the current text, cycling would change
				// nothing, so the switch is disabled; once the user edits the text it becomes
				// enabled again.
				if (post.suggestedShareText != null && post.suggestedShareTextList != null && !post.suggestedShareTextList.isEmpty()) {
					boolean targetEnabled = true;
					if (post.suggestedShareTextList.size() <= 1 && post.suggestedShareText.equals(binding.facebookEditText.getText().toString())) {
						targetEnabled = false;
					}
					facebookTarget.setTargetEnabled(targetEnabled);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Background-color spans are stripped after every edit, so highlighted text pasted
				// into the box loses its highlight.
				ObjectUtils.removeSpans(s, BackgroundColorSpan.class);
			}
		});
		// The list's size is read directly; the switch starts enabled only when the post lists
		// more than one suggestion.
		facebookTarget.setTargetEnabled(post.suggestedShareTextList.size() > 1);

		binding.otherEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (post.suggestedShareText != null && post.suggestedShareTextList != null && !post.suggestedShareTextList.isEmpty()) {
					boolean targetEnabled = true;
					if (post.suggestedShareTextList.size() <= 1 && post.suggestedShareText.equals(binding.otherEditText.getText().toString())) {
						targetEnabled = false;
					}
					otherTarget.setTargetEnabled(targetEnabled);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				ObjectUtils.removeSpans(s, BackgroundColorSpan.class);
			}
		});
		otherTarget.setTargetEnabled(post.suggestedShareTextList.size() > 1);
	}

	/**
	 * For 1 it returns the first visible switch button, checking Twitter, Facebook, then other.
	 * For 2 it returns an icon: with up to two badges the Facebook icon when Twitter and Facebook
	 * are both present, otherwise the other icon; with more badges the Facebook icon. Any other
	 * value gives null.
	 */
	private View findTooltipAnchor(int whichTooltip) {
		View anchor = null;
		switch (whichTooltip) {
			case 1:
				if (binding.twitterSwitchButton.getVisibility() == View.VISIBLE) {
					anchor = binding.twitterSwitchButton;
				} else if (binding.facebookSwitchButton.getVisibility() == View.VISIBLE) {
					anchor = binding.facebookSwitchButton;
				} else if (binding.otherSwitchButton.getVisibility() == View.VISIBLE) {
					anchor = binding.otherSwitchButton;
				}
				break;
			case 2:
				if (selectedTargetCount <= 2) {
					if (hasTwitter) {
						anchor = hasFacebook ? binding.facebookIconButton : binding.otherIconButton;
					} else {
						anchor = binding.otherIconButton;
					}
				} else {
					anchor = binding.facebookIconButton;
				}
				break;
		}
		return anchor;
	}

	/**
	 * Builds and shows at most two first-time tooltips: one on a switch button and, with more than
	 * one badge, one on a badge. Each call queues hideTooltipsTask three seconds later.
	 */
	private void showTooltips() {
		if  (hasVisibleChannelIcon() && isShareTargetEnabled()) {
			// isFirstTime is keyed by each tooltip's id string, so the two tooltips are tracked
			// separately.
			if (PreferenceStore.isFirstTime(getContext(), getContext().getString(R.string.tooltip_id_first_switch))) {
				switchTooltip = new a.b.a.a.d.a_2(getContext()).a(findTooltipAnchor(1))
						.a(R.layout.tooltip_layout, R.id.tooltip_text).a(R.string.tool_tip_switch_text)
						.b(Gravity.BOTTOM).c(true).b(true).a(true).d(false).a();
				// Posted, even with no delay, so it runs after the current work on the main thread
				// rather than during setup.
				binding.contentLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!switchTooltip.c()) {
							switchTooltip.a();
						}
					}
				}, 0);
			}
		}
		binding.shareButton.postDelayed(hideTooltipsTask, 3000);
		// Only a count above one can show this tooltip; its 750 ms delay puts it after the switch
		// tooltip posted with no delay.
		if (selectedTargetCount > 1) {
			if (PreferenceStore.isFirstTime(getContext(), getContext().getString(R.string.tooltip_id_first_add))) {
				addTooltip = new a.b.a.a.d.a_2(getContext()).a(findTooltipAnchor(2))
						.a(R.layout.tooltip_layout, R.id.tooltip_text).a(R.string.tool_tip_add_sharing_text)
						.b(Gravity.TOP).c(true).d(false).b(true).a(true).a();
				binding.contentLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!addTooltip.c()) {
							addTooltip.a();
						}
					}
				}, 750);
			}
		}
		binding.shareButton.postDelayed(hideTooltipsTask, 3000);
	}

	/**
	 * Despite the name, this checks the three switch buttons, not the badges.
	 */
	private boolean hasVisibleChannelIcon() {
		return binding.twitterSwitchButton.getVisibility() == View.VISIBLE ||
			binding.facebookSwitchButton.getVisibility() == View.VISIBLE ||
			binding.otherSwitchButton.getVisibility() == View.VISIBLE;
	}

	/**
	 * When the Facebook composer is shown, it needs the Facebook suggestion flag and an enabled
	 * Facebook switch; otherwise it needs the Twitter or the other switch to be enabled.
	 */
	private boolean isShareTargetEnabled() {
		boolean enabled = true;
		if (binding.facebookShareLayout.getVisibility() == View.VISIBLE) {
			if (!isSuggestedTextEnabledForFacebook() || !binding.facebookSwitchButton.isEnabled()) {
				enabled = false;
			}
		} else {
			enabled = binding.twitterSwitchButton.isEnabled() || binding.otherSwitchButton.isEnabled();
		}
		return enabled;
	}

	/**
	 * Queued for three seconds after each showTooltips call; the null checks cover fields that
	 * were never built.
	 */
	Runnable hideTooltipsTask = new Runnable() {
		@Override
		public void run() {
			if (switchTooltip != null) {
				switchTooltip.b();
			}
			if (addTooltip != null) {
				addTooltip.b();
			}
		}
	};

	/**
	 * Share mode asks when to share before submitting; reaction mode submits at once.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.share_button) {
			getHostActivity().hideKeyboard(null);

			if (reactionType == null) {
				showScheduleOptions();
			} else {
				submitReaction();
			}
		}
	}

	/**
	 * The clicked view's id picks the composer; any id other than the three icon buttons hides all
	 * composers.
	 */
	@CallbackKeep
	public void onChannelIconClick(View view) {
		updateChannelIconSelection(view.getId());
	}

	/**
	 * Shows only the composer for the active icon, with the Twitter counter following the Twitter
	 * composer. Inactive badges are drawn tinted. This only ever disables the share button;
	 * re-enabling happens elsewhere.
	 */
	private void updateChannelIconSelection(int activeIcon) {
		boolean twitterIconSelected = activeIcon == R.id.twitter_icon_button;
		boolean facebookIconSelected = activeIcon == R.id.facebook_icon_button;
		boolean stackedIconSelected = activeIcon == R.id.other_icon_button;
		binding.twitterShareLayout.setVisibility(twitterIconSelected ? View.VISIBLE : View.GONE);
		binding.twitterCharCounter.setVisibility(twitterIconSelected ? View.VISIBLE : View.GONE); //charactercounttwitter
		binding.facebookShareLayout.setVisibility(facebookIconSelected ? View.VISIBLE : View.GONE);
		binding.otherShareLayout.setVisibility(stackedIconSelected ? View.VISIBLE : View.GONE);

		setChannelIcon(twitterIconSelected, binding.twitterIconButton, R.drawable.channel_twitter);
		setChannelIcon(facebookIconSelected, binding.facebookIconButton, R.drawable.channel_facebook);
		setStackedIcon(stackedIconSelected, binding.otherIconButton);
		binding.setIsTwitter(twitterIconSelected);
		twitterSelected = twitterIconSelected;
		if (isShareBlocked()) {
			shareButton.setEnabled(false);
		}
	}

	/**
	 * Example: with the Twitter composer shown, no suggestion applied yet and an empty Twitter
	 * box, sharing stays blocked until the user types.
	 */
	private boolean isShareBlocked() {
		return isSingleRowAuthRequired() ||
				(twitterSelected && !suggestionApplied && TextUtils.isEmpty(binding.twitterEditText.getText()));
	}

	/**
	 * Adds the short suggested text on a new line until it has been applied to the Twitter box.
	 */
	private String buildSuggestedHint() {
		return getString(R.string.hint_suggested_share_text_twitter) +
				(!TextUtils.isEmpty(post.shortSuggestedShareText) && !suggestionApplied ? System.lineSeparator() + post.shortSuggestedShareText : "");
	}

	/**
	 * The item ids 1, 2 and 3 are passed to onBottomSheetBuild, which the callback finds by name,
	 * so that string must match the method.
	 */
	private void showScheduleOptions() {
		OptionsBottomSheet.Builder bottomSheet = OptionsBottomSheet.builder();
		bottomSheet.setTitle(R.string.share_post_dialog_title);
		bottomSheet.addItem(R.string.schedule_share_now, 1);
		bottomSheet.addItem(R.string.schedule_share_auto, 2);
		bottomSheet.addItem(R.string.schedule_share_custom, 3);
		bottomSheet.setCallback(createCallback("onBottomSheetBuild"));
		bottomSheet.show(getFragmentManager());
	}

	/**
	 * 1 shares now and 2 schedules automatically. 3 opens a date picker with request code 2563;
	 * this fragment is its target and listener, so the chosen date returns through
	 * onDialogButtonPressed.
	 */
	@CallbackKeep
	private void onBottomSheetBuild(int position) {
		switch (position) {
			case 1:
				submitShare(DsApiEnums.ScheduleTypeEnum.Now, null);
				break;
			case 2:
				submitShare(DsApiEnums.ScheduleTypeEnum.Auto, null);
				break;
			case 3: {
				Bundle b = new Bundle();
				DatePickerDialogFragment dialog = new DatePickerDialogFragment();
				b.putInt(SharePostTaskFragment.REQUEST_CODE_KEY, 2563);
				dialog.setArguments(b);
				dialog.setTarget(this, this);
				dialog.show(getFragmentManager(), DatePickerDialogFragment.TAG);
			}
			break;
		}
	}

	/**
	 * Type 0 takes every selected row. With none selected nothing happens and no message is shown.
	 */
	private void submitReaction() {
		Set<Long> userChannelIds = ChannelTaskFragment.toChannelIdSet(collectChannelsForType(0));
		if (!userChannelIds.isEmpty()) {
			// Only Comment and Share send trimmed text; Like sends null.
			String message = reactionType == DsApiEnums.ProviderReactionTypeEnum.Comment ||
					reactionType == DsApiEnums.ProviderReactionTypeEnum.Share ?
					binding.reactionEditText.getText().toString().trim() : null;
			long contactId = DsApiHelper.getInstance(getActivity()).getSession().getUserId();
			showProgress();
			SharePostTaskFragment taskFragment = SharePostTaskFragment.findOrCreate(getFragmentManager());
			taskFragment.postReaction(post.postId, reactionType, contactId, new ArrayList(userChannelIds), message,
					reason, activityId != null ? Long.toString(activityId) : null,
					FragmentCallback.create("onReactionComplete").attachFragment(this));
			// Logged when the request starts, before its outcome is known.
			AnalyticsEvent.DidSharePost.log(reactionText);
		}
	}

	@CallbackKeep
	public void onReactionComplete(DsApiEnums.ProviderReactionTypeEnum prte, DsApiResponse<DsApiSuccess> response) {
		hideProgress();
		// On success the activity returns RESULT_OK with the success message and finishes; on
		// failure the formatted default message goes to handleApiError.
		if (ApiResponses.isSuccessful(response)) {
			String fmt = getString(R.string.share_reaction_success, reactionText, CommentPermissions.getProviderName(post));
			Intent results = new Intent();
			results.putExtra("BUNDLE_SHARE_SUCCESS_MESSAGE", fmt);
			getActivity().setResult(Activity.RESULT_OK, results);
			DataStore.setSharesChanged(true);
			getActivity().finish();
		} else {
			String fmt = getString(R.string.share_reaction_error_default, reactionText, CommentPermissions.getProviderName(post));
			handleApiError(true, fmt, null, response.error);
		}
	}

	/**
	 * Cycles only targets whose composer layout is visible, and updateChannelIconSelection shows
	 * at most one.
	 */
	public void cycleAllSuggestions() {
		for (ShareTarget target : shareTargets) {
			if (target.isChannelVisible()) {
				target.cycleSuggestion();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreateView restore this selection instead of the defaults.
		outState.putLongArray("BUNDLE_SELECTED_CHANNEL_IDS", selectedChannelIds);
		if (reactionType != null) {
			outState.putString("com.garlevio.android.voicestorm.ReactionType", reactionText);
		}
	}

	@Override
	public void onDialogButtonPressed(Bundle args) {
		// Only request 2563 with the positive button schedules anything, as a Manual share with
		// that single date; other buttons are ignored.
		int requestCode = args.getInt(SharePostTaskFragment.REQUEST_CODE_KEY);
		switch (requestCode) {
			case 2563:
				int which = args.getInt(MessageDialog.BUTTON_WHICH_KEY);
				switch (which) {
					case Dialog.BUTTON_POSITIVE:
						Date date = DatePickerDialogFragment.getDate(args);
						submitShare(DsApiEnums.ScheduleTypeEnum.Manual, Arrays.asList(date));
						break;
				}
				break;
		}
	}

	/**
	 * Adds each channel type from AddChannelActivity.CHANNEL_TYPES that fits the post, skipping
	 * duplicates, and returns the field itself, not a copy, so repeated calls do not grow it.
	 */
	private List<String> buildChannelTypes() {
		for (String candidate : AddChannelActivity.CHANNEL_TYPES) {
			if (ChannelTaskFragment.isProviderForPost(candidate, post, reactionType != null) &&
					!channelTypes.contains(candidate)) {
				channelTypes.add(candidate);
			}
		}
		return channelTypes;
	}

	public boolean isPostShare() {
		return reactionType == null;
	}

	@CallbackKeep
	public void onClickChannelList() {
		openChannelPicker();
	}

	/**
	 * Passes the current selection, post id, reaction type and channel types; under request code
	 * 1, onActivityResult replaces the selection with the ids the picker returns.
	 */
	private void openChannelPicker() {
		Bundle arguments = BundleBuilder.create(new String[0]).putLongArray("BUNDLE_SELECTED_CHANNEL_IDS", selectedChannelIds)
				.putString("com.garlevio.android.voicestorm.PostId", post.postId)
				.putEnum("com.garlevio.android.voicestorm.ReactionType", reactionType)
				.putStringList("BUNDLE_CHANNEL_TYPES", buildChannelTypes()).build();
		Intent intent = ActivityNavigator.createIntent(getContext(), ActivityNavigator.Destination.Channels, arguments, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	/**
	 * Recording the id keeps a request code 3 result from finishing the activity; the fragment
	 * then stops receiving registry callbacks.
	 */
	@CallbackKeep
	protected void onAddChannel(boolean success, String channelType, long channelId) {
		showAddChannelResult(success, channelType, channelId);
		addedChannelId = channelId;
		VoiceStormApp.getInstance().getCallbackRegistry().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// OK replaces the selection with the picker's ids. On cancel the rows stay, and the
			// button is disabled only if nothing was selected.
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					loadUserChannels();
					updateSelectedChannels(data.getLongArrayExtra("BUNDLE_SELECTED_CHANNEL_IDS"));
					showTooltips();
				} else {
					if (selectedChannelIds == null || selectedChannelIds.length == 0) {
						shareButton.setEnabled(false);
					}
				}
				break;
			// If there is still no usable channel, the activity finishes. Otherwise the selection
			// is updated as selection plus added minus removed: selection 5 and 7, added 9 and
			// removed 5 give 7 and 9.
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					loadUserChannels();
					if (userChannels == null || userChannels.isEmpty() || !allChannelsMatchProvider()) {
						getActivity().finish();
					} else {
						long[] addedChannels = data.getExtras().getLongArray("BUNDLE_CHANNELS_ADDED");
						long[] removedChannels = data.getExtras().getLongArray("BUNDLE_CHANNELS_REMOVED");
						List<Long> selected = toLongList(selectedChannelIds);
						if (addedChannels != null && addedChannels.length != 0) {
							selected.addAll(toLongList(addedChannels));
						}
						if (removedChannels != null && removedChannels.length != 0) {
							selected.removeAll(toLongList(removedChannels));
						}
						updateSelectedChannels(toPrimitiveLongArray(selected));
					}
				} else {
					if (selectedChannelIds == null || selectedChannelIds.length == 0) {
						shareButton.setEnabled(false);
					}
				}
				break;
			// Finishes regardless of resultCode unless onAddChannel recorded a channel.
			case 3:
				if (addedChannelId == 0) {
					getActivity().finish();
				}
				break;
		}
	}

	/**
	 * One task target per visible icon badge, each with the selected rows of its type and the text
	 * of its own composer. Badges whose type has no selected rows are dropped; if none remain,
	 * nothing is posted and the user is asked to select an account.
	 */
	private void submitShare(DsApiEnums.ScheduleTypeEnum scheduleType, List<Date> dates) {
		// Progress stays shown until onShareComplete, or until the empty case below hides it.
		showProgress();
		List<SharePostTaskFragment.ShareTarget> targets = new ArrayList<>( 3);
		for (ShareTarget target : shareTargets) {
			// Badge visibility, not composer visibility, decides. Example: a visible Twitter badge
			// with two Twitter rows selected makes one target holding both channels and the
			// Twitter box text.
			if (target.isBadgeVisible()) {
				List<DsApiUserChannel> targetChannels = collectChannelsForType(target.getShareType());
				if (!targetChannels.isEmpty()) {
					targets.add(new SharePostTaskFragment.ShareTarget(targetChannels, target.getCurrentText()));
				}
			}
		}
		if (targets.size() > 0) {
			getHostActivity().hideKeyboard(null);
			SharePostTaskFragment taskFragment = SharePostTaskFragment.findOrCreate(getFragmentManager());
			// The callback is found by name and carries scheduleType, so onShareComplete knows
			// which messages to use; dates is null unless the share is Manual.
			taskFragment.postShare(post.postId, scheduleType, reason, activityId != null ? Long.toString(activityId) : null,
					createCallback("onShareComplete").withArgs(scheduleType), dates, targets);
			AnalyticsEvent.DidSharePost.log();
		} else {
			hideProgress();
			MessageDialog.showErrorDialog(getActivity(), getString(R.string.error_select_atleast_one_channel), true);
		}
	}

	/**
	 * Sets the activity result from the collected responses and finishes. In every case it also
	 * invokes any Callback passed in the arguments, with the schedule type and whether all
	 * channels succeeded.
	 */
	@CallbackKeep
	public void onShareComplete(DsApiEnums.ScheduleTypeEnum scheduleType, SharePostTaskFragment.ShareResultCollector result) {
		hideProgress();
		String message = "";
		// No success at all returns the error built from the first response, with result code 2.
		if (!result.hasSuccess()) {
			finishWithError(ErrorMessages.buildMessage(getContext(),
					R.string.share_failure_error_default, result.responses[0].error));
		} else {
			// Now marks the post shared. If 2 of 3 channels succeed, the message reports 2 and 3,
			// and the error path is also taken for the failed part.
			if (scheduleType == DsApiEnums.ScheduleTypeEnum.Now) {
				DataStore.markShared(post);
				message = result.allSucceeded() ?
						getString(R.string.share_success) :
						(result.hasSuccess() ?
								getString(R.string.share_partial_success_channel, result.successCount, result.responses.length) : "");
				if (!result.allSucceeded()) {
					finishWithError(ErrorMessages.buildMessage(getContext(),
							R.string.share_failure_error_default, result.responses[0].error));
				}
			} else if (scheduleType == DsApiEnums.ScheduleTypeEnum.Auto) {
				DataStore.setScheduleChanged(true);
				message = result.allScheduled() ?
						getString(R.string.scheduled_confirmation_message) :
						(result.hasScheduled() ?
								getString(R.string.schedule_partial_success_channel, result.successCount, result.responses.length) : "");
				if (!result.allScheduled()) {
					finishWithError(ErrorMessages.buildMessage(getContext(),
							R.string.schedule_failure_error_default, result.responses[0].error));
				}
			} else {
				DataStore.setScheduleChanged(true);
				message = result.allScheduled() ?
						getString(R.string.scheduled_confirmation_message) :
						(result.hasScheduled() ?
								getString(R.string.schedule_partial_success_channel, result.successCount, result.responses.length) : "");
				if (!result.allScheduled()) {
					finishWithError(ErrorMessages.buildMessage(getContext(),
							R.string.schedule_failure_error_default, result.responses[0].error));
				}
			}
			// The points flag is raised only when the post awards share points.
			if (post != null && post.sharePoints > 0) {
				DataStore.setPointsChanged(true);
			}
			DataStore.setSharesChanged(true);
			Intent results = new Intent();
			results.putExtra("BUNDLE_SHARE_SUCCESS_MESSAGE", message);
			getActivity().setResult(Activity.RESULT_OK, results);
			getActivity().finish();
		}

		Callback shareCallback = getOwnArguments().getParcelable("com.garlevio.android.voicestorm.Callback");
		if (shareCallback != null) {
			shareCallback.invoke(getActivity(), scheduleType, result.allSucceeded());
		}
	}

	/**
	 * Result code 2 carries the error message under BUNDLE_SHARE_ERROR_MESSAGE; the activity
	 * finishes right after.
	 */
	private void finishWithError(String errorMessage) {
		Intent results = new Intent();
		results.putExtra("BUNDLE_SHARE_ERROR_MESSAGE", errorMessage);
		getActivity().setResult(2, results);
		getActivity().finish();
	}

	/**
	 * Keeps selected rows in row order. Type 0 means all, 1 Twitter, 2 neither Twitter nor
	 * Facebook, 3 Facebook, 4 not Twitter and 5 not Facebook; any other value gives an empty list.
	 */
	@NonNull
	private List<DsApiUserChannel> collectChannelsForType(int shareType) {
		final List<DsApiUserChannel> targetChannels = new ArrayList<>(channelRows.size());
		for (ShareChannelRow row : channelRows) {
			if (row.target.isSelected()) {
				boolean showChannel = false;
				boolean isTwitter = ChannelUtils.isTwitter(row.channel.provider);
				boolean isFacebook = ChannelUtils.isFacebook(row.channel.provider);
				switch (shareType) {
					case 0:
						showChannel = true;
						break;
					case 1:
						showChannel = isTwitter;
						break;
					case 2:
						showChannel = !isTwitter && !isFacebook;
						break;
					case 3:
						showChannel = isFacebook;
						break;
					case 4:
						showChannel = !isTwitter;
						break;
					case 5:
						showChannel = !isFacebook;
						break;
				}
				if (showChannel) {
					targetChannels.add(row.channel);
				}
			}
		}
		return targetChannels;
	}

	/**
	 * Hides the button's whole parent container, along with anything else inside it, while the
	 * progress bar shows; hideProgress reverses both.
	 */
	private void showProgress() {
		((View) shareButton.getParent()).setVisibility(View.GONE);
		binding.progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		((View) shareButton.getParent()).setVisibility(View.VISIBLE);
		binding.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Unboxes each element in list order.
	 */
	private static long[] toPrimitiveLongArray(List<Long> channels) {
		final long[] arr = new long[channels.size()];
		int i = 0;
		for (Long l : channels) {
			arr[i++] = l;
		}
		return arr;
	}

	/**
	 * Boxes each element into a new, modifiable list, so callers can add and remove ids.
	 */
	private static List<Long> toLongList(long[] longArray) {
		final ArrayList<Long> list = new ArrayList<>();
		for (long l : longArray) {
			list.add(l);
		}
		return list;
	}

	/**
	 * Read from the community configuration on every call rather than cached.
	 */
	private boolean isSuggestedTextEnabled() {
		return DsApiConfig.getInstance().getCommunityInfo().enableSuggestedShareText;
	}

	private boolean isSuggestedTextEnabledForFacebook() {
		return DsApiConfig.getInstance().getCommunityInfo().enableSuggestedShareTextForFacebook;
	}

	public void setChannelIcon(boolean isActive, ImageButton button, int resId) {
		Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
		button.setImageDrawable(isActive ? drawable : tintDisabled(drawable));
	}

	/**
	 * mutate gives this drawable its own state, so the 60 percent white SRC_ATOP filter does not
	 * change other drawables loaded from the same resource.
	 */
	public Drawable tintDisabled(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		drawable = drawable.mutate();
		drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.white_60_percent), PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	/**
	 * Recomputes the other providers from the rows. Two or more get a stacked icon, tinted as a
	 * whole when inactive; one goes through setChannelIcon. With none, the button keeps its
	 * earlier image.
	 */
	private void setStackedIcon(boolean isActive, ImageButton button) {
		List<String> coveredChannels = new ArrayList<>();
		for (ShareChannelRow row : channelRows) {
			if (!ChannelUtils.isTwitter(row.channel.provider) && !ChannelUtils.isFacebook(row.channel.provider)) {
				if (!coveredChannels.contains(row.channel.provider)) {
					coveredChannels.add(row.channel.provider);
				}
			}
		}
		if (!coveredChannels.isEmpty()) {
			if (coveredChannels.size() > 1) {
				LayerDrawable drawable = buildStackedIcons(coveredChannels);
				if (!isActive) {
					drawable.getDrawable(0);
					drawable.mutate();
					drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.white_60_percent), PorterDuff.Mode.SRC_ATOP);
				}
				button.setImageDrawable(drawable);
			} else {
				setChannelIcon(isActive, button, ChannelUtils.getProviderIcon(getContext(), coveredChannels.get(0), true));
			}
		}
	}

	/**
	 * Ties one composer, chosen by channelType "TWITTER", "FACEBOOK" or "OTHER", to views in the
	 * shared binding; each method switches on that string. An unknown type falls through to the
	 * other composer in the getters but changes nothing in the setters.
	 */
	private class ShareTarget {
		/**
		 * Random starting position picked in setSuggestions and copied into the index for this
		 * target's type.
		 */
		private int suggestionIndex;
		/**
		 * A non-empty list passed in is kept as the same object, so the extra suggestion appended
		 * in setSuggestions goes into that list too; null means there is nothing to cycle.
		 */
		private List<String> suggestions;
		private ShareFragmentBinding binding;
		/**
		 * Each target uses only the index for its own type; it is increased by cycleSuggestion,
		 * and the modulo is applied only when reading.
		 */
		private int twitterIndex;
		private int facebookIndex;
		private int otherIndex;
		private String channelType;

		ShareTarget(ShareFragmentBinding binding, String channelType) {
			this.binding = binding;
			this.channelType = channelType;
		}

		/**
		 * The suggestion must be non-null, because its length sets the cursor at the end.
		 */
		void setSuggestionText(String suggestion) {
			switch (channelType) {
				case "TWITTER":
					binding.twitterEditText.setText(suggestion);
					twitterIndex = suggestionIndex;
					binding.twitterEditText.setSelection(suggestion.length());
					break;
				case "FACEBOOK":
					binding.facebookEditText.setText(suggestion);
					facebookIndex = suggestionIndex;
					binding.facebookEditText.setSelection(suggestion.length());
					break;
				case "OTHER":
					binding.otherEditText.setText(suggestion);
					otherIndex = suggestionIndex;
					binding.otherEditText.setSelection(suggestion.length());
					break;
			}
		}

		void setTargetEnabled(boolean enabled) {
			switch (channelType) {
				case "TWITTER":
					binding.twitterSwitchButton.setEnabled(enabled);
					binding.twitterSwitchButton.setTextColor(enabled ? ContextCompat.getColor(getContext(), R.color.primary_gray) :
							ContextCompat.getColor(getContext(), R.color.lines));
					break;
				case "FACEBOOK":
					binding.facebookSwitchButton.setEnabled(enabled);
					binding.facebookSwitchButton.setTextColor(enabled ? ContextCompat.getColor(getContext(), R.color.primary_gray) :
							ContextCompat.getColor(getContext(), R.color.lines));
					break;
				case "OTHER":
					binding.otherSwitchButton.setEnabled(enabled);
					binding.otherSwitchButton.setTextColor(enabled ? ContextCompat.getColor(getContext(), R.color.primary_gray) :
							ContextCompat.getColor(getContext(), R.color.lines));
					break;
			}
			// Switch-enabled state affects which tooltips qualify, so every call runs showTooltips
			// again and queues its hide task.
			showTooltips();
		}

		void setTargetVisible(boolean visible) {
			switch (channelType) {
				case "TWITTER":
					binding.twitterSwitchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
					break;
				case "FACEBOOK":
					binding.facebookSwitchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
					break;
				case "OTHER":
					binding.otherSwitchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
					break;
			}
		}

		/**
		 * Example: list A and B with extra C gives A, B, C; a random one of the three is written
		 * into the box and the switch is shown. An extra that is already in the list is not added
		 * twice. A null list with empty extra gives null, leaves the text and hides the switch.
		 */
		void setSuggestions(List<String> suggestions, String additionalSuggestion) {
			if (suggestions != null && !suggestions.isEmpty()) {
				this.suggestions = suggestions;
			} else  {
				this.suggestions = new ArrayList<>();
			}
			if (!TextUtils.isEmpty(additionalSuggestion) && !this.suggestions.contains(additionalSuggestion)) {
				this.suggestions.add(additionalSuggestion);
			}
			if (this.suggestions.isEmpty()) {
				this.suggestions = null;
			}

			if (this.suggestions != null && !this.suggestions.isEmpty()) {
				Random random = new Random();
				suggestionIndex = random.nextInt(this.suggestions.size());
				setSuggestionText(this.suggestions.get(suggestionIndex));
			}
			setTargetVisible(this.suggestions != null && this.suggestions.size() > 0);
		}

		String getCurrentText() {
			String text;
			switch (channelType) {
				case "TWITTER":
					text = binding.twitterEditText.getText().toString();
					break;
				case "FACEBOOK":
					text = binding.facebookEditText.getText().toString();
					break;
				default:
					text = binding.otherEditText.getText().toString();
					break;
			}
			return text;
		}

		/**
		 * Example: with three suggestions and an index of 2, the next pick is 3 mod 3, which is
		 * the first. With a single suggestion it writes that suggestion again, replacing any
		 * edits.
		 */
		void cycleSuggestion() {
			if (suggestions != null && !suggestions.isEmpty()) {
				switch (channelType) {
					case "TWITTER":
						String suggestion = suggestions.size() > 1 ? suggestions.get(++twitterIndex % suggestions.size()) : suggestions.get(0);
						binding.twitterEditText.setText(suggestion);
						binding.twitterEditText.setSelection(binding.twitterEditText.getText().length());
						break;
					case "FACEBOOK":
						suggestion = suggestions.size() > 1 ? suggestions.get(++facebookIndex % suggestions.size()) : suggestions.get(0);
						binding.facebookEditText.setText(suggestion);
						binding.facebookEditText.setSelection(binding.facebookEditText.getText().length());
						break;
					default:
						suggestion = suggestions.size() > 1 ? suggestions.get(++otherIndex % suggestions.size()) : suggestions.get(0);
						binding.otherEditText.setText(suggestion);
						binding.otherEditText.setSelection(binding.otherEditText.getText().length());
						break;
				}
			}
		}

		/**
		 * Maps to collectChannelsForType's codes: 1 Twitter, 3 Facebook, 2 everything else.
		 */
		int getShareType() {
			int shareType;
			switch (channelType) {
				case "TWITTER":
					shareType = 1;
					break;
				case "FACEBOOK":
					shareType = 3;
					break;
				default:
					shareType = 2;
					break;
			}
			return shareType;
		}

		/**
		 * The badge is visible when rows of this type are selected; isChannelVisible instead tells
		 * whether this composer is the one being edited.
		 */
		boolean isBadgeVisible() {
			boolean isVisible;
			switch (channelType) {
				case "TWITTER":
					isVisible = binding.twitterIconLayout.getVisibility() == View.VISIBLE;
					break;
				case "FACEBOOK":
					isVisible = binding.facebookIconLayout.getVisibility() == View.VISIBLE;
					break;
				default:
					isVisible = binding.otherIconLayout.getVisibility() == View.VISIBLE;
					break;
			}
			return isVisible;
		}

		boolean isChannelVisible() {
			boolean isVisible;
			switch (channelType) {
				case "TWITTER":
					isVisible = binding.twitterShareLayout.getVisibility() == View.VISIBLE;
					break;
				case "FACEBOOK":
					isVisible = binding.facebookShareLayout.getVisibility() == View.VISIBLE;
					break;
				default:
					isVisible = binding.otherShareLayout.getVisibility() == View.VISIBLE;
					break;
			}
			return isVisible;
		}
	}
}
