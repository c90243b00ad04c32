/*
 * Resolves Android layout resources to data binding objects through three lookups that share no
 * state. The first a takes a layout id and the single root view inflated from it, and returns the
 * matching ViewDataBinding, passing the DataBindingComponent through untouched. Most cases in that
 * method call the binding class's static bind, while two layouts are built through a constructor
 * that takes a View array. The second a accepts an array of root views and answers only for those
 * same two layouts. The third a turns a tag string of the form "layout/<name>_0" into the R.layout
 * id that the other two switch on, so a tag read from a view can be fed into the binding lookups.
 * Unmatched input yields null from the binding lookups and 0 from the tag lookup.
 */
package android.databinding;

import android.view.View;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.databinding.FragmentLanguageBinding;
import com.garlevio.android.voicestorm.databinding.FragmentLeaderboardBinding;
import com.garlevio.android.voicestorm.databinding.FragmentLeaderboardHeaderBinding;
import com.garlevio.android.voicestorm.databinding.FragmentLoginEmailCommunityBinding;
import com.garlevio.android.voicestorm.databinding.FragmentLoginErrorBinding;
import com.garlevio.android.voicestorm.databinding.FragmentManageFeedSubscriptionsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastBinding;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastReportBinding;
import com.garlevio.android.voicestorm.databinding.ManagerBroadcastReportStatsFragmentBinding;
import com.garlevio.android.voicestorm.databinding.MucDeclineFragmentBinding;
import com.garlevio.android.voicestorm.databinding.MucGateFragmentBinding;
import com.garlevio.android.voicestorm.databinding.CommentBinding;
import com.garlevio.android.voicestorm.databinding.FragmentNotificationBinding;
import com.garlevio.android.voicestorm.databinding.FragmentProfileBinding;
import com.garlevio.android.voicestorm.databinding.FragmentProfileEditBinding;
import com.garlevio.android.voicestorm.databinding.FragmentShareDetailBinding;
import com.garlevio.android.voicestorm.databinding.ShareFragmentBinding;
import com.garlevio.android.voicestorm.databinding.SubmitPostBinding;
import com.garlevio.android.voicestorm.databinding.SurveyQuestionsBinding;
import com.garlevio.android.voicestorm.databinding.SurveyWelcomeFragmentBinding;
import com.garlevio.android.voicestorm.databinding.FragmentViewBroadcastDetailBinding;
import com.garlevio.android.voicestorm.databinding.FragmentWebPageTitleBinding;
import com.garlevio.android.voicestorm.databinding.IncludeInternalDiscussionHeaderBinding;
import com.garlevio.android.voicestorm.databinding.IncludePostSnippetViewBinding;
import com.garlevio.android.voicestorm.databinding.IncludePostViewBinding;
import com.garlevio.android.voicestorm.databinding.OptionBinding;
import com.garlevio.android.voicestorm.databinding.IncludeWebViewPopupBinding;
import com.garlevio.android.voicestorm.databinding.AddChannelHorizontalBinding;
import com.garlevio.android.voicestorm.databinding.AddChannelPickerBinding;
import com.garlevio.android.voicestorm.databinding.AllLeaderboardBinding;
import com.garlevio.android.voicestorm.databinding.BroadcastDetailStatsBinding;
import com.garlevio.android.voicestorm.databinding.BroadcastReportRecipientsBinding;
import com.garlevio.android.voicestorm.databinding.BroadcastSearchPostBinding;
import com.garlevio.android.voicestorm.databinding.ChannelHorizontalBinding;
import com.garlevio.android.voicestorm.databinding.ChannelVerticalBinding;
import com.garlevio.android.voicestorm.databinding.ConversationBinding;
import com.garlevio.android.voicestorm.databinding.DefaultMessageBinding;
import com.garlevio.android.voicestorm.databinding.UserMessageBinding;
import com.garlevio.android.voicestorm.databinding.ItemDivisionBinding;
import com.garlevio.android.voicestorm.databinding.FeedItemBinding;
import com.garlevio.android.voicestorm.databinding.HeroItemBinding;
import com.garlevio.android.voicestorm.databinding.ItemInternalDiscussionCommentBinding;
import com.garlevio.android.voicestorm.databinding.LeaderboardItemBinding;
import com.garlevio.android.voicestorm.databinding.ItemManagerBroadcastBinding;
import com.garlevio.android.voicestorm.databinding.ManagerBroadcastReportRecipientItemBinding;
import com.garlevio.android.voicestorm.databinding.ItemNavMenuViewBinding;
import com.garlevio.android.voicestorm.databinding.ItemNotificationBinding;
import com.garlevio.android.voicestorm.databinding.ItemNotificationCompositeBinding;
import com.garlevio.android.voicestorm.databinding.ParentCategoryBinding;
import com.garlevio.android.voicestorm.databinding.RecipientsBinding;
import com.garlevio.android.voicestorm.databinding.ScheduledBinding;
import com.garlevio.android.voicestorm.databinding.SearchBinding;
import com.garlevio.android.voicestorm.databinding.ShareBinding;
import com.garlevio.android.voicestorm.databinding.ItemSubCategoryBinding;
import com.garlevio.android.voicestorm.databinding.SubmittedItemBinding;
import com.garlevio.android.voicestorm.databinding.SurveyOptionItemBinding;
import com.garlevio.android.voicestorm.databinding.UserItemBinding;
import com.garlevio.android.voicestorm.databinding.LeaderboardHeaderRankingBinding;
import com.garlevio.android.voicestorm.databinding.LoginTitleHelperBinding;
import com.garlevio.android.voicestorm.databinding.OnboardingPageBinding;
import com.garlevio.android.voicestorm.databinding.ProfileCommunityFooterBinding;
import com.garlevio.android.voicestorm.databinding.ProfileCommunityHeaderBinding;
import com.garlevio.android.voicestorm.databinding.ProfileHeaderBinding;
import com.garlevio.android.voicestorm.databinding.SplashBinding;
import com.garlevio.android.voicestorm.databinding.SurveyQuestionBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectOrganizationBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectRecipientsBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectReportingManagerBinding;
import com.garlevio.android.voicestorm.databinding.ChannelFragmentBinding;
import com.garlevio.android.voicestorm.databinding.CommentBarFragmentBinding;
import com.garlevio.android.voicestorm.databinding.CommentReplyListFragmentBinding;
import com.garlevio.android.voicestorm.databinding.ConversationListFragmentBinding;
import com.garlevio.android.voicestorm.databinding.ConversationMessageDetailFragmentBinding;
import com.garlevio.android.voicestorm.databinding.DivisionsBinding;
import com.garlevio.android.voicestorm.databinding.FeedFragmentBinding;
import com.garlevio.android.voicestorm.databinding.FingerprintFragmentBinding;

