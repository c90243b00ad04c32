/*
 * Binds a broadcast manager screen. A link button gets its text color from a nullable Integer and
 * a click listener that calls the broadcast handler's compose action. A list, a loading indicator
 * and an empty-state card are exposed as fields for the fragment to drive directly. Setters record
 * a dirty bit (0x1 color, 0x2 handler, 0x4 full rebind) and request a rebind. executeBindings
 * applies the color and, on a full pass, the listener. Clicks come back through
 * _internalCallbackOnClick, which reads the handler at click time.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.generated.callback.OnClickListener;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastFragment;
import com.garlevio.android.voicestorm.customviews.LinkButton;

public class FragmentManagerBroadcastBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViews;

    @Nullable
    private Integer textColor;
    @Nullable
    private ManagerBroadcastFragment broadcastHandler;

    private long dirtyFlags = -1L;
    @NonNull
    public final LinkButton actionLink;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView emptyTitleView;
    @NonNull
    public final ProgressBar loadingIndicator;
    @NonNull
    public final RecyclerView broadcastList;
    @NonNull
    private final FrameLayout rootFrame;
    /**
     * Callback object built with source id 1; it routes the link's clicks to
     * _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    static {
        sViews = new SparseIntArray();
        // Views with no bindings are found by id and take slots 2 to 5, while slot 0 (the root)
        // and slot 1 (the link) are found by tag.
        sViews.put(R.id.manager_broadcast_listview, 2);
        sViews.put(R.id.lower_broadcast_loading, 3);
        sViews.put(R.id.empty_card, 4);
        sViews.put(R.id.empty_title, 5);
    }

    public FragmentManagerBroadcastBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViews);
        this.actionLink = (LinkButton) bindings[1];
        this.actionLink.setTag(null);
        this.contentLayout = (LinearLayout) bindings[4];
        this.emptyTitleView = (TextView) bindings[5];
        this.loadingIndicator = (ProgressBar) bindings[3];
        this.broadcastList = (RecyclerView) bindings[2];
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        setRootTag(root);
        // Created before invalidateAll so the first pass has a listener to attach.
        clickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 overlaps both masks in executeBindings, so a full pass sets the color and the
            // listener.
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

    public void setTextColor(@Nullable Integer TextColor) {
        this.textColor = TextColor;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void setBroadcastHandler(@Nullable ManagerBroadcastFragment BroadcastHandler) {
        this.broadcastHandler = BroadcastHandler;
        synchronized (this) {
            // Marks 0x2, which no binding block tests; the click callback fetches the handler when
            // the click happens instead.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Integer textColor = this.textColor;
        int textColorActionLinkAndroidColorTextColor = 0;
        ManagerBroadcastFragment broadcastHandler = this.broadcastHandler;

        // 0x5 means the color changed or a full rebind is due. safeUnbox turns a null Integer into
        // 0, so an unset color is applied as 0.
        if ((dirtyFlags & 0x5L) != 0) {

            // read textColor, unboxed
            textColorActionLinkAndroidColorTextColor = DynamicUtil.safeUnbox(textColor);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.actionLink.setTextColor(textColorActionLinkAndroidColorTextColor);
        }
        // The listener is attached only on a full pass. Because it reads the handler at click
        // time, swapping handlers needs no rebind.
        if ((dirtyFlags & 0x4L) != 0) {

            this.actionLink.setOnClickListener(clickListener);
        }
    }

    /**
     * Ignores sourceId because only one callback exists. A click while no handler is set does
     * nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // localize variables for thread safety
        // broadcastHandler != null
        boolean broadcastHandlerJavaLangObjectNull = false;
        // broadcastHandler
        ManagerBroadcastFragment broadcastHandler = this.broadcastHandler;


        broadcastHandlerJavaLangObjectNull = (broadcastHandler) != (null);
        if (broadcastHandlerJavaLangObjectNull) {


            broadcastHandler.openCompose();
        }
    }

    @NonNull
    public static FragmentManagerBroadcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentManagerBroadcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentManagerBroadcastBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_manager_broadcast, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentManagerBroadcastBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag doesn't name this layout.
        if (!"layout/fragment_manager_broadcast_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentManagerBroadcastBinding(bindingComponent, view);
    }
}
