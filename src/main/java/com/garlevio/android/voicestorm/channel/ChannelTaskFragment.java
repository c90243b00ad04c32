/*
 * Deletes a user channel on a background thread and then refreshes the session user, from a
 * retained fragment looked up by tag, and offers static helpers that decide which of the user's
 * channels may share a post. removeChannel delivers the channel id, the delete response and the
 * refresh response, in that order, to a fragment callback. The post helpers drop archived and
 * incompatible channels, sort the rest by provider and then by name, and pick default ids from
 * that sorted list.
 */
package com.garlevio.android.voicestorm.channel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseTaskFragment;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelTaskFragment extends BaseTaskFragment {
    public static final String fragmentTag = ChannelTaskFragment.class.getName() + ".FRAGMENT_TAG";

    /**
     * Reuses the fragment already added under fragmentTag, otherwise adds a retained one;
     * commitAllowingStateLoss lets this run even after the activity's state was saved.
     */
    public static ChannelTaskFragment getOrCreate(FragmentManager fragmentManager) {
        ChannelTaskFragment fragment = (ChannelTaskFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new ChannelTaskFragment();
            fragment.setRetainInstance(true);
            fragmentManager
                    .beginTransaction()
                    .add(fragment, fragmentTag)
                    .commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * The channel type and result destination are added only for a non-empty type; otherwise the
     * activity starts with no extras.
     */
    public static void startAddChannelActivity(Context context, String channelType, ActivityNavigator.Destination destination) {
        Intent intent = new Intent(context, AddChannelActivity.class);
        if (!TextUtils.isEmpty(channelType)) {
            List<String> types = new ArrayList<>();
            types.add(channelType);
            intent.putExtras(BundleBuilder
                    .create()
                    .put("BUNDLE_CHANNEL_TYPES", types)
                    .put("BUNDLE_DELIVER_RESULT_TO_ACTIVITY_TYPE", destination.name())
                    .build());
        }
        context.startActivity(intent);
    }

    /**
     * Asynchronously removes a channel from a user.
     * @param channelId The ID of the user channel to remove
     * @param callback A callback to invoke when finished.
     */
    public void removeChannel(final long channelId, final FragmentCallback callback) {
        // The user id is read on the calling thread before the task starts, so the background work
        // uses the session's user at call time.
        final long userId = DsApiHelper.getInstance(getContext()).getSession().getUserId();
        // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new AsyncTask<Void, Void, ChannelTaskFragment.ResponsePair>() {
            @Override protected ChannelTaskFragment.ResponsePair doInBackground(Void[] unused) {
                return loadResponse(unused);
            }

            @Override protected void onPostExecute(ChannelTaskFragment.ResponsePair result) {
                deliverResult(result);
            }

            protected ChannelTaskFragment.ResponsePair loadResponse(Void[] disregard) {
                DsApiResponse<DsApiSuccess> response = ApiCalls.deleteUserChannel(userId, channelId, null);
                ApiResponses.logResponse("ChannelTaskFragment", "postUserRemoveChannel", response);
                DsApiResponse<DsApiUser> userResponse = null;
                // The user is refreshed only after a successful delete; otherwise the pair's
                // second value stays null.
                if (ApiResponses.isSuccessful(response)) {
                    userResponse = DsApiSession.getInstance().refreshUser();
                }
                return new ResponsePair(response, userResponse);
            }

            protected void deliverResult(final ChannelTaskFragment.ResponsePair result) {
                runWhenReady(new Runnable() {
                    @Override public void run() {
                        // Arguments go out as channel id, delete response, refresh response, which
                        // matches the parameters of ChannelPickerFragment.onRemoveChannel.
                        callback.invokeWithManager(getFragmentManager(), channelId, result.first, result.second);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Fixes the Pair's types: first is the delete response, second is the user refresh or null.
     */
    private static class ResponsePair extends Pair<DsApiResponse<DsApiSuccess>, DsApiResponse<DsApiUser>> {
        public ResponsePair(DsApiResponse<DsApiSuccess> deleteResponse, DsApiResponse<DsApiUser> refreshResponse) {
            super(deleteResponse, refreshResponse);
        }
    }

    /**
     * Null input gives an empty set; duplicate ids collapse to one entry.
     */
    public static Set<Long> toChannelIdSet(List<DsApiUserChannel> channelList) {
        Set<Long> ids = new HashSet<>(channelList != null ? channelList.size() : 0);
        if (channelList != null) {
            for (DsApiUserChannel userChannel : channelList) {
                ids.add(userChannel.userChannelId);
            }
        }
        return ids;
    }

    /**
     * A linear scan that returns the first position whose id matches, or -1 when none does.
     */
    public static int indexOfChannel(@NonNull List<DsApiUserChannel> items, long userChannelId) {
        int i = 0;
        for (int n = items.size(); i < n; i++) {
            if (userChannelId == items.get(i).userChannelId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the user's non-archived channels that can share the post, sorted by provider and name.
     * @param post The post being shared.
     * @param requireDistribution If true, only channels of the post's own provider qualify.
     */
    @Nullable
    public static List<DsApiUserChannel> findChannelsForPost(DsApiPost post, boolean requireDistribution) {
        // Null means there is no user or no channel list; an empty list means no channel
        // qualified.
        DsApiUser user = DsApiSession.getInstance().getUser();
        return user != null && user.channels != null
                ? sortChannels(filterChannelsForPost(user.channels, post, requireDistribution))
                : null;
    }

    private static List<DsApiUserChannel> filterChannelsForPost(ArrayList<DsApiUserChannel> channels, DsApiPost post, boolean requireDistribution) {
        List<DsApiUserChannel> compatibleChannels = new ArrayList<>(channels.size());
        for (DsApiUserChannel channel: channels) {
            // Archived channels are dropped before the compatibility test.
            if (channel.getStatus() != DsApiEnums.UserChannelStatusEnum.Archived) {
                if (isChannelForPost((channel), post, requireDistribution)) {
                    compatibleChannels.add(channel);
                }
            }
        }
        return compatibleChannels;
    }

    /**
     * Finds the channel IDs to share this post to by default.
     * @param post The post to share
     * @param requireDistribution If true, only channels of the post's own provider qualify.
     */
    @NonNull public static long[] getDefaultChannelIds(@NonNull DsApiPost post, boolean requireDistribution) {
        List<DsApiUserChannel> channels = ChannelTaskFragment.findChannelsForPost(post, requireDistribution);
        // Callers always get an array, which is empty when there is no user or channel list.
        if (channels == null) {
            return new long[0];
        }
        long[] ids = new long[channels.size()];
        int i = 0;
        // One flag covers every single-default provider, so across all of them only the first
        // sharing-default channel in sorted order is taken. For example, sharing-default channels
        // B1 and B2 of such a provider, plus C1 of a provider that is not single-default, give B1
        // and C1.
        boolean first = false;
        for (DsApiUserChannel channel : channels) {
            if (channel.sharingDefault) {
                if (ChannelUtils.isSingleDefaultProvider(channel.provider)) {
                    if (!first) {
                        ids[i] = channel.userChannelId;
                        first = true;
                        i++;
                    }
                } else {
                    ids[i] = channel.userChannelId;
                    i++;
                }
            }
        }
        // The array is sized for the worst case; only the first i slots are filled, and copyOf
        // trims to them.
        return Arrays.copyOf(ids, i);
    }

    /**
     * Tells you if a channel can be used for sharing a post.
     * @param channel The channel being checked.
     * @param post The post being shared.
     * @param requireDistribution If true, the channel's provider must match the post's provider.
     */
    public static boolean isChannelForPost(@NonNull DsApiUserChannel channel, @NonNull DsApiPost post, boolean requireDistribution) {
        // A sharable channel qualifies when it can carry images if the post shares only images
        // and, under requireDistribution, its provider equals the post's normalized provider
        // ignoring case. A non-sharable channel qualifies only for a restricted provider with
        // requireDistribution, and is then compared to the post's provider without normalizing.
        if (channel.sharable) {
            return (!post.shareImagesOnly || ChannelUtils.supportsImages(channel.provider))
                    && (!requireDistribution || (
                            channel.provider.equalsIgnoreCase(CommentPermissions.normalizeProvider(post.provider))
            ));
        } else {
            if (ChannelUtils.isProviderRestricted(channel.provider) && requireDistribution) {
                return channel.provider.equalsIgnoreCase(post.provider);
            } else {
                return false;
            }
        }
    }

    /**
     * Unlike isChannelForPost, with requireDistribution only the normalized provider match counts,
     * and image support and restriction are not checked; without it, the provider must support
     * images when needed and must not be restricted.
     */
    public static boolean isProviderForPost(@NonNull String provider, @NonNull DsApiPost post, boolean requireDistribution) {
        if (requireDistribution) {
            return provider.equalsIgnoreCase(CommentPermissions.normalizeProvider(post.provider));
        } else {
            return (!post.shareImagesOnly || ChannelUtils.supportsImages(provider)) && !ChannelUtils.isProviderRestricted(provider);
        }
    }

    @NonNull private static List<DsApiUserChannel> sortChannels(@NonNull List<DsApiUserChannel> channels) {
        // Sorts the given list in place; findChannelsForPost passes a newly filtered list, so the
        // session user's own channel order is untouched.
        Collections.sort(channels, new Comparator<DsApiUserChannel>() {
            @Override
            public int compare(DsApiUserChannel left, DsApiUserChannel right) {
                // Ties on provider fall back to display name, and both are compared ignoring case.
                int orderByProvider = left.provider.compareToIgnoreCase(right.provider);
                if (orderByProvider == 0) {
                    return left.displayName.compareToIgnoreCase(right.displayName);
                } else {
                    return orderByProvider;
                }
            }
        });
        return channels;
    }
}
