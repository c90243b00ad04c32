/*
 * Lets the user choose which linked channels a post is shared to, and hands the chosen ids back to
 * the host activity. refreshChannelList runs on every resume. It reads the post id and the earlier
 * selection from the host activity's intent, merges in channels reported as added or removed by
 * the add-channel screen, and inflates one checkbox row for each channel whose provider is known.
 * Selectable rows are kept in itemBindings and their checked ids in selectedChannelIds. The row
 * listeners, toggleSelectAll and the done menu item all read and update that shared state.
 * Choosing done packs the set into a long array result and finishes the activity.
 */
package com.garlevio.android.voicestorm.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.databinding.ChannelFragmentBinding;
import com.garlevio.android.voicestorm.databinding.ChannelVerticalBinding;
import com.garlevio.android.voicestorm.profile.ProfileManager;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostShareDisclosure;
import com.garlevio.dsapi.v1.type.DsApiProvider;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelSelectFragment extends BaseChannelFragment {
    public static final String fragmentTag = ChannelSelectFragment.class.getName() + ".FRAGMENT_TAG";
    /**
     * Request code that onActivityResult matches to pick out results coming back from
     * AddChannelActivity.
     */
    private static int REQUEST_ADD_CHANNEL = 1861;
    private ChannelFragmentBinding binding;
    /**
     * Holds only rows that are enabled and valid for the post; its size is the total that "all
     * selected" is measured against. It is assigned in refreshChannelList once a post is found.
     */
    private List<ChannelVerticalBinding> itemBindings;
    /**
     * Ids of checked rows among itemBindings; replaced with a new set on each refresh.
     */
    private Set<Long> selectedChannelIds = new HashSet<>();
    /**
     * Ids reported by the add-channel screen; they start empty so the merge loops in
     * refreshChannelList do nothing until a result arrives, and they persist across refreshes
     * until the next result replaces them.
     */
    private long[] addedChannelIds = new long[0];
    private long[] removedChannelIds = new long[0];
    private DsApiEnums.ProviderReactionTypeEnum reactionType; // filter by reaction type if it exists

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = ChannelFragmentBinding.inflate(inflater, container, false);
        binding.setFragment(this);
        binding.setSelectable(true);

        // The mode comes from the arguments with 0 as default, and saved state overrides it, so a
        // mode changed later (refresh sets 1 when there are no channels) survives recreation.
        int mode = getOwnArguments().getInt("BUNDLE_MODE", 0);
        int restoredMode = savedInstanceState != null ? savedInstanceState.getInt("BUNDLE_MODE", mode) : mode;
        binding.setMode(restoredMode);

        // A non-null reaction type makes findChannelsForPost and isChannelForPost run with their
        // flag set to true, which changes which channels are offered.
        reactionType = getEnumArgument(DsApiEnums.ProviderReactionTypeEnum.class, getOwnArguments(), "com.garlevio.android.voicestorm.ReactionType");

        // Registering lets the registry deliver onAddChannel to this fragment; onDestroyView
        // unregisters it, so the two calls must stay paired.
        VoiceStormApp.getInstance().getCallbackRegistry().register(this);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so ids just returned by the
        // add-channel screen are already stored when this rebuild merges them.
        refreshChannelList();
    }

    @Override
    public void onDestroyView() {
        VoiceStormApp.getInstance().getCallbackRegistry().unregister(this);
        super.onDestroyView();
    }

    /**
     * Not called from this class; it is reached through the callback registry joined in
     * onCreateView and forwards the outcome to showAddChannelResult.
     */
    @SuppressWarnings("unused")
    @CallbackKeep
    protected void onAddChannel(boolean isSuccess, String provider, long userChannelId) {
        showAddChannelResult(isSuccess, provider, userChannelId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the done item from this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_done, menu);
        getHostActivity().tintMenuIcons();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();
        if (id == R.id.menu_done) {
            // verify at least one channel is selected
            if (selectedChannelIds.size() == 0) {
                // if there are no available channels for post, allow user to bypass selection (this is an unusual case)
                String postId = getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.PostId");
                // An empty selection is allowed through when there is no post id, no stored post,
                // or no channels for the post; in that case an empty array is returned as the
                // result.
                if (postId != null) {
                    DsApiPost post = DataStore.getPost(postId);
                    if (post != null) {
                        List<DsApiUserChannel> channelsForPost = ChannelTaskFragment.findChannelsForPost(post, reactionType != null);
                        if (channelsForPost != null && channelsForPost.size() > 0) {
                            // post requires channel selection - block transition
                            MessageDialog.showErrorDialog(getActivity(), getString(R.string.error_select_atleast_one_channel), true);
                            // Returns false without finishing, so the user stays on the selection
                            // screen after the error dialog.
                            return handled;
                        }
                    }
                }
            }

            // Copies the set into a primitive array; the order follows HashSet iteration, not the
            // on-screen order of the rows.
            long[] selectedChannels = new long[selectedChannelIds.size()];
            int ix=0;
            for (Long selectedChannelId : selectedChannelIds) {
                selectedChannels[ix++] = selectedChannelId;
            }
            Intent intentResult = new Intent();
            intentResult.putExtra("BUNDLE_SELECTED_CHANNEL_IDS", selectedChannels);
            getActivity().setResult(Activity.RESULT_OK, intentResult);
            getActivity().finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView so the current mode outlives recreation.
        outState.putInt("BUNDLE_MODE", binding.getMode());
    }

    /**
     * When every selectable row is already selected, everything is unchecked and cleared;
     * otherwise all rows are checked. For example, with 3 rows and 2 selected, the sizes differ,
     * so all three are checked and the set ends with 3 ids. setChecked does not fire the rows'
     * click listeners, so the set is updated here directly.
     */
    public void toggleSelectAll() {
        if (selectedChannelIds.size() == itemBindings.size()) {
            // uncheck all
            for (ChannelVerticalBinding itemBinding : itemBindings) {
                itemBinding.channelCheck.setChecked(false);
            }
            selectedChannelIds.clear();
        } else {
            // toggle all
            for (ChannelVerticalBinding itemBinding : itemBindings) {
                itemBinding.channelCheck.setChecked(true);
                selectedChannelIds.add(itemBinding.getChannel().userChannelId);
            }
        }
    }
    public void openAddChannel() {
        Intent addChannelsIntent = new Intent(getActivity(), AddChannelActivity.class);
        // Forwards the channel types given to this fragment, so the add screen offers the same
        // kinds of channel.
        addChannelsIntent.putStringArrayListExtra("BUNDLE_CHANNEL_TYPES", getOwnArguments().getStringArrayList("BUNDLE_CHANNEL_TYPES"));
        startActivityForResult(addChannelsIntent, REQUEST_ADD_CHANNEL);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from this request replaces the added and removed arrays. No refresh
        // happens here because onResume follows and rebuilds the list.
        if (requestCode == REQUEST_ADD_CHANNEL && resultCode == Activity.RESULT_OK) {
            addedChannelIds = data.getLongArrayExtra("BUNDLE_CHANNELS_ADDED");
            removedChannelIds = data.getLongArrayExtra("BUNDLE_CHANNELS_REMOVED");
        }
    }

    @Override
    protected void refreshChannelList() {
        // Rows are cleared before the early returns, so a missing post id or post leaves an empty
        // list while itemBindings and selectedChannelIds keep their previous contents.
        binding.channelContainer.removeAllViews();
        String postId = getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.PostId");
        if (postId == null) {
            return;
        }
        DsApiPost post = DataStore.getPost(postId);
        if (post == null) {
            return;
        }

        itemBindings = new ArrayList<>();
        selectedChannelIds = new HashSet<>();

        Set<Long> newSelectedChannelIds = new HashSet<>();  // keep track of channels that were recently selected (via add/remove channel)
        List<DsApiUserChannel> channels = ChannelTaskFragment.findChannelsForPost(post, reactionType != null);
        if (channels != null && channels.size() > 0) {
            // This local array shadows the field; it is the initial selection passed in by whoever
            // opened the activity.
            long[] selectedChannelIds = getActivity().getIntent().getLongArrayExtra("BUNDLE_SELECTED_CHANNEL_IDS");
            if (selectedChannelIds != null) {
                for (long selectedChannelId : selectedChannelIds) {
                    newSelectedChannelIds.add(selectedChannelId);
                }
            }
            // For example, with selection {5 (Twitter), 8} and added [12 (Twitter)], id 5 is
            // dropped and 12 is added, giving {8, 12}. Each added id is selected even if it is not
            // Twitter.
            for (long addedChannelId : addedChannelIds) {
                // if the selected channel is Twitter, then deselect ALL old Twitter channels - they're all the same handle
                DsApiUserChannel addedChannel = ChannelUtils.getUserChannel(addedChannelId);
                if (addedChannel != null && ChannelUtils.isTwitter(addedChannel.provider)) {
                    List<DsApiUserChannel> deselectTwitterChannels = new ArrayList<>();
                    for (Long selectedChannelId : newSelectedChannelIds) {
                        DsApiUserChannel selectedChannel = ChannelUtils.getUserChannel(selectedChannelId);
                        if (selectedChannel != null && ChannelUtils.isTwitter(selectedChannel.provider)) {
                            deselectTwitterChannels.add(selectedChannel);
                        }
                    }
                    for (DsApiUserChannel deselectTwitterChannel : deselectTwitterChannels) {
                        newSelectedChannelIds.remove(deselectTwitterChannel.userChannelId);
                    }
                }
                newSelectedChannelIds.add(addedChannelId);
            }
            // Removals run after additions, so an id that is both added and removed ends up
            // unselected.
            for (long removedChannelId : removedChannelIds) {
                newSelectedChannelIds.remove(removedChannelId);
            }

            Map<String, DsApiProvider> providerMap = DsApiConfig.getInstance().getProviders().providers;
            for (final DsApiUserChannel channel : channels) {
                // A channel whose provider is missing from the configured provider map gets no row
                // at all.
                final DsApiProvider provider = providerMap.get(channel.provider);
                if (provider != null) {
                    ChannelVerticalBinding channelVerticalBinding = ChannelVerticalBinding.inflate(LayoutInflater.from(getContext()), binding.channelContainer, true);
                    channelVerticalBinding.channelUser.setText(ChannelUtils.getChannelUserName(getContext(), channel));
                    channelVerticalBinding.channelName.setText(provider.displayName);
                    // Only the first disclosure whose provider matches, ignoring case, is used.
                    // Its text is shown only when it is non-empty; otherwise the provider view
                    // keeps its layout visibility.
                    if (post.shareDisclosures != null && !post.shareDisclosures.isEmpty()) {
                        for (DsApiPostShareDisclosure disclosure : post.shareDisclosures) {
                            if (disclosure.provider.equalsIgnoreCase(channel.provider)) {
                                if (!TextUtils.isEmpty(disclosure.shareDisclosureText)) {
                                    channelVerticalBinding.channelProvider.setVisibility(View.VISIBLE);
                                    channelVerticalBinding.channelProvider.setText(disclosure.shareDisclosureText);
                                }
                                break;
                            }
                        }
                    }
                    channelVerticalBinding.setChannel(channel);
                    // Rows that need re-authorisation are disabled and unchecked and are never
                    // added to itemBindings, so they do not count toward select-all. Tapping the
                    // row starts the add-channel flow for that provider instead.
                    if (channel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired) {
                        channelVerticalBinding.channelCheck.setEnabled(false);
                        channelVerticalBinding.channelCheck.setChecked(false);
                        channelVerticalBinding.rootLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChannelTaskFragment.startAddChannelActivity(getContext(), channel.provider, ActivityNavigator.Destination.Channels);
                                ProfileManager.handleChannelAuth(getFragmentManager());
                            }
                        });
                    } else {
                        // The box reflects the merged selection even if the channel turns out to
                        // be invalid for the post. Such a row is shown checked but disabled, and
                        // its id is not counted.
                        channelVerticalBinding.channelCheck.setChecked(newSelectedChannelIds.contains(channel.userChannelId));
                        // disable channels that aren't appropriate for post (ie. out of scope)
                        boolean validChannelSelection = ChannelTaskFragment.isChannelForPost(channel, post, reactionType != null);
                        channelVerticalBinding.channelCheck.setEnabled(validChannelSelection);
                        // Only valid rows join itemBindings and selectedChannelIds and get a
                        // listener.
                        if (validChannelSelection) {
                            if (newSelectedChannelIds.contains(channel.userChannelId)) {
                                this.selectedChannelIds.add(channel.userChannelId);
                            }
                            itemBindings.add(channelVerticalBinding);
                            channelVerticalBinding.channelCheck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CheckBox cb = (CheckBox) v;
                                    // A CheckBox has already toggled when onClick runs, so
                                    // isChecked is the new state.
                                    if (cb.isChecked()) {
                                        // allow only one Twitter channel
                                        if (ChannelUtils.isTwitter(channel.provider)) {
                                            // deselect all twitter channels
                                            List<ChannelVerticalBinding> checkedTwitterChannels = new ArrayList<>();
                                            // The clicked channel's id is not in the set yet, so
                                            // only the other checked Twitter rows are collected.
                                            // They are gathered into a list first because
                                            // performClick below removes ids from the set being
                                            // iterated.
                                            for (Long selectedChannelId : ChannelSelectFragment.this.selectedChannelIds) {
                                                for (ChannelVerticalBinding itemBinding : itemBindings) {
                                                    if (selectedChannelId.longValue() == itemBinding.getChannel().userChannelId && ChannelUtils.isTwitter(itemBinding.getChannel().provider)) {
                                                        if (itemBinding.channelCheck.isChecked()) {
                                                            checkedTwitterChannels.add(itemBinding);
                                                        }
                                                    }
                                                }
                                            }
                                            for (ChannelVerticalBinding twitterChannel : checkedTwitterChannels) {
                                                // performClick unticks the other box and runs its
                                                // own listener, which removes its id and clears
                                                // select-all. One toast is shown for each row
                                                // deselected this way.
                                                twitterChannel.channelCheck.performClick();
                                                MessageUtils.showToast(getContext(), getString(R.string.channels_second_twitter_select_error));
                                            }
                                        }
                                        ChannelSelectFragment.this.selectedChannelIds.add(channel.userChannelId);
                                        // Select-all is ticked once the count of selected ids
                                        // matches the count of selectable rows.
                                        if (ChannelSelectFragment.this.selectedChannelIds.size() == itemBindings.size()) {
                                            binding.selectAllCheck.setChecked(true);
                                        }
                                    } else {
                                        ChannelSelectFragment.this.selectedChannelIds.remove(channel.userChannelId);
                                        if (ChannelSelectFragment.this.selectedChannelIds.size() < itemBindings.size()) {
                                            binding.selectAllCheck.setChecked(false);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
            binding.selectAllCheck.setEnabled(true);
            // With no selectable rows, 0 equals 0, so select-all is shown checked.
            binding.selectAllCheck.setChecked(this.selectedChannelIds.size() == itemBindings.size());
            binding.selectAllLabel.setTextColor(VoiceStormApp.getPrimaryColor());
        } else {
            // With no channels for the post, the fragment switches to mode 1, empties the
            // selection and disables select-all.
            binding.setMode(1);
            selectedChannelIds.clear();
            binding.selectAllCheck.setEnabled(false);
            binding.selectAllCheck.setChecked(false);
        }
    }
}
