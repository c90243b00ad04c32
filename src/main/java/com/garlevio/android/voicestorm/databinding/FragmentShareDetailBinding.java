/*
 * Binds a share-detail screen whose only bound input is an author avatar URL. Most of its sixteen
 * mapped views are public fields for the fragment to fill in directly. The constructor maps the
 * hierarchy and calls invalidateAll; its full-rebind bit sets the post layout background and loads
 * the avatar. setAvatarUrl marks bit 0x1, so later passes redo only the avatar load.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.android.voicestorm.customviews.PostView;

public class FragmentShareDetailBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.note_view, 4);
        sViewsWithIds.put(R.id.post_author_view, 5);
        sViewsWithIds.put(R.id.post_view, 6);
        sViewsWithIds.put(R.id.post_media_container, 7);
        sViewsWithIds.put(R.id.post_author_view_container, 8);
        sViewsWithIds.put(R.id.post_divider, 9);
        sViewsWithIds.put(R.id.post_title, 10);
        sViewsWithIds.put(R.id.post_body, 11);
        sViewsWithIds.put(R.id.post_share_fab, 12);
        sViewsWithIds.put(R.id.share_details_comment, 13);
        sViewsWithIds.put(R.id.share_details_date, 14);
        sViewsWithIds.put(R.id.share_details_channel_stats, 15);
    }

    @NonNull
    public final FrameLayout postAuthorContainer;
    @NonNull
    public final TextView postBody;
    @NonNull
    public final View postDivider;
    @NonNull
    public final RelativeLayout postLayout;
    @NonNull
    public final MediaView postMediaView;
    @NonNull
    public final FloatingActionButton postShareFab;
    @NonNull
    public final TextView postTitle;
    @NonNull
    public final PostView postView;
    @NonNull
    public final LinearLayout shareChannelStats;
    @NonNull
    public final TextView shareDetailsComment;
    @NonNull
    public final TextView shareDetailsDate;
    @Nullable
    public final View noteView;
    @Nullable
    public final View postAuthorView;
    /**
     * The only value executeBindings reads; it feeds the authorAvatar image load.
     */
    @Nullable
    private String avatarUrl;
    @NonNull
    private final ScrollView scrollView;
    @Nullable
    private com.garlevio.android.voicestorm.myshares.PostDetailFragment share;
    @NonNull
    public final ImageView authorAvatar;
    @NonNull
    private final LinearLayout rootLayout;
    // bit 0: avatarUrl changed, bit 2: full rebind
    private long dirtyFlags = -1;

    public FragmentShareDetailBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Sixteen slots: the scroll view, post layout, root layout and avatar in 0 to 3, and the
        // id-only views after them.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[2];
        this.rootLayout.setTag(null);
        // Views reached through sViewsWithIds keep their tags; only the four tagged views in slots
        // 0 to 3 have theirs cleared.
        this.noteView = (View) bindings[4];
        this.postAuthorView = (View) bindings[5];
        this.postAuthorContainer = (FrameLayout) bindings[8];
        this.postBody = (TextView) bindings[11];
        this.postDivider = (View) bindings[9];
        this.postLayout = (RelativeLayout) bindings[1];
        this.postLayout.setTag(null);
        this.postMediaView = (MediaView) bindings[7];
        this.postShareFab = (FloatingActionButton) bindings[12];
        this.postTitle = (TextView) bindings[10];
        this.postView = (PostView) bindings[6];
        this.shareChannelStats = (LinearLayout) bindings[15];
        this.shareDetailsComment = (TextView) bindings[13];
        this.shareDetailsDate = (TextView) bindings[14];
        this.authorAvatar = (ImageView) bindings[3];
        this.authorAvatar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags with 0x4. It matches both the background mask 0x4 and the
            // avatar mask 0x5, so a full pass does both.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Bit 0x1 matches only mask 0x5, so a new URL reloads the avatar without touching the
     * background.
     */
    public void setAvatarUrl(@Nullable String AvatarUrl) {
        this.avatarUrl = AvatarUrl;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }

    public void setShare(@Nullable com.garlevio.android.voicestorm.myshares.PostDetailFragment Share) {
        this.share = Share;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copy-and-clear under the lock, so a URL set during this pass is picked up on the next
        // pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String avatarUrl = this.avatarUrl;

        // Only a full rebind sets the background, so MessageUtils.getBackground() is read on the
        // first pass and after each invalidateAll, never on a URL-only change.
        if ((dirtyFlags & 0x4L) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.postLayout, com.garlevio.android.voicestorm.util.MessageUtils.getBackground());
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Runs for URL changes and full rebinds. It passes "drawable/ic_user" and the
            // transform ViewUtils.transformFor gives for "circle"; a null URL is still passed on
            // to loadImage.
            com.garlevio.android.voicestorm.ViewUtils.loadImage(this.authorAvatar, avatarUrl, "drawable/ic_user", null, 0, com.garlevio.android.voicestorm.ViewUtils.transformFor("circle"));
        }
    }

    @NonNull
    public static FragmentShareDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application's default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentShareDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates fragment_share_detail and casts the resulting binding.
        return (FragmentShareDetailBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_share_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentShareDetailBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Fails with a RuntimeException unless the root's tag is "layout/fragment_share_detail_0";
        // a null tag fails too.
        if (!"layout/fragment_share_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentShareDetailBinding(bindingComponent, view);
    }
}