/**
 * Holds no instance fields, so every method result depends only on its arguments, one instance
 * serves as well as another, and the methods can be called in any order.
 */
class c {
  /**
   * Being a static final constant variable, its value is inlined wherever other code reads it, so
   * changing it only takes effect in code that is rebuilt.
   */
  final static int a = 19;

  public c() {
  }

  // Binds the root view of the given layout to its generated binding class.
  public ViewDataBinding a(DataBindingComponent component, View view, int layoutId) {
    // The choice rests on layoutId alone and view is never inspected, so a view inflated from a
    // different layout would be handed to the wrong binding class. Java requires each case label
    // to be a constant expression, so every R.layout field used here must be a final constant, and
    // two layouts sharing one id value would not compile. Each case returns at once, so there is
    // no fall-through; an id with no case, including the 0 the tag lookup gives for an unknown
    // tag, leaves the switch and reaches the null return below.
    switch(layoutId) {
                // Cases follow layout file names in alphabetical order for easy reading; the order
                // has no effect on which case runs, so a new layout can go anywhere as long as its
                // id gets exactly one case.
                case R.layout.about:
                    // The same component object is handed to every binding unchanged; this method
                    // neither reads it nor checks it for null.
                    return com.garlevio.android.voicestorm.databinding.AboutBinding.bind(view, component);
                case R.layout.activity_broadcast_popup:
                    return com.garlevio.android.voicestorm.databinding.BroadcastPopupBinding.bind(view, component);
                case R.layout.activity_discussion_comment_likes:
                    return com.garlevio.android.voicestorm.databinding.CommentLikesBinding.bind(view, component);
                case R.layout.activity_layout:
                    // The result is typed only as ViewDataBinding, so callers that need
                    // ActivityLayoutBinding or any other concrete class must cast, and a
                    // mismatched layoutId surfaces at that cast rather than here.
                    return com.garlevio.android.voicestorm.databinding.ActivityLayoutBinding.bind(view, component);
                case R.layout.activity_onboarding:
                    return com.garlevio.android.voicestorm.databinding.ActivityOnboardingBinding.bind(view, component);
                case R.layout.branch_dialog:
                    return com.garlevio.android.voicestorm.databinding.BranchDialogBinding.bind(view, component);
                case R.layout.broadcast_attachment_preview:
                    return com.garlevio.android.voicestorm.databinding.AttachmentPreviewBinding.bind(view, component);
                case R.layout.broadcast_report_chart_view:
                    return com.garlevio.android.voicestorm.databinding.BroadcastReportChartViewBinding.bind(view, component);
                case R.layout.controller_view_discussion_comments:
                    return com.garlevio.android.voicestorm.databinding.ControllerViewDiscussionCommentsBinding.bind(view, component);
                case R.layout.creator_view:
                    // creator_view is not bound through a static bind; its binding is built
                    // directly from a View array, so the lone root view is wrapped in a
                    // one-element array. That makes a single-root call produce the same binding
                    // type as the array overload below, which passes its caller's array straight
                    // to this constructor.
                    return new com.garlevio.android.voicestorm.databinding.CreatorViewBinding(component, new View[]{
                view});
                case R.layout.fragment_add_channel_picker:
                    return com.garlevio.android.voicestorm.databinding.FragmentAddChannelPickerBinding.bind(view, component);
                case R.layout.fragment_bottom_sheet:
                    return com.garlevio.android.voicestorm.databinding.FragmentBottomSheetBinding.bind(view, component);
                case R.layout.fragment_broadcast_compose:
                    return com.garlevio.android.voicestorm.databinding.FragmentBroadcastComposeBinding.bind(view, component);
                case R.layout.fragment_broadcast_search_posts:
                    return com.garlevio.android.voicestorm.databinding.FragmentBroadcastSearchPostsBinding.bind(view, component);
                case R.layout.fragment_broadcast_select_divisions:
                    return com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectDivisionsBinding.bind(view, component);
                case R.layout.fragment_broadcast_select_organization:
                    // From here on the binding types appear by their imported simple names instead
                    // of fully qualified ones; both forms name the same package, so the choice has
                    // no effect on behavior.
                    return FragmentBroadcastSelectOrganizationBinding.bind(view, component);
                case R.layout.fragment_broadcast_select_recipients:
                    return FragmentBroadcastSelectRecipientsBinding.bind(view, component);
                case R.layout.fragment_broadcast_select_reporting_manager:
                    return FragmentBroadcastSelectReportingManagerBinding.bind(view, component);
                case R.layout.fragment_channels:
                    // Binding class names do not always mirror the layout name: fragment_channels
                    // maps to ChannelFragmentBinding and fragment_divisions to DivisionsBinding,
                    // so find a layout's binding through this switch rather than by guessing from
                    // the file name.
                    return ChannelFragmentBinding.bind(view, component);
                case R.layout.fragment_comment_bar:
                    return CommentBarFragmentBinding.bind(view, component);
                case R.layout.fragment_comment_reply_list:
                    return CommentReplyListFragmentBinding.bind(view, component);
                case R.layout.fragment_conversation_list:
                    return ConversationListFragmentBinding.bind(view, component);
                case R.layout.fragment_conversation_message_detail:
                    return ConversationMessageDetailFragmentBinding.bind(view, component);
                case R.layout.fragment_divisions:
                    return DivisionsBinding.bind(view, component);
                case R.layout.fragment_feed:
                    return FeedFragmentBinding.bind(view, component);
                case R.layout.fragment_fingerprint:
                    return FingerprintFragmentBinding.bind(view, component);
                case R.layout.fragment_language:
                    return FragmentLanguageBinding.bind(view, component);
                case R.layout.fragment_leaderboard:
                    return FragmentLeaderboardBinding.bind(view, component);
                case R.layout.fragment_leaderboard_header:
                    return FragmentLeaderboardHeaderBinding.bind(view, component);
                case R.layout.fragment_login_email_community:
                    return FragmentLoginEmailCommunityBinding.bind(view, component);
                case R.layout.fragment_login_error:
                    return FragmentLoginErrorBinding.bind(view, component);
                case R.layout.fragment_manage_feed_subscriptions:
                    return FragmentManageFeedSubscriptionsBinding.bind(view, component);
                case R.layout.fragment_manager_broadcast:
                    return FragmentManagerBroadcastBinding.bind(view, component);
                case R.layout.fragment_manager_broadcast_report:
                    return FragmentManagerBroadcastReportBinding.bind(view, component);
                case R.layout.fragment_manager_broadcast_report_stats:
                    // The report stats layout binds to ManagerBroadcastReportStatsFragmentBinding,
                    // whose name puts Fragment after the subject, unlike its two neighbours.
                    return ManagerBroadcastReportStatsFragmentBinding.bind(view, component);
                case R.layout.fragment_muc_decline:
                    return MucDeclineFragmentBinding.bind(view, component);
                case R.layout.fragment_muc_gate:
                    return MucGateFragmentBinding.bind(view, component);
                case R.layout.fragment_new_comment:
                    // Another case where names diverge: fragment_new_comment binds to
                    // CommentBinding, while the comment bar and reply list layouts use their own
                    // separately named bindings.
                    return CommentBinding.bind(view, component);
                case R.layout.fragment_notification:
                    return FragmentNotificationBinding.bind(view, component);
                case R.layout.fragment_profile:
                    return FragmentProfileBinding.bind(view, component);
                case R.layout.fragment_profile_edit:
                    return FragmentProfileEditBinding.bind(view, component);
                case R.layout.fragment_share_detail:
                    return FragmentShareDetailBinding.bind(view, component);
                case R.layout.fragment_share_post:
                    // fragment_share_post binds to ShareFragmentBinding, while item_share further
                    // down uses ShareBinding and fragment_share_detail uses
                    // FragmentShareDetailBinding; the three are distinct classes even though their
                    // names overlap.
                    return ShareFragmentBinding.bind(view, component);
                case R.layout.fragment_submit_post:
                    return SubmitPostBinding.bind(view, component);
                case R.layout.fragment_survey_questions:
                    return SurveyQuestionsBinding.bind(view, component);
                case R.layout.fragment_survey_welcome:
                    return SurveyWelcomeFragmentBinding.bind(view, component);
                case R.layout.fragment_view_broadcast_detail:
                    return FragmentViewBroadcastDetailBinding.bind(view, component);
                case R.layout.fragment_web_page_title:
                    return FragmentWebPageTitleBinding.bind(view, component);
                case R.layout.include_internal_discussion_header:
                    return IncludeInternalDiscussionHeaderBinding.bind(view, component);
                case R.layout.include_post_snippet_view:
                    return IncludePostSnippetViewBinding.bind(view, component);
                case R.layout.include_post_view:
                    return IncludePostViewBinding.bind(view, component);
                case R.layout.include_survey_option_views:
                    // Like creator_view, this layout's binding is constructed from a View array
                    // instead of a static bind, with the single root wrapped in a one-element
                    // array; the array overload below handles the same layout when the caller
                    // already has several roots.
                    return new OptionBinding(component, new View[]{
                view});
                case R.layout.include_web_view_popup:
                    return IncludeWebViewPopupBinding.bind(view, component);
                case R.layout.item_add_channel_horizontal:
                    return AddChannelHorizontalBinding.bind(view, component);
                case R.layout.item_add_channel_picker:
                    return AddChannelPickerBinding.bind(view, component);
                case R.layout.item_all_leaderboard:
                    return AllLeaderboardBinding.bind(view, component);
                case R.layout.item_broadcast_detail_stats:
                    return BroadcastDetailStatsBinding.bind(view, component);
                case R.layout.item_broadcast_report_recipients:
                    return BroadcastReportRecipientsBinding.bind(view, component);
                case R.layout.item_broadcast_search_post:
                    return BroadcastSearchPostBinding.bind(view, component);
                case R.layout.item_channel_horizontal:
                    return ChannelHorizontalBinding.bind(view, component);
                case R.layout.item_channel_vertical:
                    return ChannelVerticalBinding.bind(view, component);
                case R.layout.item_conversation:
                    return ConversationBinding.bind(view, component);
                // Each conversation message kind has its own layout and binding,
                // DefaultMessageBinding for default messages and UserMessageBinding for user
                // messages, so the id passed must match the view actually inflated.
                case R.layout.item_conversation_message_default:
                    return DefaultMessageBinding.bind(view, component);
                case R.layout.item_conversation_message_user:
                    return UserMessageBinding.bind(view, component);
                case R.layout.item_division:
                    return ItemDivisionBinding.bind(view, component);
                // List item bindings are named inconsistently: item_feed uses FeedItemBinding
                // while item_division uses ItemDivisionBinding, so check the case rather than a
                // naming pattern.
                case R.layout.item_feed:
                    return FeedItemBinding.bind(view, component);
                case R.layout.item_hero:
                    return HeroItemBinding.bind(view, component);
                case R.layout.item_internal_discussion_comment:
                    return ItemInternalDiscussionCommentBinding.bind(view, component);
                case R.layout.item_leaderboard:
                    return LeaderboardItemBinding.bind(view, component);
                case R.layout.item_manager_broadcast:
                    return ItemManagerBroadcastBinding.bind(view, component);
                case R.layout.item_manager_broadcast_report_recipient:
                    return ManagerBroadcastReportRecipientItemBinding.bind(view, component);
                case R.layout.item_nav_menu_view:
                    return ItemNavMenuViewBinding.bind(view, component);
                case R.layout.item_notification:
                    return ItemNotificationBinding.bind(view, component);
                case R.layout.item_notification_composite:
                    return ItemNotificationCompositeBinding.bind(view, component);
                case R.layout.item_parent_category:
                    return ParentCategoryBinding.bind(view, component);
                case R.layout.item_recipients:
                    return RecipientsBinding.bind(view, component);
                case R.layout.item_scheduled:
                    return ScheduledBinding.bind(view, component);
                case R.layout.item_search:
                    return SearchBinding.bind(view, component);
                case R.layout.item_share:
                    return ShareBinding.bind(view, component);
                case R.layout.item_sub_category:
                    return ItemSubCategoryBinding.bind(view, component);
                case R.layout.item_submitted:
                    return SubmittedItemBinding.bind(view, component);
                case R.layout.item_survey_option:
                    return SurveyOptionItemBinding.bind(view, component);
                case R.layout.item_user:
                    return UserItemBinding.bind(view, component);
                // leaderboard_header_ranking is a separate layout from fragment_leaderboard_header
                // above, which binds to FragmentLeaderboardHeaderBinding, even though both carry
                // leaderboard header in their names.
                case R.layout.leaderboard_header_ranking:
                    return LeaderboardHeaderRankingBinding.bind(view, component);
                case R.layout.login_title_helper:
                    return LoginTitleHelperBinding.bind(view, component);
                case R.layout.onboarding_page:
                    return OnboardingPageBinding.bind(view, component);
                case R.layout.profile_community_footer:
                    return ProfileCommunityFooterBinding.bind(view, component);
                case R.layout.profile_community_header:
                    return ProfileCommunityHeaderBinding.bind(view, component);
                case R.layout.profile_header:
                    return ProfileHeaderBinding.bind(view, component);
                case R.layout.splash:
                    return SplashBinding.bind(view, component);
                // survey_question_layout binds to SurveyQuestionBinding, which is a different
                // class from SurveyQuestionsBinding used for fragment_survey_questions; the two
                // names differ by one letter.
                case R.layout.survey_question_layout:
                    return SurveyQuestionBinding.bind(view, component);
      }
    // Reached for any id without a case above, for example a(component, view, 0); callers get null
    // rather than an exception and must check for it.
    return null;
  }

