/*
 * Builds one row per provider type named in the arguments, marks providers whose linked channels
 * need reauthorization, and opens a choice menu when a row is tapped. A menu choice either
 * launches the provider's add flow through the host activity or removes a channel through
 * ChannelTaskFragment, whose result comes back to onRemoveChannel. Channel ids added or removed
 * while the screen is open are kept in two lists, saved with instance state, and returned to the
 * calling activity when the user presses Up. The list is rebuilt from the session user after each
 * successful add or removal.
 */
package com.garlevio.android.voicestorm.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.ChoiceDialog;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.databinding.AddChannelPickerBinding;
import com.garlevio.android.voicestorm.databinding.FragmentAddChannelPickerBinding;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiProvider;
import com.garlevio.dsapi.v1.type.DsApiProviders;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists channel providers and lets the user add, reconnect or unlink channels.
 */
public class ChannelPickerFragment extends BaseChannelFragment {
    public static final String fragmentTag = ChannelPickerFragment.class.getName() + ".FRAGMENT_TAG";

    private FragmentAddChannelPickerBinding binding;

    /**
     * Channel ids added while this screen is open; a channel that is later removed again is
     * dropped from here instead of being recorded as removed.
     */
    private List<Long> addedChannelIds = new ArrayList<>();

    /**
     * Channel ids removed that were not added while this screen was open.
     */
    private List<Long> removedChannelIds = new ArrayList<>();

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must exist before refreshChannelList runs below, since that method fills
        // binding.pickerList.
        binding = FragmentAddChannelPickerBinding.inflate(inflater, container, false);
        binding.setChannel(this);

        // The argument may be a String or an Integer string resource id; a missing or empty value
        // falls back to the standard cancel label.
        String cancelString = getArgument("BUNDLE_CANCEL_BUTTON");
        if (TextUtils.isEmpty(cancelString)) {
            cancelString = getString(R.string.cancel);
        }
        binding.setFilter(cancelString);

        // Retaining the instance keeps the id lists across configuration changes; the saved-state
        // restore below covers a recreated fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        refreshChannelList();

