/*
 * Binds a broadcast report screen. Broadcast details supply the headline, custom message, priority
 * icon and recipients line; the sent date supplies a formatted date line; the user overview
 * chooses between avatar and placeholder and fills the creator name; and the presenter supplies
 * recipient wording, the refresh listener and the click actions. Each bound setter ORs a bit (0x2
 * details, 0x4 date, 0x8 presenter, 0x20 user) and requests a rebind, and 0x40 marks a full
 * rebind. An included attachment preview binding is invalidated, checked and executed together
 * with this one. Title and action clicks return through _internalCallbackOnClick as source ids 1
 * and 2.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.generated.callback.OnClickListener;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.broadcast.BroadcastDetailsFragment;
import com.garlevio.android.voicestorm.customviews.DocumentsView;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipients;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;

import java.util.ArrayList;
import java.util.Date;

public class FragmentManagerBroadcastReportBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViews;

    static {
        // 17 slots in total. Slot 1, the header layout, includes the attachment preview layout,
        // whose binding lands in slot 12.
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(1
                , new String[]{"broadcast_attachment_preview"}
                , new int[]{12}
                , new int[]{R.layout.broadcast_attachment_preview});
        sViews = new SparseIntArray();
        // Views without binding expressions are located by id into slots 13 to 16 and keep their
        // tags.
        sViews.put(R.id.broadcast_report_scroll, 13);
        sViews.put(R.id.creator_layout, 14);
        sViews.put(R.id.documents_view, 15);
        sViews.put(R.id.broadcast_detail_stats, 16);
    }

    @Nullable
    private Date sentDate;
    @Nullable
    private DsApiUserOverview userOverview;
    @Nullable
    private BroadcastDetailsFragment presenter;
    @Nullable
    private DsApiCommunityInfo communityInfo;
    @Nullable
    private DsApiBroadcastDetails broadcastDetails;

    /**
     * Bits 0x1 to 0x40 come from the included binding, the setters and invalidateAll.
     * executeBindings adds 0x80 or 0x100 to its local copy to pick the recipients visibility
     * branch.
     */
    private long dirtyFlags = -1L;
    @NonNull
    public final TextView reportTitle;
    @Nullable
    public final AttachmentPreviewBinding attachmentPreview;
    @NonNull
    public final ImageView placeholderImage;
    @NonNull
    public final TextView sentDateView;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final TextView creatorNameView;
    @NonNull
    public final LinearLayout detailStats;
    @NonNull
    public final TextView recipientsView;
    @NonNull
    public final ImageView priorityIcon;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final NestedScrollView reportScroll;
    @NonNull
    public final LinearLayout actionLayout;
    @NonNull
    public final LinearLayout creatorLayout;
    @NonNull
    public final DocumentsView documentsView;
    @NonNull
    private final LinearLayout headerLayout;
    @NonNull
    private final TextView headlineView;
    @NonNull
    private final TextView customMessageView;
    @Nullable
    private final android.view.View.OnClickListener detailsClickListener;
    @Nullable
    private final android.view.View.OnClickListener actionClickListener;

    public FragmentManagerBroadcastReportBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observed local fields: the included attachment binding, watched
        // as local field 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViews);
        this.reportTitle = (TextView) bindings[10];
        this.reportTitle.setTag(null);
        this.attachmentPreview = (AttachmentPreviewBinding) bindings[12];
        // Registers the included binding with this one, which then invalidates, checks and
        // executes it alongside its own views.
        setContainedBinding(this.attachmentPreview);
        this.placeholderImage = (ImageView) bindings[3];
        this.placeholderImage.setTag(null);
        this.sentDateView = (TextView) bindings[9];
        this.sentDateView.setTag(null);
        this.avatarImage = (ImageView) bindings[2];
        this.avatarImage.setTag(null);
        this.creatorNameView = (TextView) bindings[5];
        this.creatorNameView.setTag(null);
        this.detailStats = (LinearLayout) bindings[16];
        this.recipientsView = (TextView) bindings[6];
        this.recipientsView.setTag(null);
        this.priorityIcon = (ImageView) bindings[4];
        this.priorityIcon.setTag(null);
        this.refreshLayout = (SwipeRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.reportScroll = (NestedScrollView) bindings[13];
        this.actionLayout = (LinearLayout) bindings[11];
        this.actionLayout.setTag(null);
        this.creatorLayout = (LinearLayout) bindings[14];
        this.documentsView = (DocumentsView) bindings[15];
        this.headerLayout = (LinearLayout) bindings[1];
        this.headerLayout.setTag(null);
        this.headlineView = (TextView) bindings[7];
        this.headlineView.setTag(null);
        this.customMessageView = (TextView) bindings[8];
        this.customMessageView.setTag(null);
        setRootTag(root);
        // Two callbacks, ids 1 and 2, for the title and the action layout. They are built before
        // invalidateAll so the first full pass can attach them.
        detailsClickListener = new OnClickListener(this, 1);
        actionClickListener = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x40L;
        }
        // The included binding is invalidated too, so a full rebind also redraws the attachment
        // preview.
        attachmentPreview.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts, so the screen reads as dirty until
        // both bindings have run.
        if (attachmentPreview.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void setBroadcastDetails(@Nullable DsApiBroadcastDetails BroadcastDetails) {
        this.broadcastDetails = BroadcastDetails;
        synchronized (this) {
            // Bit 0x2 reaches the 0x42, 0x4a and 0x80 paths, which cover text, icon, recipients
            // wording and visibility.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    public void setSentDate(@Nullable Date SentDate) {
        this.sentDate = SentDate;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setPresenter(@Nullable BroadcastDetailsFragment Presenter) {
        this.presenter = Presenter;
        synchronized (this) {
            // Bit 0x8 meets the 0x4a and 0x48 masks but not 0x42, so the headline, message and
            // icon are left alone.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setCommunityInfo(@Nullable DsApiCommunityInfo CommunityInfo) {
        // Only stores the value; it sets no dirty bit and requests no rebind.
        this.communityInfo = CommunityInfo;
    }

    public void setUserOverview(@Nullable DsApiUserOverview UserOverview) {
        this.userOverview = UserOverview;
        synchronized (this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included attachment preview; any other id is ignored and reports no
        // change.
        switch (localFieldId) {
            case 0:
                return onAttachmentChanged((AttachmentPreviewBinding) object, fieldId);
        }
        return false;
    }

    private boolean onAttachmentChanged(AttachmentPreviewBinding AttachmentChanged, int fieldId) {
        switch (fieldId) {
            // Field id 0 marks bit 0x1, and returning true tells the base class the change
            // matters.
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and reset under the lock, so setter calls made during this pass mark the
            // next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DsApiBroadcastDetails broadcastDetails = this.broadcastDetails;
        Date sentDate = this.sentDate;
        java.lang.String broadcastDetailsCustomMessage = null;
        java.lang.String broadcastDetailsFormatTextBroadcastDetailsCustomMessage = null;
        java.lang.String broadcastDetailsHeadline = null;

        DsApiEnums.UserNotificationPriorityEnum broadcastDetailsPriority = null;
        BroadcastDetailsFragment presenter = this.presenter;
        java.lang.String presenterDescribeRecipientsBroadcastDetailsDivisionsPresenterRecipients = null;
        DsApiUserOverview userOverview = this.userOverview;
        ArrayList<DsApiDivision> broadcastDetailsDivisions = null;
        DsApiUserOverview recipientsOrgHierarchyManager = null;
        boolean broadcastDetailsDivisionsJavaLangObjectNull = false;

        java.lang.String broadcastDetailsFormatTextBroadcastDetailsHeadline = null;

        java.lang.CharSequence presenterFormatDateSentDate = null;
        boolean sentDateVisibleSentDate100000L = false;
        boolean placeholderImageVisibleUserOverviewUserId00L = false;
        java.lang.String userOverviewDisplayName = null;
        boolean avatarImageVisibleUserOverviewUserId001L = false;
        boolean recipientsViewVisibleDivisionsCountGreaterThan00L = false;

        // 0x4a means details, presenter or a full rebind, the three inputs of the recipients text.
        if ((dirtyFlags & 0x4aL) != 0) {


            // Headline, message, priority and their formatText results depend only on details, so
            // a presenter-only change skips them. With null details, formatText receives null.
            if ((dirtyFlags & 0x42L) != 0) {

                if (broadcastDetails != null) {
                    // read broadcastDetails.customMessage
                    broadcastDetailsCustomMessage = broadcastDetails.customMessage;
                    // read broadcastDetails.priority
                    broadcastDetailsPriority = broadcastDetails.getPriority();
                    // read broadcastDetails.headline
                    broadcastDetailsHeadline = broadcastDetails.headline;
                }


                // read BroadcastDetailsFragment.formatText(broadcastDetails.customMessage)
                broadcastDetailsFormatTextBroadcastDetailsCustomMessage = BroadcastDetailsFragment.formatText(broadcastDetailsCustomMessage);
                // read BroadcastDetailsFragment.formatText(broadcastDetails.headline)
                broadcastDetailsFormatTextBroadcastDetailsHeadline = BroadcastDetailsFragment.formatText(broadcastDetailsHeadline);
            }

            DsApiBroadcastRecipients presenterRecipients = null;
            // Divisions and recipients are read outside the 0x42 check because describeRecipients
            // needs them on a presenter-only change too.
            if (broadcastDetails != null) {
                // read broadcastDetails.divisions
                broadcastDetailsDivisions = broadcastDetails.divisions;
                // read broadcastDetails.recipients
                presenterRecipients = broadcastDetails.recipients;
            }
            if ((dirtyFlags & 0x42L) != 0) {

                // read broadcastDetails.divisions != null
                broadcastDetailsDivisionsJavaLangObjectNull = (broadcastDetailsDivisions) != (null);
                if ((dirtyFlags & 0x42L) != 0) {
                    // Picks the visibility branch: 0x100 when divisions exist and 0x80 when they
                    // are null, so only the null case needs the manager check below.
                    if (broadcastDetailsDivisionsJavaLangObjectNull) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
            }
            DsApiEnums.OrganizationalSearchTypeEnum recipientsOrgHierarchyType = null;
            if (presenterRecipients != null) {
                // read broadcastDetails.recipients.orgHierarchyManager
                recipientsOrgHierarchyManager = presenterRecipients.orgHierarchyManager;
                // read broadcastDetails.recipients.orgHierarchyType
                recipientsOrgHierarchyType = presenterRecipients.getOrgHierarchyType();
            }
            // read broadcastDetails.recipients.orgHierarchyManager.displayName
            java.lang.String recipientsOrgHierarchyManagerDisplayName = recipientsOrgHierarchyManager != null ? recipientsOrgHierarchyManager.displayName : null;

            // A null manager gives a null display name. A null presenter leaves the recipients
            // text null, which the 0x4a block below still sets.
            if (presenter != null) {
                // read presenter.describeRecipients(broadcastDetails.divisions, broadcastDetails.recipients.orgHierarchyManager.displayName, broadcastDetails.recipients.orgHierarchyType)
                presenterDescribeRecipientsBroadcastDetailsDivisionsPresenterRecipients = presenter.describeRecipients(broadcastDetailsDivisions, recipientsOrgHierarchyManagerDisplayName, recipientsOrgHierarchyType);
            }
        }
        // Example: setSentDate(null) gives flags 0x4, so the date line is hidden, and formatDate
        // is still called with null and its result set as the text.
        if ((dirtyFlags & 0x44L) != 0) {



            // read sentDate != null
            sentDateVisibleSentDate100000L = (sentDate) != (null);

            // read BroadcastDetailsFragment.formatDate(sentDate)
            presenterFormatDateSentDate = BroadcastDetailsFragment.formatDate(sentDate);
        }
        // userId stays 0 when the overview is null, so a missing overview and an id of 0 both show
        // the placeholder and hide the avatar.
        if ((dirtyFlags & 0x60L) != 0) {

            long userOverviewUserId = 0L;

            if (userOverview != null) {
                // read userOverview.displayName
                userOverviewDisplayName = userOverview.displayName;
                // read userOverview.userId
                userOverviewUserId = userOverview.userId;
            }


            // read userOverview.userId == 0
            placeholderImageVisibleUserOverviewUserId00L = userOverviewUserId == 0;
            // read userOverview.userId != 0
            avatarImageVisibleUserOverviewUserId001L = userOverviewUserId != 0;
        }
        // Reached only when divisions are null: the recipients line then shows just when a
        // hierarchy manager exists.
        if ((dirtyFlags & 0x80L) != 0) {

            // read broadcastDetails.recipients.orgHierarchyManager != null
            recipientsViewVisibleDivisionsCountGreaterThan00L = (recipientsOrgHierarchyManager) != (null);
        }
        // Example: non-null divisions give true whatever the manager; null divisions with a
        // manager give true from the 0x80 block; both null give false.
        if ((dirtyFlags & 0x42L) != 0) {

            if (broadcastDetailsDivisionsJavaLangObjectNull) {
                // read broadcastDetails.divisions != null ? true : broadcastDetails.recipients.orgHierarchyManager != null
                recipientsViewVisibleDivisionsCountGreaterThan00L = true;
            }
        } else {
            recipientsViewVisibleDivisionsCountGreaterThan00L = false;
        }
        // Listeners are attached only on a full pass, because the callbacks read the presenter and
        // details at click time.
        if ((dirtyFlags & 0x40L) != 0) {

            this.reportTitle.setOnClickListener(detailsClickListener);
            this.actionLayout.setOnClickListener(actionClickListener);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            // Exactly one of placeholder and avatar is visible, since the two flags are opposite
            // tests of the same id.
            ViewUtils.setVisible(this.placeholderImage, placeholderImageVisibleUserOverviewUserId00L);
            ViewUtils.setVisible(this.avatarImage, avatarImageVisibleUserOverviewUserId001L);
            android.databinding.adapters.TextViewBindingAdapter.setText(creatorNameView, userOverviewDisplayName);
            ViewUtils.setTextOrHide(this.creatorNameView, userOverviewDisplayName);
        }
        if ((dirtyFlags & 0x44L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(sentDateView, presenterFormatDateSentDate);
            ViewUtils.setVisible(this.sentDateView, sentDateVisibleSentDate100000L);
        }
        if ((dirtyFlags & 0x42L) != 0) {

            // Uses the visibility chosen above from divisions and the hierarchy manager.
            ViewUtils.setVisible(this.recipientsView, recipientsViewVisibleDivisionsCountGreaterThan00L);
            BroadcastDetailsFragment.bindPriorityIcon(this.priorityIcon, broadcastDetailsPriority);
            // setTextOrHide sets the raw text and the visibility; the HTML-converted text set after
            // it is what shows, as in the manager's broadcast rows.
            ViewUtils.setTextOrHide(this.headlineView, broadcastDetailsFormatTextBroadcastDetailsHeadline);
            BroadcastDetailsFragment.setTextIfPresent(this.headlineView, broadcastDetailsFormatTextBroadcastDetailsHeadline);
            ViewUtils.setTextOrHide(this.customMessageView, broadcastDetailsFormatTextBroadcastDetailsCustomMessage);
            BroadcastDetailsFragment.setTextIfPresent(this.customMessageView, broadcastDetailsFormatTextBroadcastDetailsCustomMessage);
        }
        if ((dirtyFlags & 0x4aL) != 0) {

            // Refreshed on details, presenter or full changes, the same mask under which the text
            // was computed.
            android.databinding.adapters.TextViewBindingAdapter.setText(recipientsView, presenterDescribeRecipientsBroadcastDetailsDivisionsPresenterRecipients);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            // The presenter serves as the swipe refresh listener, so a null presenter sets no
            // listener.
            this.refreshLayout.setOnRefreshListener(presenter);
        }

        // Runs the included preview's pending bindings after this binding's own views are set.
        executeBindingsOn(attachmentPreview);
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // Source 1 is the title's listener and 2 the action layout's, matching the ids given in
        // the constructor.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // broadcastDetails
                DsApiBroadcastDetails broadcastDetails = this.broadcastDetails;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                BroadcastDetailsFragment presenter = this.presenter;


                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    // Passes the details held at click time, which may be null.
                    presenter.bindDetails(broadcastDetails);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                BroadcastDetailsFragment presenter = this.presenter;


                presenterJavaLangObjectNull = (presenter) != (null);
                // With no presenter set, tapping the action layout does nothing.
                if (presenterJavaLangObjectNull) {


                    presenter.openStats();
                }
                break;
            }
        }
    }

    @NonNull
    public static FragmentManagerBroadcastReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentManagerBroadcastReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentManagerBroadcastReportBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_manager_broadcast_report, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentManagerBroadcastReportBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag doesn't name this layout.
        if (!"layout/fragment_manager_broadcast_report_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentManagerBroadcastReportBinding(bindingComponent, view);
    }
}