  // Only layouts with several root views (merge layouts) are handled here.
  ViewDataBinding a(DataBindingComponent component, View[] view, int layoutId) {
    // Only two ids have cases, so any other id falls through to null even when the single-view
    // method above knows it: R.layout.splash, for example, returns null here but a SplashBinding
    // there.
    switch(layoutId) {
                case R.layout.creator_view:
                    // The caller's array goes to the constructor as is, with no copy or length
                    // check made here; the single-view path above reaches this same constructor
                    // with a one-element array.
                    return new com.garlevio.android.voicestorm.databinding.CreatorViewBinding(component, view);
                case R.layout.include_survey_option_views:
                    // Same pattern for the survey option views layout, which shares OptionBinding
                    // with the single-view path.
                    return new OptionBinding(component, view);
      }
    // Callers holding several roots for any other layout get null, with no fallback to the
    // single-view lookup.
    return null;
  }

  // Maps a layout tag to its layout id, or 0 if unknown.
  int a(String tag) {
      // The guard is needed because a Java switch on a String calls hashCode on the value and
      // would throw NullPointerException on null; returning 0 keeps null in line with any other
      // unknown tag.
      if (tag == null) {
        return 0;
      }
    // Matching is exact and case-sensitive on the whole string: "layout/item_feed_0" gives
    // R.layout.item_feed, while "layout/item_feed_1", "item_feed_0" or "Layout/item_feed_0" match
    // no case and give 0. Every tag here is the layout name between the "layout/" prefix and the
    // "_0" suffix.
    switch(tag) {
            // Cases are in no particular order; a String switch dispatches on the value's hash and
            // then equals, so order never changes the result. Keep this list in step with the id
            // switch above: a layout bound there but missing here cannot be found from its tag.
            case "layout/activity_layout_0":
                return R.layout.activity_layout;
            case "layout/fragment_new_comment_0":
                return R.layout.fragment_new_comment;
            case "layout/item_channel_horizontal_0":
                return R.layout.item_channel_horizontal;
            case "layout/item_share_0":
                return R.layout.item_share;
            case "layout/fragment_muc_gate_0":
                return R.layout.fragment_muc_gate;
            case "layout/item_internal_discussion_comment_0":
                return R.layout.item_internal_discussion_comment;
            case "layout/item_conversation_message_user_0":
                return R.layout.item_conversation_message_user;
            case "layout/activity_onboarding_0":
                return R.layout.activity_onboarding;
            case "layout/fragment_view_broadcast_detail_0":
                return R.layout.fragment_view_broadcast_detail;
            case "layout/fragment_notification_0":
                return R.layout.fragment_notification;
            case "layout/fragment_conversation_message_detail_0":
                return R.layout.fragment_conversation_message_detail;
            case "layout/fragment_broadcast_select_organization_0":
                return R.layout.fragment_broadcast_select_organization;
            case "layout/fragment_survey_questions_0":
                return R.layout.fragment_survey_questions;
            case "layout/item_feed_0":
                return R.layout.item_feed;
            case "layout/fragment_share_detail_0":
                return R.layout.fragment_share_detail;
            case "layout/item_hero_0":
                return R.layout.item_hero;
            case "layout/fragment_fingerprint_0":
                return R.layout.fragment_fingerprint;
            case "layout/item_leaderboard_0":
                return R.layout.item_leaderboard;
            case "layout/activity_discussion_comment_likes_0":
                return R.layout.activity_discussion_comment_likes;
            case "layout/item_notification_0":
                return R.layout.item_notification;
            case "layout/fragment_manager_broadcast_report_stats_0":
                return R.layout.fragment_manager_broadcast_report_stats;
            case "layout/fragment_broadcast_compose_0":
                return R.layout.fragment_broadcast_compose;
            case "layout/item_user_0":
                return R.layout.item_user;
            case "layout/fragment_manage_feed_subscriptions_0":
                return R.layout.fragment_manage_feed_subscriptions;
            case "layout/fragment_feed_0":
                return R.layout.fragment_feed;
            case "layout/fragment_leaderboard_0":
                return R.layout.fragment_leaderboard;
            case "layout/item_notification_composite_0":
                return R.layout.item_notification_composite;
            case "layout/survey_question_layout_0":
                return R.layout.survey_question_layout;
            // creator_view's tag resolves to an ordinary id like the others; the two binding
            // methods then decide whether it is built from one root or from an array.
            case "layout/creator_view_0":
                return R.layout.creator_view;
            case "layout/fragment_channels_0":
                return R.layout.fragment_channels;
            case "layout/item_broadcast_detail_stats_0":
                return R.layout.item_broadcast_detail_stats;
            case "layout/fragment_login_email_community_0":
                return R.layout.fragment_login_email_community;
            case "layout/fragment_leaderboard_header_0":
                return R.layout.fragment_leaderboard_header;
            case "layout/login_title_helper_0":
                return R.layout.login_title_helper;
            case "layout/controller_view_discussion_comments_0":
                return R.layout.controller_view_discussion_comments;
            case "layout/item_manager_broadcast_report_recipient_0":
                return R.layout.item_manager_broadcast_report_recipient;
            case "layout/broadcast_report_chart_view_0":
                return R.layout.broadcast_report_chart_view;
            case "layout/fragment_broadcast_select_divisions_0":
                return R.layout.fragment_broadcast_select_divisions;
            case "layout/fragment_divisions_0":
                return R.layout.fragment_divisions;
            case "layout/fragment_share_post_0":
                return R.layout.fragment_share_post;
            case "layout/fragment_muc_decline_0":
                return R.layout.fragment_muc_decline;
            case "layout/onboarding_page_0":
                return R.layout.onboarding_page;
            case "layout/activity_broadcast_popup_0":
                return R.layout.activity_broadcast_popup;
            case "layout/profile_community_header_0":
                return R.layout.profile_community_header;
            case "layout/fragment_broadcast_select_recipients_0":
                return R.layout.fragment_broadcast_select_recipients;
            case "layout/item_manager_broadcast_0":
                return R.layout.item_manager_broadcast;
            case "layout/item_parent_category_0":
                return R.layout.item_parent_category;
            case "layout/item_nav_menu_view_0":
                return R.layout.item_nav_menu_view;
            case "layout/fragment_comment_reply_list_0":
                return R.layout.fragment_comment_reply_list;
            case "layout/splash_0":
                return R.layout.splash;
            case "layout/item_search_0":
                return R.layout.item_search;
            case "layout/item_conversation_0":
                return R.layout.item_conversation;
            case "layout/fragment_survey_welcome_0":
                return R.layout.fragment_survey_welcome;
            case "layout/fragment_profile_edit_0":
                return R.layout.fragment_profile_edit;
            case "layout/item_survey_option_0":
                return R.layout.item_survey_option;
            case "layout/fragment_manager_broadcast_report_0":
                return R.layout.fragment_manager_broadcast_report;
            case "layout/item_add_channel_picker_0":
                return R.layout.item_add_channel_picker;
            case "layout/fragment_manager_broadcast_0":
                return R.layout.fragment_manager_broadcast;
            case "layout/fragment_language_0":
                return R.layout.fragment_language;
            case "layout/include_internal_discussion_header_0":
                return R.layout.include_internal_discussion_header;
            case "layout/fragment_comment_bar_0":
                return R.layout.fragment_comment_bar;
            case "layout/include_web_view_popup_0":
                return R.layout.include_web_view_popup;
            case "layout/leaderboard_header_ranking_0":
                return R.layout.leaderboard_header_ranking;
            case "layout/fragment_add_channel_picker_0":
                return R.layout.fragment_add_channel_picker;
            case "layout/item_conversation_message_default_0":
                return R.layout.item_conversation_message_default;
            case "layout/item_all_leaderboard_0":
                return R.layout.item_all_leaderboard;
            case "layout/profile_community_footer_0":
                return R.layout.profile_community_footer;
            case "layout/item_submitted_0":
                return R.layout.item_submitted;
            case "layout/fragment_bottom_sheet_0":
                return R.layout.fragment_bottom_sheet;
            case "layout/profile_header_0":
                return R.layout.profile_header;
            case "layout/fragment_broadcast_select_reporting_manager_0":
                return R.layout.fragment_broadcast_select_reporting_manager;
            case "layout/fragment_web_page_title_0":
                return R.layout.fragment_web_page_title;
            case "layout/item_scheduled_0":
                return R.layout.item_scheduled;
            case "layout/fragment_broadcast_search_posts_0":
                return R.layout.fragment_broadcast_search_posts;
            case "layout/item_recipients_0":
                return R.layout.item_recipients;
            // Likewise for include_survey_option_views, the other layout the array overload
            // accepts.
            case "layout/include_survey_option_views_0":
                return R.layout.include_survey_option_views;
            case "layout/item_broadcast_report_recipients_0":
                return R.layout.item_broadcast_report_recipients;
            case "layout/fragment_conversation_list_0":
                return R.layout.fragment_conversation_list;
            case "layout/include_post_snippet_view_0":
                return R.layout.include_post_snippet_view;
            case "layout/item_division_0":
                return R.layout.item_division;
            case "layout/broadcast_attachment_preview_0":
                return R.layout.broadcast_attachment_preview;
            case "layout/branch_dialog_0":
                return R.layout.branch_dialog;
            case "layout/item_broadcast_search_post_0":
                return R.layout.item_broadcast_search_post;
            case "layout/item_add_channel_horizontal_0":
                return R.layout.item_add_channel_horizontal;
            case "layout/fragment_profile_0":
                return R.layout.fragment_profile;
            case "layout/fragment_submit_post_0":
                return R.layout.fragment_submit_post;
            case "layout/include_post_view_0":
                return R.layout.include_post_view;
            case "layout/fragment_login_error_0":
                return R.layout.fragment_login_error;
            case "layout/item_sub_category_0":
                return R.layout.item_sub_category;
            // Chaining the two lookups takes "layout/about_0" to R.layout.about here and then to
            // AboutBinding in the single-view method.
            case "layout/about_0":
                return R.layout.about;
            case "layout/item_channel_vertical_0":
                return R.layout.item_channel_vertical;
        }
    // 0 is never a valid Android resource id, so it serves as the not-found result; passing it on
    // to either binding method yields null.
    return 0;
  }
}