        // Restores the lists written by onSaveInstanceState, replacing the empty ones created with
        // the fields.
        if (savedInstanceState != null) {
            savedInstanceState.getLongArray("BUNDLE_CHANNELS_ADDED");
            addedChannelIds = toLongList(savedInstanceState.getLongArray("BUNDLE_CHANNELS_ADDED"));
            removedChannelIds = toLongList(savedInstanceState.getLongArray("BUNDLE_CHANNELS_REMOVED"));
        }
        // Registered here and unregistered in onDestroy, so an account added while the web page
        // has replaced this view is still recorded.
        VoiceStormApp.getInstance().getCallbackRegistry().register(this);
        return binding.getRoot();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putLongArray("BUNDLE_CHANNELS_ADDED", toLongArray(addedChannelIds));
        outState.putLongArray("BUNDLE_CHANNELS_REMOVED", toLongArray(removedChannelIds));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        VoiceStormApp.getInstance().getCallbackRegistry().unregister(this);
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        // Uses the same String-or-resource-id rule as the cancel label; with no title the activity
        // keeps its current one.
        String title = getArgument("BUNDLE_TITLE");
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
    }

    @CallbackKeep
    protected void onAddChannel(boolean success, String error, long channelId) {
        // The id is recorded only on success; showAddChannelResult only decides what the user
        // sees.
        showAddChannelResult(success, error, channelId);
        if (success) {
            addedChannelIds.add(channelId);
        }
    }

    /**
     * Unboxes in list order; an empty list gives an empty array.
     */
    private static long[] toLongArray(List<Long> longList) {
        long[] longArray = new long[longList.size()];
        int i = 0;
        for (long aLong: longList) {
            longArray[i] = aLong;
            i++;
        }
        return longArray;
    }

    private static List<Long> toLongList(long[] longArray) {
        ArrayList<Long> arrayList = new ArrayList<>();
        for (long v : longArray) {
            arrayList.add(v);
        }
        return arrayList;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            // Up returns the added and removed channel ids to the calling activity.
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_CHANNELS_ADDED", toLongArray(addedChannelIds));
            intent.putExtra("BUNDLE_CHANNELS_REMOVED", toLongArray(removedChannelIds));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Rebuilds the list of providers together with the user's linked channels.
     */
    @Override protected void refreshChannelList() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Grouped from whatever user the session holds now, so the rows match the most recent
        // profile load or refresh.
        final Map<String, List<DsApiUserChannel>> channelsByProvider = getChannelsByProvider();
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        binding.pickerList.removeAllViews();
        DsApiProviders providers = DsApiConfig.getInstance().getProviders();
        if (providers != null && providers.providers != null) {
            // Only the types passed in the arguments get rows, in that order; without that list,
            // or without providers in the config, the picker stays empty.
            List<String> channelSet = getOwnArguments().getStringArrayList("BUNDLE_CHANNEL_TYPES");
            if (channelSet != null){
                for (String channelType : channelSet) {
                    final DsApiProvider provider = providers.providers.get(channelType);
                    boolean needsReauth = false;
                    final List<DsApiUserChannel> channels = channelsByProvider.get(channelType);
                    if (channels != null) {
                        // A single channel that needs reauthorization is enough to show the whole
                        // provider row as a reconnect prompt.
                        for (DsApiUserChannel userChannel: channels) {
                            if (userChannel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired) {
                                needsReauth = true;
                            }
                        }
                    }
                    // A type with no matching provider in the config is skipped, even if the user
                    // has channels of that type.
                    if (provider != null) {
                        AddChannelPickerBinding itemView = AddChannelPickerBinding.inflate(inflater, binding.pickerList, true);
                        if (needsReauth) {
                            itemView.channelIcon.setImageResource(R.drawable.ic_error_square);
                            itemView.channelNameView.setText(getString(R.string.add_channel_picker_reconnect, provider.displayName));
                        } else {
                            // The icon variant depends on whether the user already has at least
                            // one channel of this provider.
                            int resourceId = ChannelUtils.getChannelIcon(getContext(), provider.canonicalName, channels != null && !channels.isEmpty());
                            itemView.channelIcon.setImageResource(resourceId);
                            itemView.channelNameView.setText(provider.displayName);
                        }
                        // With no channels the user line is hidden; otherwise it names the first
                        // channel and counts the rest.
                        if (channels == null || channels.isEmpty()) {
                            itemView.channelUserView.setVisibility(View.GONE);
                        } else {
                            itemView.channelUserView.setText(describeChannels(getContext(), channels));
                        }
                        // The listener captures this row's channels, which may be null, and its
                        // provider, so the menu reflects the state at the time the row was built.
                        itemView.getRoot().setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                showChannelMenu(channels, provider);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Channels keep their session order within each provider; a provider the user has no channels
     * for has no key, so a lookup for it returns null.
     */
    @NonNull public static Map<String, List<DsApiUserChannel>> getChannelsByProvider() {
        final Map<String, List<DsApiUserChannel>> channelsByProvider = new HashMap<>();
        List<DsApiUserChannel> userChannels = DsApiSession.getInstance().getUser().channels;
        if (userChannels != null) {
            for (DsApiUserChannel userChannel : userChannels) {
                List<DsApiUserChannel> set = channelsByProvider.get(userChannel.provider);
                if (set == null) {
                    set = new ArrayList<>();
                    channelsByProvider.put(userChannel.provider, set);
                }
                set.add(userChannel);
            }
        }
        return channelsByProvider;
    }

    /**
     * For three channels this gives the first channel's name followed by the count string
     * formatted with 2; null or empty input gives an empty string.
     */
    public static String describeChannels(Context context, List<DsApiUserChannel> channelSet) {
        String describeString = "";
        if (channelSet != null && !channelSet.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append(ChannelUtils.getChannelName(context, channelSet.get(0)));
            int extraCount = channelSet.size() - 1;
            if (extraCount > 0) {
                builder.append(context.getString(R.string.add_channel_picker_count, extraCount));
            }
            describeString = builder.toString();
        }
        return describeString;
    }

    /**
     * Returns a string argument; an integer argument is resolved as a string resource id.
     */
    private String getArgument(String key) {
        // Any other type, or a missing key, leaves the result null.
        String stringArgument = null;
        Object arguemnt = getOwnArguments().get(key);
        if (arguemnt instanceof String) {
            stringArgument = (String) arguemnt;
        } else if (arguemnt instanceof Integer) {
            stringArgument = getString((int) arguemnt);
        }
        return stringArgument;
    }

    /**
     * Menu items carry -1 to launch the provider flow (reconnect, add another, add new) and a
     * position to unlink. For example, channels A (needs auth) and B give: reconnect A as -1,
     * unlink A as 0, unlink B as 1, add another as -1. channelIds is built in the same order, so a
     * position indexes it directly; it stays null when there are no channels, and then only -1
     * items exist.
     */
    public void showChannelMenu(List<DsApiUserChannel> userChannels, DsApiProvider provider) {
        ChoiceDialog.ChoiceDialogBuilder builder = ChoiceDialog.builder();
        builder.setTitle(getString(R.string.add_channel_picker_title, provider.displayName));
        long[] channelIds = null;
        if (userChannels != null && !userChannels.isEmpty()) {
            for (DsApiUserChannel userChannel : userChannels) {
                if (userChannel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired) {
                    builder.addItem(
                            getString(R.string.add_channel_picker_reconnect, ChannelUtils.getChannelName(getContext(), userChannel)), -1);
                }
            }
            int i = 0;
            for (DsApiUserChannel channel : userChannels) {
                builder.addItem(
                        getString(R.string.add_channel_picker_unlink, ChannelUtils.getChannelName(getContext(), channel)), i);
                i++;
            }
            builder.addItem(R.string.add_channel_picker_another, -1);
            channelIds = new long[userChannels.size()];
            for (int index = 0; index < userChannels.size(); index++) {
                channelIds[index] = userChannels.get(index).userChannelId;
            }
        } else {
            builder.addItem(R.string.add_channel_picker_new, -1);
        }
        // Bound arguments come first; onAddChannelBranch takes the chosen item value as its last
        // parameter.
        builder.setCallback(createCallback("onAddChannelBranch")
                .withArgs(provider.canonicalName, channelIds));
        builder.show(getFragmentManager());
    }

    @CallbackKeep
    private void onAddChannelBranch(String providerType, long[] channelIds, int index) {
        // Reconnect and add share -1, and both just launch the provider flow, only when the host
        // is AddChannelActivity; otherwise the choice does nothing.
        if (index == -1) {
            if (this.hostActivity instanceof AddChannelActivity) {
                ((AddChannelActivity) this.hostActivity).launchChannel(providerType);
            }
        } else if (index >= 0) {
            // The retained task fragment performs the removal and hands the channel id and both
            // responses to onRemoveChannel.
            ChannelTaskFragment.getOrCreate(getFragmentManager()).removeChannel(channelIds[index], createCallback("onRemoveChannel"));
        }
    }

    @CallbackKeep
    private void onRemoveChannel(long channelId, DsApiResponse<DsApiSuccess> removeResponse, DsApiResponse<DsApiUser> refreshResponse) {
        // Both the delete and the following profile refresh must succeed; the && stops before the
        // refresh response, which is null when the delete failed.
        if (ApiResponses.isSuccessful(removeResponse) && ApiResponses.isSuccessful(refreshResponse)) {
            Snackbar.make(getView(), R.string.profile_channel_removed, Snackbar.LENGTH_LONG).show();
            refreshChannelList();

            // An add and a removal of the same id cancel out: adding 42 and then removing it
            // leaves both lists without 42, so the caller sees no change for it.
            if (addedChannelIds.contains(channelId)) {
                addedChannelIds.remove(channelId);
            } else {
                removedChannelIds.add(channelId);
            }
        } else {
            handleApiError(true, getString(R.string.profile_channel_removed_error_default), null, removeResponse.error);
        }
    }
}
