/*
 * Shows a post's author as a name, a handle, a rounded profile image and a network icon, and hides
 * itself when none of these applies. bindPost and bindAuthor branch on the network's provider. For
 * most providers they run four per-part binders and OR their boolean results to decide whether the
 * whole view stays visible. The child views are looked up in onFinishInflate, so binding must
 * happen after inflation. Clicks on the name or the image open WebActivity with the profile URL
 * that the binders stored as the view's tag.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.activity.WebActivity;
import com.garlevio.android.voicestorm.image.RoundedImageOptions;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostAuthor;

public class AuthorView extends LinearLayout implements View.OnClickListener, ViewUtils.LoadListener {
	public AuthorView(Context context) {
		super(context);
	}

	public AuthorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AuthorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private TextView authorNameView;
	private ImageView providerAuthorImage;
	private TextView twitterHandleView;
	private ImageView channelProviderIcon;
	private ViewGroup container;

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		authorNameView = (TextView) findViewById(R.id.post_author_name);
		providerAuthorImage = (ImageView) findViewById(R.id.post_provider_author_image);
		twitterHandleView = (TextView) findViewById(R.id.post_twitter_handler);
		channelProviderIcon = (ImageView) findViewById(R.id.channel_provider_icon);
	}

	private void setContainer(ViewGroup view) {
		this.container = view;
	}

	/**
	 * Mirrors the visibility onto the container when one has been set, so hiding the author also
	 * hides that wrapper.
	 */
	@Override public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (container != null)
			container.setVisibility(visibility);
	}

	/**
	 * Reads author and provider straight from the post, so post itself must not be null.
	 */
	public boolean bindPost(DsApiPost post) {
		return bindAuthor(post.author, post.provider);
	}

	/**
	 * Returns whether anything was bound. A null author hides the view and returns false.
	 * GenericUrl and SyndicatedUrl providers hide the view but still return true.
	 */
	public boolean bindAuthor(DsApiPostAuthor author, String network) {
		boolean updated = false;
		if (author == null) {
			setVisibility(GONE);
		} else {
			switch (ChannelUtils.getProvider(network)) {
			case GenericUrl:
			case SyndicatedUrl:
				setVisibility(GONE);
				updated = true;
				break;
			default:
				// The |= operator on booleans does not short-circuit, so all four binders run and
				// each sets its own child's visibility even after an earlier one returned true.
				// The view stays visible only if at least one of them showed something.
				boolean intermediateUpdates = false;
				intermediateUpdates |= bindTwitterHandle(author, network);
				intermediateUpdates |= bindProviderImage(author, network);
				intermediateUpdates |= bindAuthorName(author, network);
				intermediateUpdates |= bindProviderIcon(author, network);

				setVisibility(intermediateUpdates ? VISIBLE : GONE);
				updated |= intermediateUpdates;
				break;
			}
		}

		return updated;
	}

	/**
	 * Only networks for which ChannelUtils.showsHandle holds get handle text, with the profile URL
	 * as tag. Other networks hide the handle and return false. author is read without a null
	 * check, so callers must pass a non-null author.
	 */
	public boolean bindTwitterHandle(DsApiPostAuthor author, String network) {
		boolean updated = false;
		if (ChannelUtils.showsHandle(network)) {
			twitterHandleView.setTag(author.profileUrl);
			twitterHandleView.setOnClickListener(this);
			updated = bindAuthorText(author, network, twitterHandleView);
		} else {
			twitterHandleView.setVisibility(GONE);
		}
		return updated;
	}

	/**
	 * Loads the profile image through ViewUtils with ic_user as the fallback resource, this view
	 * as the load listener and the author's userId as an extra argument. Returns true only when
	 * the image is shown. A missing image view, a null author, an empty network or a network that
	 * hides author images all return false.
	 */
	public boolean bindProviderImage(DsApiPostAuthor author, String network) {
		boolean updated = false;
		if (providerAuthorImage != null) {
			if (author != null && !CommentPermissions.isEmpty(network) && ChannelUtils.showsAuthorImage(network)) {
				// The rounded rect is sized from the layout params. MATCH_PARENT and WRAP_CONTENT are
				// negative values, which leave the image its own size.
				RectF imageWrapperSize = new RectF(0, 0, providerAuthorImage.getLayoutParams().width, providerAuthorImage.getLayoutParams().height);
				// Both corner radii are 5 dp, converted to pixels for the current screen density.
				RoundedImageOptions options = RoundedImageOptions.create();
				options.setRoundedRect(imageWrapperSize, ObjectUtils.dpToPx(getContext(), 5.0F), ObjectUtils.dpToPx(getContext(), 5.0F));
				ViewUtils.loadImageInto(getContext(), providerAuthorImage, author.profileImageUrl, R.drawable.ic_user, this,
						author.userId, options);

				providerAuthorImage.setTag(author.profileUrl);
				providerAuthorImage.setOnClickListener(this);
				providerAuthorImage.setVisibility(View.VISIBLE);

				if (!updated)
					updated = true;
			} else {
				providerAuthorImage.setVisibility(GONE);
			}
		}
		return updated;
	}

	@Override public void onLoadingChanged(boolean isLoading) {
		if (!isLoading) {
			providerAuthorImage.setImageResource(R.drawable.error_author_view);
		}
	}

	/**
	 * When the name view is missing, the empty first branch leaves everything untouched and
	 * returns false. The name is shown only when author and network are present and at least one
	 * of the three name fields is non-empty.
	 */
	public boolean bindAuthorName(DsApiPostAuthor author, String network) {
		boolean result = false;

		if (authorNameView == null) {
		} else if (author != null && !CommentPermissions.isEmpty(network)
				&& ObjectUtils.firstNonEmpty(author.providerUserName, author.postSourceName, author.author) != null) {
			// providerUserName is preferred, then postSourceName, then the author's own name (all a
			// YouTube post gives).
			authorNameView.setText(ObjectUtils.firstNonEmpty(author.providerUserName, author.postSourceName, author.author));
			authorNameView.setVisibility(VISIBLE);
			authorNameView.setTag(author.profileUrl);
			authorNameView.setOnClickListener(this);

			result = true;
		} else {
			authorNameView.setVisibility(GONE);
		}

		return result;
	}

	/**
	 * Shows the network's icon from ChannelUtils.getIconResId, called with true as third argument,
	 * whenever author and network are present.
	 */
	public boolean bindProviderIcon(DsApiPostAuthor author, String network) {
		boolean updated = false;
		if (channelProviderIcon != null) {
			if (author != null && !CommentPermissions.isEmpty(network)) {
				channelProviderIcon.setImageResource(ChannelUtils.getIconResId(getContext(), network, true));

				channelProviderIcon.setVisibility(View.VISIBLE);
				updated = true;
			} else {
				channelProviderIcon.setVisibility(GONE);
			}
		}
		return updated;
	}

	/**
	 * Static, so it works on any TextView. Twitter gets "@" before providerUserName, which is just
	 * "@" when that name is null. Facebook and LinkedIn kinds prefer providerUserName over author,
	 * YouTube uses author or an empty string, and others use author as is. With a non-null author
	 * but an empty network, nameText stays null, yet the view is shown and true is returned.
	 */
	public static boolean bindAuthorText(DsApiPostAuthor author, String network, TextView authorNameView) {
		boolean bound = false;
		if (authorNameView != null) {
			String nameText = null;
			if (author != null && !CommentPermissions.isEmpty(network)) {
				switch (ChannelUtils.getProvider(network)) {
				case Twitter:
					nameText = "@" + ObjectUtils.orEmpty(author.providerUserName);
					break;
				case Facebook:
				case FacebookPage:
				case LinkedIn:
				case LinkedInGroup:
				case LinkedInPage:
					nameText = ObjectUtils.firstNonEmpty(author.providerUserName, author.author);
					break;
				case YouTube:
					nameText = ObjectUtils.orEmpty(author.author);
					break;
				default:
					nameText = author.author;
					break;
				}
			}
			if (author != null) {
				authorNameView.setText(nameText);
				authorNameView.setVisibility(VISIBLE);
				bound = true;
			} else {
				authorNameView.setVisibility(GONE);
			}
		}

		return bound;
	}

	/**
	 * Only the name and author-image ids react to clicks. The tag must be the profile URL String
	 * set by the binders, and a null tag does nothing.
	 */
	@Override public void onClick(View v) {
		if ((v.getId() == R.id.post_author_name || v.getId() == R.id.post_provider_author_image) && v.getTag() != null) {
			Intent postUrl = new Intent(getContext(), WebActivity.class);
			postUrl.putExtra("com.garlevio.android.voicestorm.PostUrl", (String) v.getTag());
			getContext().startActivity(postUrl);
		}
	}

}
