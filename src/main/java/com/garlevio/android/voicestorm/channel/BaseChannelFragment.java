/*
 * Once a channel is added, reloads the profile and then redraws the subclass's channel list,
 * confirming with a snackbar that names the channel type when one is known; failures show a dialog
 * or go through handleApiError.
 */
package com.garlevio.android.voicestorm.channel;

import android.support.design.widget.Snackbar;
import android.text.TextUtils;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.profile.ProfileManager;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiUser;

/**
 * Base for fragments that show the user's channels and refresh them after a channel is added.
 */
public abstract class BaseChannelFragment extends BaseFragment {

    /**
     * On success the channel id is bound into the callback ahead of the profile response, which is
     * why onRefreshChannel takes (channelId, response) in that order.
     */
    protected void showAddChannelResult(boolean success, String error, long channelId) {
        if (success) {
            // Asynchronously refresh our in-memory profile, then delegate to this.onRefreshChannel to actually display the channel.
            ProfileManager.attach(getFragmentManager()).loadProfile(createCallback("onRefreshChannel").withArgs(channelId));
        } else {
            MessageDialog.showSimpleDialog(getActivity(), error, true);
        }
    }

    /**
     * Reached by name through createCallback, so renaming it or changing its parameters breaks the
     * profile-load callback.
     */
    @CallbackKeep
    private void onRefreshChannel(long channelId, DsApiResponse<DsApiUser> response) {
        if (ApiResponses.isSuccessful(response)) {
            refreshChannelList();
            String type = ChannelUtils.getChannelTypeName(channelId);
            String success;
            // An empty type name falls back to the generic message that names no type.
            if (!TextUtils.isEmpty(type)) {
                success = getString(R.string.profile_channel_added_with_type, type);
            } else {
                success = getString(R.string.profile_channel_added);
            }
            Snackbar.make(getView(), success, Snackbar.LENGTH_LONG).show();
        } else {
            handleApiError(true, getString(R.string.add_channel_error_default), null, response.error);
        }
    }

    protected abstract void refreshChannelList();

}
