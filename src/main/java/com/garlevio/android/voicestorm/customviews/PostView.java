/*
 * Renders one API post as a card inside a RelativeLayout. onFinishInflate looks up child views
 * once, registers this class as their click listener and caches the original layout params of the
 * inner container, the points label and the media view. Many child views are optional, so each use
 * is null-checked. bind(post, position) fills every child from the post, resolves image or video
 * data into the reused mediaState, and then rewrites layout params according to whether the header
 * area ended up empty and whether the post is a video. Clicks are routed by view id to a
 * ViewCallback or a ShareCallback, which callers set after inflation.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.PostMediaResolver;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.FullscreenChromeClient.FullscreenListener;
import com.garlevio.android.voicestorm.viewpost.ViewPostMediaState;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiProviderReaction;

/**
 * Serves as the single click and long-click listener for its own children, so onClick and
 * onLongClick tell sources apart by view id rather than by listener instance.
 */
public class PostView extends RelativeLayout implements View.OnClickListener,
    View.OnLongClickListener {

  protected ViewGroup innerViewContainer;

  /**
   * Original params of the inner container, captured at inflation. applyInnerLayout restores this
   * object whenever no extra rule is needed, so a recycled view does not keep a rule added for an
   * earlier post.
   */
  private ViewGroup.LayoutParams innerLayoutParams;

  protected ViewGroup upperViewContainer;

  /**
   * Cached original params of the points label. Per-post variants are always built as copies of
   * this object, so it keeps its original margins and rules.
   */
  private RelativeLayout.LayoutParams pointsLayoutParams;

  /**
   * Original media params with their margins. When the header is empty, a copy with topMargin set
   * to 0 is used, and this object is restored otherwise.
   */
  private ViewGroup.MarginLayoutParams mediaMarginParams;
  protected CreatorView creatorView;

  protected TextView subtitle;
  protected TextView body;

  protected View menuView;

  protected ImageView pinnedIcon;

  protected DocumentsView documentsView;

  protected NoteView noteView;

  protected AuthorView authorView;

  protected ImageButton lockButton;
  public FloatingActionButton shareFab;
  /**
   * Resolved once at inflation and applied only to provider posts in applyBackground.
   */
  private int innerBackgroundColor;
  private ViewGroup reactionsContainer;
  protected TextView publishDate, userShareCount, permalink, title, altTitle, viewCount, points;
  protected View permalinkViewCountContainer;
  public MediaView mediaView;
  protected DiscussionHeaderView discussionHeaderView;
  protected ViewCallback viewCallback;
  protected ShareCallback shareCallback;

  /**
   * Always three slots, matching the ids post_reaction_0 to post_reaction_2. The entries stay null
   * when the layout has no reactions container.
   */
  TextView[] reactionViews;

  /**
   * Created lazily by ensureAnimationActions and reused for every share FAB animation.
   */
  private Runnable showRunnable;
  private Runnable hideRunnable;
  /**
   * A single instance reused across binds. bind overwrites its fields for each post instead of
   * allocating a new one.
   */
  public ViewPostMediaState mediaState;

  public PostView(Context context) {
    this(context, null);
  }

  public PostView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Only innerViewContainer and title are dereferenced without a null check, so every layout used
   * with this class must contain post_inner_view_container and post_title. All other child ids are
   * optional.
   */
  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    menuView = findViewById(R.id.menu_post);

    innerViewContainer = (ViewGroup) findViewById(R.id.post_inner_view_container);
    innerViewContainer.setOnClickListener(this);

    pinnedIcon = (ImageView) findViewById(R.id.post_pinned);

    creatorView = (CreatorView) findViewById(R.id.post_creator_view);
    if (creatorView != null) {
      creatorView.setOnClickListener(this);
    }

    body = (TextView) findViewById(R.id.post_body);
    if (body != null) {
      body.setOnClickListener(this);
    }

    upperViewContainer = (ViewGroup) findViewById(R.id.post_upper_view_container);

    // Captured before any bind changes the container's params, so it holds the layout file's
    // values.
    innerLayoutParams = innerViewContainer.getLayoutParams();

    title = (TextView) findViewById(R.id.post_title);
    altTitle = (TextView) findViewById(R.id.post_title_alt);
    title.setOnClickListener(this);
    subtitle = (TextView) findViewById(R.id.post_subtitle);
    if (subtitle != null) {
      subtitle.setOnClickListener(this);
    }

    mediaView = (MediaView) findViewById(R.id.post_media_container);
    if (mediaView != null) {
      mediaView.setOnClickListener(this);
      mediaView.setOnLongClickListener(this);
      // The cast requires the media view's parent to give it margin-capable params.
      mediaMarginParams = (ViewGroup.MarginLayoutParams) mediaView.getLayoutParams();
    }

    noteView = (NoteView) findViewById(R.id.note_view);

    authorView = (AuthorView) findViewById(R.id.post_author_view);

    documentsView = (DocumentsView) findViewById(R.id.documents_view);

    permalink = (TextView) findViewById(R.id.post_permalink);
    if (permalink != null) {
      permalink.setTextColor(MessageUtils.resolveTextColor(this));
      permalink.setOnClickListener(this);
    }

    viewCount = (TextView) findViewById(R.id.post_view_count);
    permalinkViewCountContainer = findViewById(R.id.post_permalink_view_count_container);

    publishDate = (TextView) findViewById(R.id.post_publish_date);
    if (publishDate != null) {
      publishDate.setOnClickListener(this);
    }

    points = (TextView) findViewById(R.id.post_points);
    if (points != null) {
      // The cast requires points to be a direct child of a RelativeLayout, since its rules are
      // copied later.
      pointsLayoutParams = (RelativeLayout.LayoutParams) points.getLayoutParams();
    }

    userShareCount = (TextView) findViewById(R.id.post_user_share_count);

    lockButton = (ImageButton) findViewById(R.id.post_lock);
    if (lockButton != null) {
      lockButton.setOnClickListener(this);
    }
    shareFab = (FloatingActionButton) findViewById(R.id.post_share_fab);
    if (shareFab != null) {
      // Below Lollipop, an 8dp right margin is applied to the FAB's existing params.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        final ViewGroup.MarginLayoutParams layoutParams =
            (ViewGroup.MarginLayoutParams) shareFab.getLayoutParams();
        layoutParams.setMargins(0, 0, ObjectUtils.dpToPx(getContext(), 8), 0);
        shareFab.setLayoutParams(layoutParams);
      }
      // newDrawable followed by mutate gives the FAB its own drawable state, so the color filter
      // does not reach other users of the same drawable resource.
      Drawable shareDrawable = getResources().getDrawable(R.drawable.ic_share_white)
          .getConstantState()
          .newDrawable();
      shareDrawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
      shareFab.setImageDrawable(shareDrawable);
      shareFab.setOnClickListener(this);
    }
    reactionsContainer = (ViewGroup) findViewById(R.id.post_reactions);
    this.reactionViews = new TextView[3];
    if (reactionsContainer != null) {
      reactionViews[0] = (TextView) reactionsContainer.findViewById(R.id.post_reaction_0);
      reactionViews[1] = (TextView) reactionsContainer.findViewById(R.id.post_reaction_1);
      reactionViews[2] = (TextView) reactionsContainer.findViewById(R.id.post_reaction_2);
    }
    discussionHeaderView = (DiscussionHeaderView) findViewById(R.id.post_discussion_header_view);
    innerBackgroundColor = ContextCompat.getColor(getContext(), R.color.bg_post_social_content);
    // Starts with no image and no video. bind fills it for each post.
    mediaState = new ViewPostMediaState(null, null);
  }

  /**
   * The setters run before the layout step because isHeaderEmpty reads the content and visibility
   * they leave behind (the upper container, authorView, altTitle). The return value is whatever
   * imageInfo was resolved, which may be null.
   */
  public DsApiImageInfo bind(DsApiPost post, int position) {
    setTitleAndDescription(post);
    setSubTitle(post);
    setCreatorView(post);
    setPin(post);
    setNotes(post);
    setAuthorView(post);
    setDocumentsView(post);
    setPermalinkAndViewCount(post);
    setPublishDate(post);
    setLockIcon(post);
    setShareInfo(post);
    setReactions(post);

    setDiscussionHeaderView(post);

    // When a video is resolved, the post's image info is still used. The video's width and height
    // are copied onto it so both describe the same size.
    if (PostMediaResolver.resolveVideoInto(post, position, mediaState)) {
      mediaState.imageInfo = CommentPermissions.getImageInfo(post, position);
      // if media info was not present, and we were able to resolve one more easily from the
      // content, fill it with some defaults
      if (mediaState.imageInfo == null && PostMediaResolver.HostedVideoResolver.isApplicable(post)) {
        mediaState.imageInfo = new DsApiImageInfo();
        mediaState.imageInfo.mimeType = mediaState.videoMedia.mimeType;
        mediaState.imageInfo.url = mediaState.videoMedia.url;
      }

      if (mediaState.imageInfo != null) {
        mediaState.imageInfo.width = mediaState.videoMedia.width;
        mediaState.imageInfo.height = mediaState.videoMedia.height;
      }
    } else {
      mediaState.imageInfo = CommentPermissions.getImageInfo(post, position);
      // Clearing videoMedia keeps a video resolved for an earlier post from surviving on a
      // recycled view.
      mediaState.videoMedia = null;
    }
    mediaState.position = position;
    if (mediaView != null) {
      // maxHeight is read from the view before setMediaState, so the state carries the view's
      // current limit.
      mediaState.maxHeight = mediaView.getMaxHeight();
      mediaView.setMediaState(mediaState);
    }
    applyBackground(post);

    // Evaluated only after every setter has run, so it reflects this post rather than the previous
    // one.
    boolean headerEmpty = isHeaderEmpty();

    boolean isVideo = post.getPostType() == DsApiEnums.ArticleTypeEnum.Video;

    applyPointsLayout(headerEmpty, mediaState.hasInlineVideo(), isVideo);

    applyInnerLayout(headerEmpty, isVideo);

    applyMediaLayout(headerEmpty);

    return mediaState.imageInfo;
  }

  /**
   * True only when all three header parts are missing or hidden. A view that is null counts as
   * empty.
   */
  private boolean isHeaderEmpty() {
    return (upperViewContainer == null || !MessageUtils.hasContent(upperViewContainer))
        && (authorView == null || authorView.getVisibility() != View.VISIBLE)
        && (altTitle == null || altTitle.getVisibility() != View.VISIBLE);
  }

  /**
   * The header-empty case builds a new params object, so the cached mediaMarginParams keep their
   * original top margin for later non-empty binds.
   */
  private void applyMediaLayout(boolean headerEmpty) {
    if (mediaView != null) {
      if (headerEmpty) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(mediaMarginParams);
        layoutParams.topMargin = 0;
        mediaView.setLayoutParams(layoutParams);
      } else {
        mediaView.setLayoutParams(mediaMarginParams);
      }
    }
  }

  /**
   * Styles the points label for inline video and places it below the media for videos, or
   * without top margin when the header is empty.
   */
  private void applyPointsLayout(boolean headerEmpty, boolean isInlineVideo, boolean isVideo) {
    // Colors are set on both branches, so a recycled label never keeps inline-video styling. Each
    // layout variant copies pointsLayoutParams, meaning size and margins from the copy constructor
    // plus rules from copyRules, and then changes only what it needs.
    if (points != null) {
      if (isInlineVideo) {
        points.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.translucent_bg));
        points.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
      } else {
        points.setBackground(null);
        points.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_black));
      }
      if (isVideo) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(pointsLayoutParams);
        MessageUtils.copyRules(pointsLayoutParams, layoutParams);
        // For a video post, the label is placed below the media container with no top margin.
        layoutParams.addRule(BELOW, R.id.post_media_container);
        layoutParams.topMargin = 0;
        points.setLayoutParams(layoutParams);
      } else if (headerEmpty) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(pointsLayoutParams);
        MessageUtils.copyRules(pointsLayoutParams, layoutParams);
        layoutParams.topMargin = 0;
        points.setLayoutParams(layoutParams);
      } else {
        // Passing the cached object back restores the layout file's placement after an earlier
        // video or empty-header bind.
        points.setLayoutParams(pointsLayoutParams);
      }
    }
  }

  /**
   * Only the combination of an empty header and a video post adds a rule, placing the container
   * below menu_post. The copy is built from ViewGroup.LayoutParams, so it carries the width and
   * height of the cached params. Every other case reinstates the cached params.
   */
  private void applyInnerLayout(boolean headerEmpty, boolean isVideo) {
    if (headerEmpty) {
      if (isVideo) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(innerLayoutParams);
        layoutParams.addRule(BELOW, R.id.menu_post);
        innerViewContainer.setLayoutParams(layoutParams);
      } else {
        innerViewContainer.setLayoutParams(innerLayoutParams);
      }
    } else {
      innerViewContainer.setLayoutParams(innerLayoutParams);
    }
  }

  /**
   * Provider posts get the social-content background. All others have their background cleared, so
   * a recycled view does not keep a previous post's color.
   */
  private void applyBackground(DsApiPost post) {
    if (CommentPermissions.isProviderPost(post.provider)) {
      innerViewContainer.setBackgroundColor(innerBackgroundColor);
    } else {
      innerViewContainer.setBackground(null);
    }
  }

  public void setMediaListener(VideoPlayerView.PlayerListener mediaListener) {
    if (mediaView != null) {
      mediaView.setPlayerListener(mediaListener);
    }
  }

  public void setFullScreenListener(FullscreenListener fullscreenListener) {
    if (mediaView != null) {
      mediaView.setFullScreenListener(fullscreenListener);
    }
  }

  /**
   * Text is cleared first so that fields a branch does not set stay empty. For a provider post,
   * three cases apply. The Twitter channel type shows the post title, followed by a space and the
   * first link's url when the title does not already contain it. Other providers with links show
   * the first link's title in title and the post title in altTitle. Providers without links show
   * only the title. Non-provider posts show the title plus the description in body.
   */
  private void setTitleAndDescription(DsApiPost post) {
    title.setText(null);
    if (altTitle != null) {
      altTitle.setText(null);
    }
    if (body != null) {
      body.setText(null);
    }
    if (CommentPermissions.isProviderPost(post.provider)) {
      // Enum.valueOf requires post.provider to equal a constant name exactly, or it throws
      // IllegalArgumentException.
      if (DsApiEnums.ChannelTypeEnum.valueOf(post.provider)
          == DsApiEnums.ChannelTypeEnum.Twitter) {
        title.setText(post.title);
        if (hasLinks(post)) {
          String url = post.links.get(0).url;
          if (!post.title.contains(url)) {
            title.append(" ");
            title.append(url);
          }
        }
      } else {
        if (hasLinks(post)) {
          title.setText(firstLinkTitle(post));
          if (altTitle != null) {
            altTitle.setText(post.title);
          }
        } else {
          title.setText(post.title);
        }
      }
    } else {
      title.setText(post.title);
      if (body != null) {
        body.setText(post.description);
      }
    }

    // The title is hidden when it is empty or when ObjectUtils.isSameText matches it with the body
    // text, so a post whose title repeats its description shows that text once. altTitle and body
    // are shown only when non-empty.
    title.setVisibility(!TextUtils.isEmpty(title.getText())
        && !ObjectUtils.isSameText(title.getText(), body == null ? null : body.getText())
        ? VISIBLE : GONE);
    if (altTitle != null) {
      altTitle.setVisibility(TextUtils.isEmpty(altTitle.getText()) ? GONE : VISIBLE);
    }
    if (body != null) {
      body.setVisibility(!TextUtils.isEmpty(body.getText()) ? VISIBLE : GONE);
    }
  }

  private void setSubTitle(DsApiPost post) {
    if (subtitle != null) {
      if (!TextUtils.isEmpty(post.tagLine)) {
        subtitle.setVisibility(VISIBLE);
        subtitle.setText(post.tagLine);
        // The listener is attached again here because the empty branch removes it on an earlier
        // bind.
        subtitle.setOnClickListener(this);
      } else {
        subtitle.setText(null);
        subtitle.setOnClickListener(null);
        subtitle.setVisibility(GONE);
      }
    }
  }

  protected void setNotes(DsApiPost post) {
    if (noteView != null) {
      if (!TextUtils.isEmpty(post.creatorComments)) {
        noteView.setNotes(post.creatorComments);
        noteView.setVisibility(VISIBLE);
      } else {
        noteView.setVisibility(GONE);
      }
    }
  }

  private void setAuthorView(DsApiPost post) {
    if (authorView != null) {
      authorView.bindPost(post);
    }
  }

  private void setShareInfo(DsApiPost post) {
    // One canShare decision drives both the user share count and the points label.
    boolean displaySharePoints = CommentPermissions.canShare(post);
    updateShareCount(post, displaySharePoints);
    updateSharePoints(post, displaySharePoints);
  }

  private void setDocumentsView(DsApiPost post) {
    if (documentsView != null) {
      documentsView.setDocuments(post.documents);
    }
  }

  private void setPermalinkAndViewCount(DsApiPost post) {
    // Permalink and view count are shown only for non-provider posts, and their shared container
    // follows the same flag.
    boolean displayViewData = !CommentPermissions.isProviderPost(post.provider);
    updatePermalink(post, displayViewData);
    updateViewCount(post, displayViewData);
    if (permalinkViewCountContainer != null) {
      permalinkViewCountContainer.setVisibility(displayViewData ? VISIBLE : GONE);
    }
  }

  private void updatePermalink(DsApiPost post, boolean displayViewData) {
    if (permalink != null) {
      // The permalink is shown only when view data is allowed, the post is not displayed in-app,
      // and a clean permalink exists.
      if (displayViewData && post.getDisplayMode() != DsApiEnums.DisplayModeEnum.DisplayInApp
          && !TextUtils.isEmpty(post.cleanPermaLink)) {
        permalink.setVisibility(VISIBLE);
        permalink.setText(Uri.parse(post.cleanPermaLink).getHost().replace("www.", ""));
        permalink.setTag(post.cleanPermaLink);
      } else {
        permalink.setVisibility(GONE);
      }
    }
  }

  private void updateViewCount(DsApiPost post, boolean displayViewData) {
    if (viewCount != null) {
      // Requires a positive viewedCount. The count is cast to int to pick the plural form, while
      // formatCount produces the displayed number. For example, 1 selects the singular string.
      if (displayViewData && !CommentPermissions.isProviderPost(post.provider)
          && post.statistics.viewedCount > 0) {
        viewCount.setVisibility(VISIBLE);
        viewCount.setText(getContext().getResources()
            .getQuantityString(R.plurals.post_views_count, (int) post.statistics.viewedCount,
                ObjectUtils.formatCount(post.statistics.viewedCount)));
      } else {
        viewCount.setVisibility(GONE);
      }
    }
  }

  public void setDocumentEventListener(DocumentsView.DocumentsListener documentsListener) {
    if (documentsView != null) {
      documentsView.setEventListener(documentsListener);
    }
  }

  private void setPublishDate(DsApiPost post) {
    if (publishDate != null) {
      publishDate.setText(
          DateFormatter.formatPublishDate(getContext(), post.publishDate.getTime()));
    }
  }

  private void setLockIcon(DsApiPost post) {
    if (lockButton != null) {
      // The lock is shown only when the post is neither sharable nor a social post.
      if (post.sharable || post.isSocialPost) {
        lockButton.setVisibility(GONE);
      } else {
        lockButton.setVisibility(VISIBLE);
      }
    }
  }

  private void setCreatorView(DsApiPost post) {
    if (creatorView != null) {
      // The date is cleared on every bind, so this card never shows a creator date.
      creatorView.setDate(null);
      if (post.creatorInfo != null) {
        creatorView.setUserOverview(post.creatorInfo);
        creatorView.setVisibility(VISIBLE);
      } else {
        creatorView.setVisibility(GONE);
      }
    }
  }

  private void setPin(DsApiPost post) {
    if (pinnedIcon != null) {
      pinnedIcon.setVisibility(post.pinned ? VISIBLE : GONE);
    }
  }

  private void updateShareCount(DsApiPost post, boolean displaySharePoints) {
    // When sharing is allowed, showing or hiding the count is left to
    // CommentPermissions.bindShareCount. Otherwise the count view is hidden here.
    if (displaySharePoints) {
      CommentPermissions.bindShareCount(getContext(), userShareCount, post);
    } else if (userShareCount != null) {
      userShareCount.setVisibility(View.GONE);
    }
  }

  private void updateSharePoints(@NonNull DsApiPost post, boolean displaySharePoints) {
    if (points != null) {
      // Points appear only with share permission and a sharePoints value above 0. The text is
      // cleared when hidden, and onLongClick depends on that: its toggle acts only when points has
      // text.
      if (displaySharePoints && post.sharePoints > 0) {
        points.setText(getContext().getString(R.string.post_share_points, post.sharePoints));
        points.setVisibility(VISIBLE);
      } else {
        points.setVisibility(GONE);
        points.setText(null);
      }
    }
  }

  public void setDiscussionHeaderView(@NonNull DsApiPost post) {
    if (discussionHeaderView != null) {
      discussionHeaderView.bindPost(post);
    }
  }

  public DiscussionHeaderView getDicussionHeaderView() {
    return discussionHeaderView;
  }

  public void animateShareFab(boolean visible) {
    // Animates only when the requested state differs from the current one. INVISIBLE counts as not
    // visible here. Showing sets VISIBLE at the start and then scales from 0 to 1. Hiding scales
    // to 0 and sets GONE at the end, so the FAB stays visible while it shrinks.
    if (shareFab != null && visible != (shareFab.getVisibility() == VISIBLE)) {
      final float fabAnimScale = visible ? 1f : 0f;

      ViewPropertyAnimatorCompat animator =
          ViewCompat.animate(shareFab).scaleX(fabAnimScale).scaleY(fabAnimScale);

      ensureAnimationActions();
      if (visible) {
        animator.withStartAction(showRunnable);
      } else {
        animator.withEndAction(hideRunnable);
      }
    }
  }

  private void ensureAnimationActions() {
    // Both runnables are created together the first time either is missing. They read the shareFab
    // field when they run.
    if (showRunnable == null || hideRunnable == null) {
      showRunnable = new Runnable() {
        @Override public void run() {
          shareFab.setVisibility(View.VISIBLE);
        }
      };
      hideRunnable = new Runnable() {
        @Override public void run() {
          shareFab.setVisibility(View.GONE);
        }
      };
    }
  }

  public void setViewCallback(ViewCallback viewCallback) {
    this.viewCallback = viewCallback;
    // With a callback, the container is clickable and routes to onClick. Without one, the listener
    // is removed and clickable is reset, because attaching a listener had made the container
    // clickable. The media long-click listener stays in place.
    if (this.viewCallback != null) {
      innerViewContainer.setOnClickListener(this);
    } else {
      //we still at least have the media long click listener.
      innerViewContainer.setOnClickListener(null);
      innerViewContainer.setClickable(false);
    }
  }

  public void setShareCallback(ShareCallback shareCallback) {
    this.shareCallback = shareCallback;
  }

  public void setDiscussionCallback(DiscussionHeaderView.DiscussionCallback discussionCallback) {
    if (discussionHeaderView != null) {
      discussionHeaderView.setCallback(discussionCallback);
    }
  }

  /**
   * All three slots are reset first, so a recycled view never shows, describes or reacts with a
   * previous post's reactions. The container is hidden when the post has no reactions or the
   * resolved array is null or empty.
   */
  public void setReactions(DsApiPost post) {
    if (reactionsContainer != null) {
      //clear configurations
      for (TextView rv : this.reactionViews) {
        rv.setVisibility(GONE);
        rv.setContentDescription(null);
        rv.setOnClickListener(null);
        rv.setClickable(false);
        rv.setTag(null);
      }
      if (!CommentPermissions.hasReactions(post)) {
        reactionsContainer.setVisibility(GONE);
        return;
      }
      DsApiProviderReaction[] reactions = CommentPermissions.getReactions(getContext(), post);
      if (reactions == null || reactions.length <= 0) {
        reactionsContainer.setVisibility(GONE);
        return;
      }
      reactionsContainer.setVisibility(VISIBLE);
      // Reaction i is shown in slot i. Each slot is styled for the provider, given the reaction's
      // text as its content description, and given a disabled-tint icon. The reaction type goes
      // into the tag, where onClick reads it.
      for (int i = 0; i < reactions.length; i++) {
        TextView reactionView = this.reactionViews[i];
        reactionView.setVisibility(VISIBLE);
        ViewGroup parent = (ViewGroup) reactionView.getParent();
        LinearLayout.LayoutParams layoutParams =
            (LinearLayout.LayoutParams) parent.getLayoutParams();
        CommentPermissions.applyReactionStyle(reactionView, layoutParams, post.provider);
        reactionView.setContentDescription(reactions[i].displayText);
        DsApiEnums.ProviderReactionTypeEnum reactionType = reactions[i].getReactionType();
        int reactionIconRes = CommentPermissions.getReactionIconRes(post.provider, reactionType);
        reactionView.setCompoundDrawablesWithIntrinsicBounds(
            ObjectUtils.resourceIcon(getContext(), reactionIconRes)
                .withTint(R.color.icon_tint_disabled)
                .build(), null, null, null);
        reactionView.setOnClickListener(this);
        reactionView.setTag(reactions[i].getReactionType());
      }

      // Runs after the next layout pass, when the slots' parents have measured sizes.
      ViewTreeObserver observer = reactionsContainer.getViewTreeObserver();

      if (observer.isAlive()) {
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            // The listener removes itself first, so it runs once per bind.
            ObjectUtils.removeGlobalLayoutListener(reactionsContainer, this);
            for (final TextView view : reactionViews) {
              final View parent = (View) view.getParent();
              // Each parent takes its slot's visibility. Each visible slot gets a TouchDelegate
              // covering its parent's drawing rect, so a tap anywhere in the parent reaches the
              // reaction view.
              parent.setVisibility(view.getVisibility());
              if(view.getVisibility() == View.VISIBLE) {
                Rect rect = new Rect();
                parent.getDrawingRect(rect);
                parent.setTouchDelegate(new TouchDelegate(rect, view));
              }
            }
          }
        });
      }
    }
  }

  /**
   * Most ids, and any id not listed, end in onPostClicked when a view callback is set.
   * view_media_native_video does nothing. A reaction pulses and passes the reaction type stored in
   * its tag. The share FAB passes null, meaning no specific reaction.
   */
  @Override public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.post_creator_view:
      case R.id.post_inner_view_container:
      case R.id.post_publish_date:
        if (viewCallback != null) {
          viewCallback.onPostClicked();
        }
        break;
      case R.id.view_media_image:
      case R.id.post_media_container:
        if (viewCallback != null) {
          viewCallback.onPostClicked();
        }
        break;
      case R.id.view_media_native_video:
        break;
      case R.id.post_permalink:
      case R.id.post_view_now:
        if (viewCallback != null) {
          viewCallback.onPostClicked();
        }
        break;
      case R.id.post_reaction_0:
      case R.id.post_reaction_1:
      case R.id.post_reaction_2:
        ObjectUtils.pulse(v);
        if (shareCallback != null) {
          shareCallback.onShare((DsApiEnums.ProviderReactionTypeEnum) v.getTag());
        }
        break;
      case R.id.post_share_fab:
        if (shareCallback != null) {
          shareCallback.onShare(null);
        }
        break;
      default:
        if (viewCallback != null) {
          viewCallback.onPostClicked();
        }
        break;
    }
  }

  @Override public boolean onLongClick(View v) {
    // Only view_media_image is handled. It toggles the points label when the label has text, and
    // it returns true even when there is nothing to toggle. Any other id returns false.
    boolean handled = false;
    switch (v.getId()) {
      case R.id.view_media_image:
        if (points != null
            && !TextUtils.isEmpty(points.getText())) {
          points.setVisibility(points.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
        handled = true;
        break;
    }
    return handled;
  }

  public static boolean hasLinks(DsApiPost post) {
    // False for both a null list and an empty list.
    return post.links != null && post.links.size() > 0;
  }

  public static String firstLinkTitle(DsApiPost post) {
    // Requires hasLinks(post) to be true, since it reads the first element directly.
    return post.links.get(0).title;
  }

  public interface ShareCallback {
    void onShare(DsApiEnums.ProviderReactionTypeEnum reactionType);
  }

  public interface ViewCallback {
    void onPostClicked();
  }

  public void pauseMedia() {
    if (mediaView != null) {
      mediaView.release();
    }
  }

  /**
   * Given an api post, grab the appropriate icon and set it into a view
   */
  public static boolean loadProviderIcon(Context context, DsApiPost post, ImageView iconView) {
    // Returns true only when iconView is non-null, the provider maps to a non-zero resource, and
    // that drawable loads. The icon is sized to a post_provider_icon_size square. Every failure
    // path that has a view clears the image and description and hides the view.
    boolean hasIcon = true;
    if (iconView != null) {
      int resource = ChannelUtils.getProviderIconRes(context,
          CommentPermissions.getProviderType(post.provider), true);
      if (resource != 0) {
        Drawable locationIcon = ObjectUtils.getDrawable(context, resource);
        if (locationIcon != null) {
          int size = context.getResources().getDimensionPixelSize(R.dimen.post_provider_icon_size);
          locationIcon.setBounds(0, 0, size, size);
          iconView.setImageDrawable(locationIcon);
          iconView.setContentDescription(post.provider);
          iconView.setVisibility(View.VISIBLE);
        } else {
          hasIcon = false;
        }
      } else {
        hasIcon = false;
      }

      if (!hasIcon) {
        iconView.setImageDrawable(null);
        iconView.setContentDescription(null);
        iconView.setVisibility(View.GONE);
      }
    } else {
      hasIcon = false;
    }
    return hasIcon;
  }
}
