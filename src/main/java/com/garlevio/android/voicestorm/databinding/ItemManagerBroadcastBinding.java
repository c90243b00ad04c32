/*
 * Holds the views of one manager broadcast list row and copies a date, a broadcast, a flagged
 * state, a date formatter and a user overview into them. Each typed setter stores its value, sets
 * one bit in mDirtyFlags and asks the base class to schedule a rebind. executeBindings later takes
 * and clears those bits under the object lock and updates only the views whose inputs changed,
 * while bit 64 forces every view. Instances come from inflate or bind, which check the layout
 * root's tag before the constructor maps any view.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.broadcast.BroadcastDetailsFragment;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;

import java.util.ArrayList;
import java.util.Date;

public class ItemManagerBroadcastBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * The two views listed here are looked up by resource id and placed at slots 7 and 8 of the
     * bindings array, so the constructor leaves their tags untouched.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.creator_layout, 7);
        sViewsWithIds.put(R.id.broadcast_priority_icon, 8);
    }

    // One bit per bound variable; 64 marks a full rebind.
    private long mDirtyFlags = -1L;
    @NonNull
    public final ImageView creatorAvatar;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final ImageView onlineIndicator;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final ImageView priorityIcon;
    @NonNull
    public final TextView headlineText;
    @NonNull
    public final LinearLayout creatorLayout;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView attachedTag;
    @Nullable
    private Date date;
    @Nullable
    private DsApiBroadcastInfo broadcastInfo;
    @Nullable
    private Boolean flagged;
    @Nullable
    private ManagerBroadcastFragment formatter;
    @Nullable
    private DsApiCommunityInfo communityInfo;
    @Nullable
    private DsApiUserOverview userOverview;

    /**
     * mapBindings fills nine slots: tagged views land at the index in their tag, and the two ids
     * above land at 7 and 8. Each tagged view has its tag cleared once read, and the closing
     * invalidateAll queues the first full bind.
     */
    public ItemManagerBroadcastBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {

        // The 0 means no observable fields are watched, so every update arrives through the typed
        // setters.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.creatorAvatar = (ImageView) bindings[2];
        this.creatorAvatar.setTag(null);
        this.dateText = (TextView) bindings[5];
        this.dateText.setTag(null);
        this.onlineIndicator = (ImageView) bindings[1];
        this.onlineIndicator.setTag(null);
        this.nameText = (TextView) bindings[3];
        this.nameText.setTag(null);
        this.priorityIcon = (ImageView) bindings[8];
        this.headlineText = (TextView) bindings[4];
        this.headlineText.setTag(null);
        this.creatorLayout = (LinearLayout) bindings[7];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.attachedTag = (TextView) bindings[6];
        this.attachedTag.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces rather than ORs the flags with 64, which every mask tested in executeBindings
        // includes, so the next pass rewrites every bound view, background included.
        synchronized (this) {
            mDirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any leftover bit counts, including bits set by setters that executeBindings has not
        // consumed yet.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setDate(@Nullable Date Date) {
        this.date = Date;
        // Bit 1 feeds both the formatted date text and the date's visibility.
        // notifyPropertyChanged passes the property id to registered callbacks, and requestRebind
        // schedules executeBindings rather than running it at once.
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setBroadcastInfo(@Nullable DsApiBroadcastInfo broadcastInfo) {
        this.broadcastInfo = broadcastInfo;
        // Bit 2 drives the headline and the attached-tag text. Both are read from the broadcast
        // only during executeBindings, so later edits to the same object's fields appear only
        // after another call here.
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    public void setFlagged(@Nullable Boolean flagged) {
        this.flagged = flagged;
        // Bit 4 drives only attachedTag's visibility; a null Boolean counts as not flagged.
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    public void setFormatter(@Nullable ManagerBroadcastFragment formatter) {
        this.formatter = formatter;
        synchronized (this) {
            // Bit 8 reformats the date text but leaves the date's visibility alone, since that
            // depends on the date only.
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setCommunityInfo(@Nullable DsApiCommunityInfo communityInfo) {
        this.communityInfo = communityInfo;
    }

    public void setUserOverview(@Nullable DsApiUserOverview userOverview) {
        this.userOverview = userOverview;
        // Bit 32 drives the creator name and which of the avatar and the online indicator is
        // shown.
        synchronized (this) {
            mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so values can only be supplied through the typed setters.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered, so there is never a change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared under the lock, so a setter running during this pass sets
        // its bit for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean hasUserId = false;
        Date date = this.date;
        DsApiBroadcastInfo broadcastInfo = this.broadcastInfo;
        Boolean flagged = this.flagged;
        String displayName = null;
        ManagerBroadcastFragment formatter = this.formatter;
        boolean noUserId = false;
        DsApiUserOverview userOverview = this.userOverview;
        boolean hasDate;
        CharSequence formattedDate;
        // 73 covers a full rebind, the formatter and the date. Example: after only setFormatter,
        // dirtyFlags is 8, so the text is reformatted while hasDate stays false and the visibility
        // step below is skipped.
        if ((dirtyFlags & 73L) != 0) {
            if ((dirtyFlags & 65L) != 0) {
                hasDate = date != null;
            } else {
                hasDate = false;
            }
            if (formatter != null) {
                // formatDate receives the date as it is, null included; with no formatter the text
                // is cleared even when a date is set.
                formattedDate = formatter.formatDate(date);
            } else {
                formattedDate = null;
            }
        } else {
            formattedDate = null;
            hasDate = false;
        }
        boolean hasSurveyIds;
        String headline;
        ArrayList<Long> surveyIds;
        // Bits 256 and 128 record whether the broadcast has a survey id list, and only 256 lets
        // the list's size be read below.
        if ((dirtyFlags & 66L) != 0) {
            if (broadcastInfo != null) {
                headline = broadcastInfo.headline;
                surveyIds = broadcastInfo.surveyIds;
            } else {
                surveyIds = null;
                headline = null;
            }
            hasSurveyIds = surveyIds != null;
            if ((dirtyFlags & 66L) != 0) {
                if (hasSurveyIds) {
                    dirtyFlags |= 256L;
                } else {
                    dirtyFlags |= 128L;
                }
            }
        } else {
            surveyIds = null;
            headline = null;
            hasSurveyIds = false;
        }
        // safeUnbox turns a null Boolean into false.
        boolean flaggedValue = (dirtyFlags & 68L) != 0 ? DynamicUtil.safeUnbox(flagged) : false;
        if ((dirtyFlags & 96L) != 0) {
            long userId;
            // A missing overview is handled like a user id of 0: no name, and the avatar case
            // rather than the indicator case.
            if (userOverview != null) {
                displayName = userOverview.displayName;
                userId = userOverview.userId;
            } else {
                userId = 0;
                displayName = null;
            }
            hasUserId = userId != 0;
            noUserId = userId == 0;
        }
        boolean hasSurveys;
        if ((dirtyFlags & 256L) != 0) {
            // Example: an empty survey list sets 256, but its size of 0 gives false, the same
            // result as a null list, so both show the newsletter text.
            hasSurveys = (surveyIds != null ? surveyIds.size() : 0) > 0;
        } else {
            hasSurveys = false;
        }
        String attachedTagText;
        if ((dirtyFlags & 66L) != 0) {
            if (!hasSurveyIds) {
                hasSurveys = false;
            }
            if ((dirtyFlags & 66L) != 0) {
                if (hasSurveys) {
                    dirtyFlags |= 1024L;
                } else {
                    dirtyFlags |= 512L;
                }
            }
            // The survey text is chosen only when the broadcast has at least one survey id;
            // otherwise the newsletter text is used.
            if (hasSurveys) {
                attachedTagText = this.attachedTag.getResources().getString(R.string.survey_attached_tag);
            } else {
                attachedTagText = this.attachedTag.getResources().getString(R.string.newsletter_attached_tag);
            }
        } else {
            attachedTagText = null;
        }
        if ((dirtyFlags & 96L) != 0) {
            // The avatar receives noUserId and the indicator hasUserId, so the two always get
            // opposite flags.
            ViewUtils.setVisible(this.creatorAvatar, noUserId);
            ViewUtils.setVisible(this.onlineIndicator, hasUserId);
            TextViewBindingAdapter.setText(this.nameText, displayName);
            ViewUtils.setTextOrHide(this.nameText, displayName);
        }
        if ((dirtyFlags & 73L) != 0) {
            // Date text and date visibility use different masks, so a formatter change alone never
            // hides or shows the date.
            TextViewBindingAdapter.setText(this.dateText, formattedDate);
        }
        if ((dirtyFlags & 65L) != 0) {
            ViewUtils.setVisible(this.dateText, hasDate);
        }
        if ((dirtyFlags & 66L) != 0) {
            ViewUtils.setTextOrHide(this.headlineText, headline);
            BroadcastDetailsFragment.setTextIfPresent(this.headlineText, headline);
            TextViewBindingAdapter.setText(this.attachedTag, attachedTagText);
        }
        if ((dirtyFlags & 64L) != 0) {
            // The row background is fetched from MessageUtils only on a full rebind; no setter
            // triggers it.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, MessageUtils.getItemRootAttribute());
        }
        if ((dirtyFlags & 68L) != 0) {
            // attachedTag takes its text from the broadcast but its visibility from flagged, so
            // both setters affect what it shows.
            ViewUtils.setVisible(this.attachedTag, flaggedValue);
        }
    }

    @NonNull
    public static ItemManagerBroadcastBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component registered with DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemManagerBroadcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the root to a
        // container; bind then checks the tag.
        return bind(inflater.inflate(R.layout.item_manager_broadcast, null, false), bindingComponent);
    }

    @NonNull
    public static ItemManagerBroadcastBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {

        // The root must carry this exact tag; any other view, or one with a null tag, throws
        // before any view is mapped.
        if (!"layout/item_manager_broadcast_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new ItemManagerBroadcastBinding(bindingComponent, root);
    }
}
