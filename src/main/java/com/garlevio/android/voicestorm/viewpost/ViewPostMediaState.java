package com.garlevio.android.voicestorm.viewpost;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.PostMediaResolver;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPostMedia;

/**
 * The media of a post as a post view lays it out: position is the width it is shown at and
 * maxHeight the tallest the media view may be.
 */
public class ViewPostMediaState extends ViewPostItem {
    public int position;
    public int maxHeight = Integer.MAX_VALUE;

    public ViewPostMediaState(DsApiImageInfo imageInfo, DsApiPostMedia videoMedia) {
        super(imageInfo, videoMedia);
    }

    /**
     * A video that plays in the app's own player rather than in a web page.
     */
    public boolean hasInlineVideo() {
        return hasVideo() && PostMediaResolver.HostedVideoResolver.isHostedMedia(videoMedia) && TextUtils.isEmpty(videoHtml);
    }

    @Override
    protected int targetWidth(ViewGroup.LayoutParams params) {
        return position > 0 ? position : super.targetWidth(params);
    }

    /**
     * As for any item, but no taller than maxHeight.
     */
    @Override
    public void applyLayout(ViewGroup.LayoutParams params) {
        super.applyLayout(params);
        if (params.height > maxHeight) {
            params.height = maxHeight;
        }
    }
}
