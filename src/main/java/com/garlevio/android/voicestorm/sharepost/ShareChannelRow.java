package com.garlevio.android.voicestorm.sharepost;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.databinding.ChannelHorizontalBinding;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

/**
 * One selected channel on the share screen: its icon, which the member taps to leave the channel
 * out of (or put it back into) this share. A reaction hides the channels of other providers.
 */
public class ShareChannelRow {
	private static final float UNSELECTED_ALPHA = 0.4f;

	public final DsApiUserChannel channel;
	public final View rootView;
	/**
	 * Selected while the channel takes part in the share.
	 */
	public final View target;
	private final ChannelHorizontalBinding binding;
	private boolean visible = true;

	public ShareChannelRow(SharePostFragment fragment, ViewGroup parent, DsApiUserChannel channel) {
		this.channel = channel;
		binding = ChannelHorizontalBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
		rootView = binding.getRoot();
		target = binding.channelImage;
		setSelected(true);
		binding.setSharePost(this);
		binding.executePendingBindings();
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isAuthRequired() {
		return channel.getStatus() == DsApiEnums.UserChannelStatusEnum.AuthRequired;
	}

	/**
	 * Only a channel of the reaction's provider stays shown and selected.
	 */
	public void applyReactionProvider(String provider) {
		visible = channel.provider != null && channel.provider.equalsIgnoreCase(provider);
		setSelected(visible);
		binding.setSharePost(this);
		binding.executePendingBindings();
	}

	public void onChannelClick(View view) {
		setSelected(!target.isSelected());
	}

	private void setSelected(boolean selected) {
		target.setSelected(selected);
		target.setAlpha(selected ? 1f : UNSELECTED_ALPHA);
	}
}
