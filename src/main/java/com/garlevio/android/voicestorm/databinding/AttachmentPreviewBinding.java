/*
 * Pushes five attachment-preview values (title, subtitle, image info, a video-play switch and a
 * social switch) into the views of the broadcast attachment preview layout. Each setter stores its
 * value, sets one bit in dirtyFlags and requests a rebind. executeBindings later takes and clears
 * those bits under the object lock, then updates only the views whose inputs changed. Bit 32
 * stands for a full refresh; the constructor sets it through invalidateAll, so the first pass
 * writes every view. The placeholder and divider visibility depend jointly on the title, the image
 * info and the social switch.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;

public class AttachmentPreviewBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @Nullable
    public final View authorView;
    /**
     * Starts at -1, with every bit set; the constructor's invalidateAll replaces it with bit 32
     * alone. Bits 1, 2, 4, 8 and 16 belong to videoPlay, title, social, subtitle and imageInfo.
     */
    private long dirtyFlags = -1;
    @NonNull
    public final View divider;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final MediaView mediaView;
    @NonNull
    public final View titlePlaceholder;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final TextView titleView;
    @Nullable
    private CharSequence title;
    @Nullable
    private DsApiImageInfo imageInfo;
    @Nullable
    private boolean videoPlay;
    @Nullable
    private boolean social;
    @Nullable
    private CharSequence subtitle;

    @NonNull
    public static AttachmentPreviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AttachmentPreviewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root view must carry exactly this layout tag; any other tag, including none, throws
        // instead of binding.
        if ("layout/broadcast_attachment_preview_0".equals(view.getTag())) {
            return new AttachmentPreviewBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        // Bit 32 is part of every mask that executeBindings tests, so it forces every view to be
        // rewritten on the next pass.
        synchronized (this) {
            this.dirtyFlags = 32;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit, including the full-refresh bit 32, means a pass has not run since
            // the last change.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setVideoPlay(boolean videoPlay) {
        // The field is written before the flag is set under the lock, so a pass that sees bit 1
        // also sees the new value. requestRebind schedules executeBindings rather than running it
        // inside the setter.
        this.videoPlay = videoPlay;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    public void setTitle(@Nullable CharSequence title) {
        // Bit 2 drives the title text and visibility, and through mask 54 also the placeholder and
        // divider.
        this.title = title;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(70);
        super.requestRebind();
    }

    public void setSocial(boolean social) {
        // Bit 4 drives the container background, and through mask 54 also the placeholder and
        // divider.
        this.social = social;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    public void setSubtitle(@Nullable CharSequence subtitle) {
        // Bit 8 drives only the subtitle text and its visibility.
        this.subtitle = subtitle;
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    public void setImageInfo(@Nullable DsApiImageInfo imageInfo) {
        // Bit 16 feeds the media view, and through mask 54 also the placeholder and divider.
        this.imageInfo = imageInfo;
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        int titlePlaceholderVisibility;
        int dividerVisibility;
        int colorBg = 0;
        int subtitleViewG = 0;
        int titleViewG = 0;
        // Copying and clearing under the lock keeps a bit that a setter sets during this pass for
        // the next pass instead of losing it. Bits above 32 are added only to this local copy and
        // record which branch each condition took.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean videoPlay = this.videoPlay;
        CharSequence title = this.title;
        boolean social = this.social;
        CharSequence subtitle = this.subtitle;
        DsApiImageInfo imageInfo = this.imageInfo;
        Drawable mediaViewVideoPlayOverlay = null;
        // Mask 33 is videoPlay or a full refresh. When videoPlay is false the overlay stays null,
        // and that null is still passed to the media view below.
        if ((dirtyFlags & 33) != 0) {
            if ((dirtyFlags & 33) != 0) {
                if (videoPlay) {
                    dirtyFlags |= 32768;
                } else {
                    dirtyFlags |= 16384;
                }
            }
            if (videoPlay) {
                mediaViewVideoPlayOverlay = getDrawableFromResource(this.mediaView, R.drawable.video_play_overlay);
            }
        }
        if ((dirtyFlags & 34) != 0) {
            int titleViewJavaLangObjectNull;
            if (title == null) {
                titleViewJavaLangObjectNull = 1;
            } else {
                titleViewJavaLangObjectNull = 0;
            }
            if ((dirtyFlags & 34) != 0) {
                if (titleViewJavaLangObjectNull != 0) {
                    dirtyFlags |= 131072;
                } else {
                    dirtyFlags |= 65536;
                }
            }
            // A null title hides the title view with GONE (8). Any non-null text, even an empty
            // one, leaves it VISIBLE (0).
            if (titleViewJavaLangObjectNull != 0) {
                titleViewG = 8;
            } else {
                titleViewG = 0;
            }
        }
        if ((dirtyFlags & 36) != 0) {
            if ((dirtyFlags & 36) != 0) {
                if (social) {
                    dirtyFlags |= 2097152;
                } else {
                    dirtyFlags |= 1048576;
                }
            }
            // Social content gets the bg_post_social_content color as the container background;
            // all other content gets the platform transparent color.
            if (social) {
                colorBg = getColorFromResource(this.container, R.color.bg_post_social_content);
            } else {
                colorBg = getColorFromResource(this.container, android.R.color.transparent);
            }
        }
        if ((dirtyFlags & 40) != 0) {
            int subtitleViewJavaLangObjectNull;
            if (subtitle == null) {
                subtitleViewJavaLangObjectNull = 1;
            } else {
                subtitleViewJavaLangObjectNull = 0;
            }
            if ((dirtyFlags & 40) != 0) {
                if (subtitleViewJavaLangObjectNull != 0) {
                    dirtyFlags |= 8388608;
                } else {
                    dirtyFlags |= 4194304;
                }
            }
            // The subtitle follows the same rule as the title: null gives GONE, anything else
            // gives VISIBLE.
            if (subtitleViewJavaLangObjectNull != 0) {
                subtitleViewG = 8;
            } else {
                subtitleViewG = 0;
            }
        }
        boolean imageInfoViewJavaLangObjectNull = false;
        // Mask 54 covers title, social, imageInfo and a full refresh, which are the inputs of the
        // placeholder and divider. Bit 512 records a null imageInfo.
        if ((dirtyFlags & 54) != 0) {
            if (imageInfo == null) {
                imageInfoViewJavaLangObjectNull = true;
            }
            if ((dirtyFlags & 54) != 0) {
                if (imageInfoViewJavaLangObjectNull) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
        }
        boolean imageInfoNullNotSocial = false;
        // The social switch matters here only when there is no image: imageInfoNullNotSocial
        // becomes true for non-social content.
        if ((dirtyFlags & 512) != 0) {
            if ((dirtyFlags & 36) != 0) {
                if (social) {
                    dirtyFlags |= 2097152;
                } else {
                    dirtyFlags |= 1048576;
                }
            }
            imageInfoNullNotSocial = !social;
            if ((dirtyFlags & 262144) != 0) {
                if (imageInfoNullNotSocial) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
        }
        // When an image is present the combined condition is reset to false, so it holds only for
        // a null image with non-social content. Bit 2048 then allows the title to be checked.
        if ((dirtyFlags & 54) != 0) {
            if (!imageInfoViewJavaLangObjectNull) {
                imageInfoNullNotSocial = false;
            }
            if ((dirtyFlags & 54) != 0) {
                if (imageInfoNullNotSocial) {
                    dirtyFlags |= 2048;
                } else {
                    dirtyFlags |= 1024;
                }
            }
        } else {
            imageInfoNullNotSocial = false;
        }
        // The title placeholder is shown only for a titled, non-social attachment without an image
        boolean showTitlePlaceholder = false;
        if ((dirtyFlags & 2048) != 0) {
            showTitlePlaceholder = title != null;
        }
        if ((dirtyFlags & 54) != 0) {
            if (!imageInfoNullNotSocial) {
                showTitlePlaceholder = false;
            }
            if ((dirtyFlags & 54) != 0) {
                if (showTitlePlaceholder) {
                    dirtyFlags |= 8192;
                    dirtyFlags |= 524288;
                } else {
                    dirtyFlags |= 4096;
                    dirtyFlags |= 262144;
                }
            }
            // Example: title "Hi", no image and social false give imageInfoNullNotSocial true, so
            // showTitlePlaceholder is true and both the placeholder and the divider are VISIBLE
            // (0). The same input with social true makes the placeholder GONE (8) and the divider
            // INVISIBLE (4).
            if (showTitlePlaceholder) {
                titlePlaceholderVisibility = 0;
            } else {
                titlePlaceholderVisibility = 8;
            }
        } else {
            // Outside mask 54 these values are never applied, because the placeholder and divider
            // are written only under that same mask.
            titlePlaceholderVisibility = 0;
            showTitlePlaceholder = false;
        }
        // Otherwise the divider is gone for non-social content and invisible for social content
        if ((dirtyFlags & 262144) != 0) {
            if ((dirtyFlags & 36) != 0) {
                if (social) {
                    dirtyFlags |= 2097152;
                } else {
                    dirtyFlags |= 1048576;
                }
            }
            boolean notSocial = !social;
            if ((dirtyFlags & 262144) != 0) {
                if (notSocial) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            if (notSocial) {
                dividerVisibility = 8;
            } else {
                dividerVisibility = 4;
            }
        } else {
            dividerVisibility = 0;
        }
        if ((dirtyFlags & 54) != 0) {
            // A shown placeholder overrides the social rule and makes the divider VISIBLE (0).
            // With an image present and non-social content, both the placeholder and the divider
            // end up GONE (8).
            if (showTitlePlaceholder) {
                dividerVisibility = 0;
            }
        } else {
            dividerVisibility = 0;
        }
        // View updates run last, each under the same mask that guarded its computed value, so
        // views whose inputs did not change are left untouched.
        if ((dirtyFlags & 40) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
            this.subtitleView.setVisibility(subtitleViewG);
        }
        if ((dirtyFlags & 54) != 0) {
            this.divider.setVisibility(dividerVisibility);
            this.titlePlaceholder.setVisibility(titlePlaceholderVisibility);
        }
        // Mask 48 is imageInfo or a full refresh; the media view receives the image info even when
        // it is null.
        if ((dirtyFlags & 48) != 0) {
            this.mediaView.setImageInfo(imageInfo);
        }
        if ((dirtyFlags & 33) != 0) {
            this.mediaView.setForegroundDrawable(mediaViewVideoPlayOverlay);
        }
        if ((dirtyFlags & 36) != 0) {
            // The resolved color int is wrapped as a drawable before it is set as the background.
            ViewBindingAdapter.setBackground(this.container, Converters.convertColorToDrawable(colorBg));
        }
        if ((dirtyFlags & 34) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
            this.titleView.setVisibility(titleViewG);
        }
    }

    static {
        // Only the author view is found by resource id, at slot 6; the other slots are filled from
        // the views' binding tags.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.author_view, 6);
    }

    public AttachmentPreviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // There are seven slots: 0 is the container root, 1 the divider, 2 the subtitle, 3 the
        // media view, 4 the title, 5 the placeholder and 6 the author view.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.authorView = (View) bindings[6];
        this.subtitleView = (TextView) bindings[2];
        // Each view's locating tag is cleared once it is mapped. The author view, found by id,
        // keeps its tag.
        this.subtitleView.setTag(null);
        this.divider = (View) bindings[1];
        this.divider.setTag(null);
        this.titlePlaceholder = (View) bindings[5];
        this.titlePlaceholder.setTag(null);
        this.mediaView = (MediaView) bindings[3];
        this.mediaView.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.titleView = (TextView) bindings[4];
        this.titleView.setTag(null);
        setRootTag(root);
        // Queues the first pass, which writes every bound view.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
