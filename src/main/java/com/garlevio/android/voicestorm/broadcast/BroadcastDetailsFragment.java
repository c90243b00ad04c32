/*
 * Shows the report for one broadcast: its sender, an attached post preview, its documents and
 * recipient statistics, for the id passed in the arguments. onCreateView either fills the views
 * from DataStore or, when the cache is stale, asks BroadcastComposeTaskFragment for fresh details.
 * The reply arrives in onBroadcastDetails, which stores the result in DataStore and then calls
 * populateViews, so views are always filled from the store rather than from the response itself.
 * Pull-to-refresh repeats the request no more than once a minute, and canViewStats, worked out in
 * populateViews, later gates openStats.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.customviews.AuthorView;
import com.garlevio.android.voicestorm.customviews.DocumentsView;
import com.garlevio.android.voicestorm.databinding.BroadcastDetailStatsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastReportBinding;
import com.garlevio.android.voicestorm.image.ImageLoader;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPostOverview;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.garlevio.dsapi.v1.type.DsApiUserPermissions;

import java.util.Date;
import java.util.List;

public class BroadcastDetailsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DocumentsView.DocumentsListener {
  public static final String FRAGMENT_TAG = BroadcastDetailsFragment.class.getName() + ".FRAGMENT_TAG";

  /**
   * Zero means no id was supplied; onCreateView then builds no view.
   */
  private long broadcastId;
  /**
   * Wall-clock time of the last request, read by onRefresh; it starts at zero, so the first pull
   * always fetches.
   */
  private long lastRefreshTime;
  /**
   * Null until onCreateView inflates it, and it stays null when broadcastId is zero.
   */
  private FragmentManagerBroadcastReportBinding binding;
  /**
   * False until populateViews has run with cached details.
   */
  private boolean canViewStats;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing argument falls back to 0, which onCreateView treats as nothing to show.
    broadcastId = getOwnArguments().getLong("com.garlevio.android.voicestorm.BroadcastId", 0);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View parent = null;
    // A zero id returns null and leaves binding null; the methods below that touch binding rely on
    // a view having been built.
    if (broadcastId != 0) {
      binding = FragmentManagerBroadcastReportBinding.inflate(inflater, container, false);
      binding.setPresenter(this);

      if (DataStore.isBroadcastDetailsStale(broadcastId)) {
        // The spinner is started by hand because this load is not triggered by a swipe;
        // onBroadcastDetails stops it.
        binding.refreshLayout.setRefreshing(true);
        refreshBroadcastDetails();

      } else {
        populateViews();
      }
      parent = binding.getRoot();
    }
    return parent;
  }

  @CallbackKeep
  private void refreshBroadcastDetails() {
    // Recorded before the request is sent, so a failed request still counts toward the one-minute
    // limit.
    lastRefreshTime = System.currentTimeMillis();
    // The callback is named by string, so "onBroadcastDetails" must keep matching the method name
    // below.
    BroadcastComposeTaskFragment.obtain(getFragmentManager()).getManagerBroadcast(broadcastId, createCallback("onBroadcastDetails"));
  }

  @Override
  public void onRefresh() {
    // refreshes at most once a minute
    if ((System.currentTimeMillis() - lastRefreshTime) < 60000) {
      // Example: a pull 30 seconds after the last request gives 30000, under 60000, so the spinner
      // is just stopped and nothing is fetched.
      binding.refreshLayout.setRefreshing(false);
    } else {
      refreshBroadcastDetails();
    }
  }

  @CallbackKeep
  private void onBroadcastDetails(DsApiResponse<DsApiBroadcastDetails> response) {
    // The details are cached first so that populateViews, which reads only from DataStore, sees
    // the new data.
    if (ApiResponses.isSuccessful(response)) {
      DataStore.putBroadcastDetails(broadcastId, response.result);
      populateViews();
    } else {
      // The retry callback reruns refreshBroadcastDetails, which also resets lastRefreshTime.
      handleApiError(true,null,createCallback("refreshBroadcastDetails"),response.error);
    }
    // Runs on success and on failure alike, so the spinner never stays on.
    binding.refreshLayout.setRefreshing(false);
  }

  public static CharSequence formatDate(Date date) {
    // A null date gives an empty string instead of a formatted one.
    return (date != null) ? DateFormatter.formatDateTime(VoiceStormApp.getInstance(), date.getTime()) : "";
  }

  public static String formatText(String text) {
    return ObjectUtils.normalizeText(text);
  }

  private void populateViews() {

    DsApiBroadcastDetails broadcastDetails = DataStore.getBroadcastDetails(broadcastId);
    // Returns early, leaving the views untouched, when nothing is cached for this id.
    if (broadcastDetails == null) {
      return;
    }
    binding.setBroadcastDetails(broadcastDetails);
    binding.setUserOverview(broadcastDetails.senderInfo);
    binding.setCommunityInfo(DsApiConfig.getInstance().getCommunityInfo());
    binding.setSentDate(broadcastDetails.sentDate);

    bindSender(broadcastDetails.senderInfo);

    DsApiUserPermissions userPermissions = DsApiSession.getInstance().getUserPermissions();
    int[] visibleStats = BroadcastFlags.getFlags(broadcastDetails);
    // All three conditions must hold; requiring a total above zero also keeps the divisor of every
    // percentage below positive.
    canViewStats = userPermissions.viewBroadcastStats && 0 < broadcastDetails.recipients.total && visibleStats.length > 0;

    // Only the first attached post is previewed, and a click on the preview opens that post.
    if (broadcastDetails.posts != null && !broadcastDetails.posts.isEmpty()) {
      DsApiPostOverview attachedPost = broadcastDetails.posts.get(0);
      binding.attachmentPreview.setTitle(attachedPost.title);
      binding.attachmentPreview.setImageInfo(ApiResponses.selectImage(attachedPost.images, getHostActivity().getScreenWidth()));
      binding.attachmentPreview.setSubtitle(CommentPermissions.providerLabel(attachedPost.provider));
      binding.attachmentPreview.setVideoPlay(attachedPost.getPostType() == DsApiEnums.ArticleTypeEnum.Video);

      ((AuthorView) binding.attachmentPreview.getRoot().findViewById(R.id.author_view)).bindAuthor(attachedPost.author, attachedPost.provider);
      binding.attachmentPreview.container.setOnClickListener(view -> openPost(attachedPost.postId));
    }

    // Set after the post block, so the broadcast's own images replace the post's image in the
    // preview.
    if (broadcastDetails.images != null && !broadcastDetails.images.isEmpty()) {
      binding.attachmentPreview.setImageInfo(ApiResponses.selectImage(broadcastDetails.images, getHostActivity().getScreenWidth()));
    }

    if (broadcastDetails.documents != null && broadcastDetails.documents.size() != 0) {
      binding.documentsView.setVisibility(View.VISIBLE);
      binding.documentsView.setDocuments(broadcastDetails.documents);
      binding.documentsView.setEventListener(this);
    } else {
      binding.documentsView.setVisibility(View.GONE);
    }

    // Rows are cleared first so that a repeated populateViews after a refresh does not stack
    // duplicates.
    binding.detailStats.removeAllViews();


    // Rows appear in this order: recipients, viewed, acknowledged when a read confirmation was
    // requested, then the post row. Each inflate attaches its row to detailStats because the last
    // argument is true.
    if (canViewStats) {
      BroadcastDetailStatsBinding statStats = BroadcastDetailStatsBinding.inflate(LayoutInflater.from(getContext()), binding.detailStats, true);
      statStats.statsText.setText(ObjectUtils.fromHtml(getString(R.string.broadcast_report_recipients_format, ObjectUtils.formatNumber(broadcastDetails.recipients.total))));

      statStats = BroadcastDetailStatsBinding.inflate(LayoutInflater.from(getContext()), binding.detailStats, true);
      statStats.statsText.setText(ObjectUtils.fromHtml(getString(R.string.broadcast_report_viewed_format, ObjectUtils.formatPercentage(broadcastDetails.stats.views, broadcastDetails.recipients.total))));

      if (broadcastDetails.readConfirmationRequested) {
        statStats = BroadcastDetailStatsBinding.inflate(LayoutInflater.from(getContext()), binding.detailStats, true);
        statStats.statsText.setText(ObjectUtils.fromHtml(getString(R.string.broadcast_report_acknowledged_format, ObjectUtils.formatPercentage(broadcastDetails.stats.readConfirmations, broadcastDetails.recipients.total))));
      }

      if (broadcastDetails.posts != null && !broadcastDetails.posts.isEmpty()) {
        statStats = BroadcastDetailStatsBinding.inflate(LayoutInflater.from(getContext()), binding.detailStats, true);
        // Sharable posts report unique shares; other posts report unique views.
        if (broadcastDetails.posts.get(0).sharable) {
          statStats.statsText.setText(ObjectUtils.fromHtml(getString(R.string.broadcast_report_shared_post_format, ObjectUtils.formatPercentage(broadcastDetails.stats.uniquePostShares, broadcastDetails.recipients.total))));
        } else {
          statStats.statsText.setText(ObjectUtils.fromHtml(getString(R.string.broadcast_report_viewed_post_format, ObjectUtils.formatPercentage(broadcastDetails.stats.uniquePostViews, broadcastDetails.recipients.total))));
        }
      }
    } else {
      // Without permission, recipients or visible stats, a single non-clickable message row
      // replaces the stats.
      BroadcastDetailStatsBinding stats = BroadcastDetailStatsBinding.inflate(LayoutInflater.from(getContext()), binding.detailStats, true);
      stats.statsText.setText(getString(R.string.error_case_zero_recipients));
      stats.statsText.setClickable(false);
    }
  }

  private boolean isEmptySender(DsApiUserOverview sender) {
    // A user id of zero or below counts as no sender.
    return sender == null || sender.userId <= 0;
  }

  private void bindSender(DsApiUserOverview sender) {
    if (isEmptySender(sender)) {
      ImageLoader.loadDefault(binding.placeholderImage);
    } else {
      ImageLoader.loadAvatar(sender, binding.avatarImage);
    }
  }

  public static void bindPriorityIcon(@NonNull ImageView priorityIcon, @Nullable DsApiEnums.UserNotificationPriorityEnum priority) {
    // Null and Normal both hide the icon; because of the ternary below, priority.name() is only
    // evaluated when priority is non-null.
    boolean isSet = priority != null && priority != DsApiEnums.UserNotificationPriorityEnum.Normal;

    priorityIcon.setVisibility(isSet ? View.VISIBLE : View.GONE);
    // Example: a priority named High looks up the drawable "ic_priority_high"; when the icon is
    // hidden, resource 0 clears the image.
    priorityIcon.setImageResource(isSet ? ObjectUtils.getResourceId(VoiceStormApp.getInstance(), "ic_priority_" + priority.name().toLowerCase(), "drawable") : 0);
  }

  public static void setTextIfPresent(TextView textView, String text) {
    // A null text leaves whatever the view already shows.
    if (text == null) return;
    textView.setText(ObjectUtils.fromHtml(text));
  }

  public void bindDetails(DsApiBroadcastDetails details) {
    binding.reportTitle.setVisibility(View.GONE);
    binding.documentsView.setDocuments(details.documents);
  }

  @Override
  public void onClick(View view) {
  }

  public void openPost(String postId) {
    // The VerifyCode extra carries the name of the report destination that opens the post view.
    Bundle arguments = BundleBuilder.create().
            put("com.garlevio.android.voicestorm.PostId", postId).
            put("com.garlevio.android.voicestorm.BroadcastId", broadcastId).
            put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.ManagerBroadcastReport.toString()).
            build();
    ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.ViewPostFull, arguments);
  }

  public void openStats() {
    // Does nothing until populateViews has found the user allowed and the broadcast has recipients
    // and visible stats.
    if (canViewStats) {
      Bundle arguments = BundleBuilder.create().put("com.garlevio.android.voicestorm.BroadcastId", broadcastId).build();
      ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.ManagerBroadcastReportStats, arguments);
    }
  }


  /**
   * Builds a recipient summary: a division line and, when both the hierarchy list and the search
   * type are given, a hierarchy line.
   */
  public String describeRecipients(List<DsApiDivision> divisions, String orgHierarchiesList, DsApiEnums.OrganizationalSearchTypeEnum searchType) {
    StringBuilder sb = new StringBuilder();

    if (divisions != null)

    {
      // Only the first division goes through the format string; later ones follow after a comma.
      // Example: A, B, C gives the formatted A followed by ", B, C".
      for (DsApiDivision d : divisions) {
        if (sb.length() > 0) {
          sb.append(", ");
          sb.append(d.name);
        } else {
          sb.append(getResources().getString(R.string.broadcast_recipient_division_format, d.name));
        }
      }
    }
    if (orgHierarchiesList != null && searchType != null) {
      // The newline is added whenever divisions is non-null, even for an empty list.
      if (divisions != null) {
        sb.append("\n");
      }

      String searchTypes[] = getResources().getStringArray(R.array.org_hierarchy_type);
      // The string array needs one label per enum constant, in declaration order, because the
      // ordinal is used as the index.
      String type = searchTypes[searchType.ordinal()];
      sb.append(getResources().getString(R.string.broadcast_recipient_org_hierarchy, orgHierarchiesList, type));
    }

    return sb.toString();
  }

  @Override
  public void onDocumentClicked(DsApiDocumentInfo document) {
    // The download is handed to a shared PostTaskFragment that is found or created in the fragment
    // manager.
    PostTaskFragment.findOrCreate(getFragmentManager()).downloadDocument(document);
  }

  @Override
  public void onDocumentsLoaded() {

  }
}
