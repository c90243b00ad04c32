/*
 * Lists the user's scheduled shares and lets the user open or reschedule each one. Loading depends
 * on a dirty flag in DataStore: onResume and pull-to-refresh call fetchShares, which asks the
 * server for shares only when the flag is set. Any posts those shares point to that DataStore
 * lacks are then loaded. Only after that is the adapter built, so rows can show post titles. Async
 * results come back through callbacks named by string, such as "onScheduledShares" and
 * "onLoadPosts", so those strings must match the @CallbackKeep method names. Saving an edited
 * share marks the list dirty and reloads it.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChannelUtils;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseRefreshFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.DatePickerDialogFragment;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.sharepost.SharePostTaskFragment;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.garlevio.dsapi.v1.type.DsApiScheduledShare;
import com.garlevio.dsapi.v1.type.DsApiScheduledShares;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduledSharesFragment extends BaseRefreshFragment
    implements SwipeRefreshLayout.OnRefreshListener {

  public static final String FRAGMENT_TAG = ScheduledSharesFragment.class.getName() + ".FRAGMENT_TAG";

  /**
   * Assigned in onCreateView and used by displayShares to show, hide or fill the list.
   */
  private RecyclerView recyclerView;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    setContentLayout(R.layout.fragment_shares_scheduled);

    recyclerView = (RecyclerView) findView(R.id.shares_list);
    // A vertical, non-reversed list.
    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(linearLayoutManager);

    return getContentView();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every resume, but goes to the server only when the dirty flag is set; otherwise it
    // shows the cached list.
    fetchShares(true);
  }

  @CallbackKeep
  private void fetchShares(boolean useCacheFirst) {
    if (DataStore.isScheduledSharesDirty()) {
      // The flag is cleared before the request starts, so a repeated call while the request is
      // pending does not start a second fetch.
      DataStore.setScheduledSharesDirty(false);

      setStatus(null, useCacheFirst);
      final long userId = DsApiHelper.getInstance(getActivity()).getSession().getUserId();
      // The retained task fragment delivers the result to onScheduledShares on this fragment.
      ShareDataTaskFragment.obtainRetained(getFragmentManager())
          .fetchScheduledShares(userId, FragmentCallback.create("onScheduledShares").attachFragment(this));
    } else if (!loadMissingPosts(DataStore.getScheduledShares())) {
      displayShares();
    }
  }

  @CallbackKeep
  private void onScheduledShares(DsApiResponse<DsApiScheduledShares> response) {
    setStatus(null, false);

    if (ApiResponses.isSuccessful(response)) {
      DataStore.setScheduledShares(response.result.shares);
      if (!loadMissingPosts(DataStore.getScheduledShares())) {
        displayShares();
      }
    } else {
      // The error handler gets a retry callback that calls fetchShares(true).
      handleApiError(true, getString(R.string.shares_load_error_default),
          createCallback("fetchShares").withArgs(true), response.error);
    }
  }

  private boolean loadMissingPosts(List<DsApiScheduledShare> scheduledShares) {
    // Collect the ids of posts that are not stored yet.
    final List<String> postIds = new ArrayList<>();
    // Ids are not de-duplicated: for shares on posts A, B and A where only B is stored, the
    // request holds A twice.
    for (DsApiScheduledShare share : scheduledShares) {
      if (!DataStore.hasPost(share.postId)) {
        postIds.add(share.postId);
      }
    }
    if (!postIds.isEmpty()) {
      PostTaskFragment.findOrCreate(getFragmentManager())
          .loadPosts(postIds, createCallback(
              "onLoadPosts"));
    }
    // True means a load is in flight and the caller must wait for onLoadPosts.
    return !postIds.isEmpty();
  }

  @CallbackKeep
  private void onLoadPosts(DsApiResponse<DsApiPosts> response, List<String> postIds) {
    if (ApiResponses.isSuccessful(response)) {
      // Posts are stored before the list is built, so onBindViewHolder finds them in DataStore.
      DataStore.putPosts(response.result.posts);

      // Posts the response lacked are not requested again here; their shares are shown without a
      // title.
      displayShares();
    } else {
      handleApiError(true, getString(R.string.shares_load_error_default),
          createCallback("fetchShares").withArgs(true), response.error);
    }
  }

  private void displayShares() {
    final List<DsApiScheduledShare> shares = DataStore.getScheduledShares();
    // A null or empty list shows the empty message in the status area and hides the list.
    if (shares == null || shares.isEmpty()) {
      setStatus(getString(R.string.shares_scheduled_empty), false);
      recyclerView.setVisibility(View.GONE);
    } else {
      setStatus(null, false);
      recyclerView.setVisibility(View.VISIBLE);
      // A new adapter is built on each display over the list held in DataStore.
      recyclerView.setAdapter(new ScheduledSharesAdapter(getActivity(), shares));
    }
  }

  public void showShareDetail(int position, DsApiScheduledShare share) {
    // These are the same ShareId and PostId keys that PostDetailFragment reads from its arguments.
    Bundle args = BundleBuilder.create()
        .put("com.garlevio.android.voicestorm.ShareId", share.id)
        .put("com.garlevio.android.voicestorm.PostId", share.postId)
        .build();
    ActivityNavigator.launch((Context) getActivity(),
        ActivityNavigator.Destination.ScheduledDetail, args);
  }

  public void editScheduledShare(int position, DsApiScheduledShare share) {
    // The date picker starts at, and records as the original, the share's nextShareDate. The
    // dialog acts on this single share id without a confirmation step.
    Bundle args = BundleBuilder.create()
        .put(DatePickerDialogFragment.DATE_KEY, share.nextShareDate.getTime())
        .put(SharePostTaskFragment.ORIGINAL_DATE_KEY, share.nextShareDate.getTime())
        .put("SHARE_IDS", new long[]{share.id})
        .put("NO_CONFIRMATION", true)
        .build();
    SharePostTaskFragment.findOrCreate(getFragmentManager())
        .showShareDialog(args, FragmentCallback.create("onScheduledOptions").attachFragment(this));
  }

  @CallbackKeep
  public void onScheduledOptions(Bundle args) {
    // Marking the list dirty makes the following fetchShares call go back to the server.
    DataStore.setScheduledSharesDirty(true);
    fetchShares(true);
  }

  @Override
  public void onRefresh() {
    // The refresh forces a server fetch and passes false instead of true.
    DataStore.setScheduledSharesDirty(true);

    fetchShares(false);
  }

  /**
   * Row ids come from share ids, so rows stay stable across data changes.
   */
  private class ScheduledSharesAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<DsApiScheduledShare> shares;
    private int padding;

    private ScheduledSharesAdapter(Context context, List<DsApiScheduledShare> shares) {
      this.context = context;
      this.shares = shares;
      setHasStableIds(true);
      // 8dp converted to pixels, used as outer padding on the first and last rows.
      padding = ObjectUtils.dpToPx(this.context, 8.0F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ScheduledShareViewHolder(LayoutInflater.from(context).inflate(R.layout.item_scheduled, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      DsApiScheduledShare share = shares.get(position);
      DsApiPost post = DataStore.getPost(share.postId);
      ((ScheduledShareViewHolder) holder).bind(share, post);
    }

    @Override
    public long getItemId(int position) {
      DsApiScheduledShare share = shares.get(position);
      // A null entry gets the id -1.
      return share != null ? share.id : -1;
    }

    @Override
    public int getItemCount() {
      return shares.size();
    }

    class ScheduledShareViewHolder extends RecyclerView.ViewHolder {

      private LinearLayout channelIcons;
      private TextView titleView, dateView;
      private Button editButton;

      public ScheduledShareViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder no longer maps to an adapter item, so the click is
            // ignored.
            if (position == RecyclerView.NO_POSITION) {
              return;
            }
            showShareDetail(position, shares.get(position));
          }
        });
        channelIcons = (LinearLayout) itemView.findViewById(R.id.share_channel_icons);
        titleView = (TextView) itemView.findViewById(R.id.post_title);
        dateView = (TextView) itemView.findViewById(R.id.scheduled_date);
        editButton = (Button) itemView.findViewById(R.id.scheduled_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
              return;
            }
            editScheduledShare(position, shares.get(position));
          }
        });
      }

      public void bind(DsApiScheduledShare share, DsApiPost post) {
        // Holders are recycled, so icons from an earlier share are cleared first.
        channelIcons.removeAllViews();
        List<DsApiUserChannel> channels = DsApiSession.getInstance().getUserChannels(share.userChannelIds);
        ChannelUtils.addChannelIcons(context, channelIcons, ChannelUtils.getProviders(channels), true);
        // post is null when the server did not return it after a load; the title is left empty.
        titleView.setText(post != null ? post.title : "");
        // The shown date comes from shareDates through getNextDate, while editing uses
        // nextShareDate.
        Date date = ObjectUtils.getNextDate(share.shareDates);
        String dateText = context.getString(R.string.shares_scheduled_when, DateFormatter.DateFormatter3.format(getContext(), date));
        dateView.setText(dateText);
        int position = getAdapterPosition();
        // For three rows, row 0 gets top padding, row 2 gets bottom padding and row 1 gets
        // neither; a single row gets both.
        int top = position == 0 ? padding : 0;
        int bottom = position == shares.size() - 1 ? padding : 0;
        // Both values are written every time so a recycled holder does not keep padding from its
        // previous position.
        itemView.setPadding(itemView.getPaddingLeft(), top, itemView.getPaddingRight(), bottom);
      }
    }
  }
}
