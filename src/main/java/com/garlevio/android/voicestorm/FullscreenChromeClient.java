/*
 * Relays a WebView's requests to show or hide a full-screen custom view to an optional listener.
 * It keeps the shown view so that the hide callback can pass the same view back. Views that are
 * not a FrameLayout are ignored by this class.
 */
package com.garlevio.android.voicestorm;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenChromeClient extends WebChromeClient {
    private FullscreenListener listener;
    private View fullscreenView;

    public interface FullscreenListener {
        boolean onEnterFullScreen(View view);
        void onExitFullScreen(View view);
    }

    public void setFullscreenListener(FullscreenListener listener){
        this.listener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback){
        super.onShowCustomView(view, callback);
        if(view instanceof FrameLayout){
            fullscreenView = view;
            // With no listener the view is accepted. A listener that returns false makes this tell
            // the WebView the view is hidden at once, though fullscreenView stays set until
            // onHideCustomView clears it.
            if(listener==null || listener.onEnterFullScreen(fullscreenView)){
                // nothing else needed
            } else {
                callback.onCustomViewHidden();
            }
        }
    }

    @Override
    public void onHideCustomView(){
        super.onHideCustomView();
        if (fullscreenView != null){
            if(listener != null){
                listener.onExitFullScreen(fullscreenView);
            }
            fullscreenView = null;
        }
    }
}
