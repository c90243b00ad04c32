/*
 * Shows a stored post through a child WebFragment placed in this layout, with the post's
 * discussion header bound below it. Full-screen web media is moved into the host activity's
 * full-screen container, with the window set full-screen and kept awake. The discussion header is
 * hidden until full screen ends. On stop, a teardown is scheduled after 25 minutes that clears the
 * web view and finishes the host activity. Starting again cancels it, and onDestroy clears the web
 * view at once.
 */
package com.garlevio.android.voicestorm.viewpost;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.FullscreenChromeClient;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.WebFragment;
import com.garlevio.android.voicestorm.customviews.DiscussionHeaderView;
import com.garlevio.android.voicestorm.util.WebViewUtils;
import com.garlevio.dsapi.v1.type.DsApiPost;

public class ViewPostWebFragment extends BaseFragment {

    private DiscussionHeaderView discussionHeaderView;
    private WebView webView;
    private Runnable hideRunnable;

    public static ViewPostWebFragment newInstance(String postId, String postUrl, String htmlContent) {
        Bundle args = new Bundle();
        args.putString("com.garlevio.android.voicestorm.PostId", postId);
        args.putString("com.garlevio.android.voicestorm.PostUrl", postUrl);
        args.putString("com.garlevio.android.voicestorm.HtmlContent", htmlContent);

        ViewPostWebFragment retVal = new ViewPostWebFragment();
        retVal.setArguments(args);
        return retVal;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The post is looked up by id only to bind the discussion header; the page itself comes
        // from the URL and HTML arguments.
        final DsApiPost post = DataStore.getPost(getArguments().getString("com.garlevio.android.voicestorm.PostId"));
        View view = inflater.inflate(R.layout.fragment_view_post_full_web, container, false);

        String postUrl = getArguments().getString("com.garlevio.android.voicestorm.PostUrl");
        String htmlContent = getArguments().getString("com.garlevio.android.voicestorm.HtmlContent");
        // After recreation the existing web fragment is found by its container id and reused, so
        // it is not added a second time.
        WebFragment webFragment = (WebFragment) getFragmentManager().findFragmentById(R.id.fragment_post_view_web_container);

        if (null == webFragment) {
            webFragment = WebFragment.newInstance(postUrl, htmlContent);
            getFragmentManager().beginTransaction().add(R.id.fragment_post_view_web_container, webFragment).commit();
        }

        // The listener is set on each view creation, including on a reused web fragment. It reads
        // discussionHeaderView only when called, after the field is assigned below.
        webFragment.setChromeListener(new FullscreenChromeClient.FullscreenListener() {
            @Override
            public boolean onEnterFullScreen(View customView) {
                android.view.WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
                // Both flags are ORed in so other window flags stay as they were; onExitFullScreen
                // clears the same two with AND NOT.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getHostActivity().getWindow().setAttributes(attrs);
                getHostActivity().setSystemUiMode(8);

                // Hide the discussion header while in full screen mode
                discussionHeaderView.setVisibility(View.GONE);

                customView.setBackgroundColor(Color.BLACK);
                getHostActivity().getBinding().fullscreenContainer.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Returning true tells the caller the custom view was taken over and placed in the
                // container.
                return true;
            }

            @Override
            public void onExitFullScreen(View customView) {
                getHostActivity().getBinding().fullscreenContainer.removeView(customView);

                android.view.WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
                attrs.flags &=~ WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &=~ WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getHostActivity().getWindow().setAttributes(attrs);
                getHostActivity().setSystemUiMode(0);

                // Show the discussion header again when leaving full screen mode
                discussionHeaderView.setVisibility(View.VISIBLE);
            }
        });

        discussionHeaderView = (DiscussionHeaderView) view.findViewById(R.id.post_discussion_header_view);
        discussionHeaderView.setCallback((DiscussionHeaderView.DiscussionCallback) getActivity());
        discussionHeaderView.reset();

        discussionHeaderView.bind(post);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The web view is looked up in the host activity on each start, since it lives in the
        // child fragment's view rather than this layout.
        webView = (WebView) getHostActivity().findViewById(R.id.post_web_view);

        // Cancels a teardown still pending from the last onStop, so returning within 25 minutes
        // keeps the page and the activity.
        if (null != discussionHeaderView)
            discussionHeaderView.removeCallbacks(hideRunnable);
    }

    @Override
    public void onStop() {

        // Built once and reused so that removeCallbacks in onStart and onDestroy removes the same
        // instance that was posted.
        if(null==hideRunnable) {
            hideRunnable = () -> {
                // By the time this runs the fragment may be detached and have no host, so the
                // teardown is skipped then.
                if(null!=getHostActivity()) {

                    WebViewUtils.clearWebView(webView);

                    WebViewUtils.clearWebViewState();

                    getHostActivity().finish();
                }
            };
        }

        // Posted on the header view's message queue, which is where onStart and onDestroy remove
        // it.
        if(null != discussionHeaderView)
            discussionHeaderView.postDelayed(hideRunnable, /* 25 minutes in milliseconds */
                    1500000L);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending delayed teardown, then clears the web view and its stored state
        // straight away.
        if(null!=discussionHeaderView) discussionHeaderView.removeCallbacks(hideRunnable);

        WebViewUtils.clearWebView(webView);

        WebViewUtils.clearWebViewState();

        super.onDestroy();
    }
}
