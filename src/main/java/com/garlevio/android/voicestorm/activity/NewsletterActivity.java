/*
 * Shows a newsletter in a WebFragment inside a toolbar activity whose up button finishes it. The
 * fragment reads the newsletter id and broadcast id from the activity's intent. It shows a copy
 * cached in DataStore, or fetches one in the background and caches it on success. Newsletter links
 * matching one of two URL patterns become in-app navigation to a post, its discussions or its
 * share screen; other links load in the web view. Showing the newsletter also marks its broadcast
 * notification as read.
 */
package com.garlevio.android.voicestorm.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.ErrorWebViewClient;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiNewsletter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsletterActivity extends BaseToolbarActivity {
    private static Pattern FULL_SHARING_PATTERN;
    private static Pattern ARTICLE_REDIRECT_PATTERN;

    static {
        FULL_SHARING_PATTERN = Pattern.compile("https://link\\.(?:[a-z]+)\\.(?:[a-z]+)/Link/(?:[0-9]+)/Widget/FullSharing/([0-9a-z\\-]+)\\?", Pattern.CASE_INSENSITIVE);
        ARTICLE_REDIRECT_PATTERN = Pattern.compile("https://link\\.(?:[a-z]+)\\.(?:[a-z]+)/Link/(?:[0-9]+)/Article/Redirect/([0-9a-z\\-]+)\\?", Pattern.CASE_INSENSITIVE);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new NewsletterFragment())
                .commit();
    }

    @Override protected int getTitleResId() { return -1; }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class NewsletterFragment extends BaseRefreshFragment {
        // Bundle Extras
        String newsletterId;
        /**
         * Set to -1 when the intent has no broadcast extra; fetchNewsletter sends null in that
         * case.
         */
        Long broadcastId;

        @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            newsletterId = getActivity().getIntent().getStringExtra("BUNDLE_NEWSLETTER_ID");
            broadcastId = getActivity().getIntent().getLongExtra("com.garlevio.android.voicestorm.BroadcastId", -1L);

            // A newsletter already in DataStore is shown at once; otherwise it is fetched and
            // shown when the response arrives.
            DsApiNewsletter newsletter = DataStore.getNewsletter(newsletterId);
            if (null == newsletter) {
                fetchNewsletter();
            } else {
                showNewsletter(newsletter);
            }

            return getContentView();
        }

        private void showNewsletter(DsApiNewsletter newsletter) {
            WebFragment fragment = WebFragment.newInstance(null, newsletter.content);
            getFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();

            fragment.setWebViewClient(new ErrorWebViewClient() {
                Matcher m;
                BundleBuilder b = new BundleBuilder();
                ActivityNavigator.Destination d;

                @SuppressWarnings("deprecation")
                @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    super.shouldOverrideUrlLoading(view, url);

                    // d is reset on every call so an earlier match cannot trigger navigation. The
                    // article redirect pattern is tried first. Example: a redirect URL containing
                    // showDiscussions=True opens discussions, and one without it opens the full
                    // post. A full-sharing URL opens the share screen.
                    d = null;
                    m = ARTICLE_REDIRECT_PATTERN.matcher(url);
                    if (m.find()) {
                        b.put("com.garlevio.android.voicestorm.PostId", m.group(1));
                        if (url.contains("showDiscussions=True")) {
                            d = ActivityNavigator.Destination.ViewDiscussions;
                        } else {
                            d = ActivityNavigator.Destination.ViewPostFull;
                        }
                    } else {
                        m = FULL_SHARING_PATTERN.matcher(url);
                        if (m.find()) {
                            b.put("com.garlevio.android.voicestorm.PostId", m.group(1));
                            d = ActivityNavigator.Destination.SharePost;
                        }
                    }

                    // Once a destination is chosen, the reason and activity id from the activity's
                    // intent are added, and returning true stops the web view from loading the
                    // URL. Returning false lets the web view load it itself.
                    if (null != d) {
                        b.put("com.garlevio.android.voicestorm.Reason", getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.Reason"))
                            .put("com.garlevio.android.voicestorm.ActivityId", getActivity().getIntent().getLongExtra("com.garlevio.android.voicestorm.ActivityId", -1L))
                            .put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.Notifications.toString());
                        ActivityNavigator.launch(view.getContext(), d, b.build());
                        return true;
                    }

                    return false;
                }

                @TargetApi(21) @SuppressWarnings("deprecation")
                @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    super.shouldOverrideUrlLoading(view, request);
                    // Newer WebView versions call this overload; it forwards the request URL to
                    // the string version so both follow the same matching rules.
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
            });

            // This runs each time the newsletter is shown, whether it came from the cache or a
            // fetch.
            NotificationTaskFragment.markNotificationRead(getContext(), broadcastId.longValue());
        }

        /**
         * handleResponse refers to this method by the name "fetchNewsletter" when building its
         * retry callback, so the name and that string must stay in step.
         */
        @CallbackKeep private void fetchNewsletter() {
            showStatus(getString(R.string.progress_bar_loading), true);
            VoiceStormApp.fromActivity(getActivity()).getMessagingClient().addJobInBackground(new ApiRequest<DsApiNewsletter>() {
                @Override public DsApiResponse<DsApiNewsletter> createResponse() {
                    super.createResponse();
                    // A negative broadcastId is sent as null, e.g. -1 becomes null while 42 is
                    // sent as 42.
                    return ApiCalls.getNewsletter(newsletterId, broadcastId.longValue() >= 0L ? broadcastId : null);
                }

                @Override protected void handleResult(boolean isEventCallback) {
                    super.handleResult(isEventCallback);
                    // The response is posted to MAIN_HANDLER so the fragment transaction and
                    // status updates in handleResponse run on that handler's thread.
                    MAIN_HANDLER.post(new Runnable() {
                        @Override public void run() {
                            handleResponse(getResponse());
                        }
                    });
                }
            });
        }

        private void handleResponse(DsApiResponse<DsApiNewsletter> response) {
            // On success the result is cached before display, so the next open of the same id
            // skips the fetch, and the status is then cleared. On failure handleApiError goes
            // first, with a callback that reruns fetchNewsletter. Only when it returns false is a
            // message built from response.error shown.
            if (ApiResponses.isSuccessful(response)) {
                DataStore.putNewsletter(response.result);
                showNewsletter(response.result);
                showStatus(null, false);
            } else if (!handleApiError(false, null, callback("fetchNewsletter"), response.error)) {
                showStatus(ErrorMessages.buildMessageWithDefault(getActivity(), null, new DsApiError[]{response.error}), false);
            }
        }
    }
}
