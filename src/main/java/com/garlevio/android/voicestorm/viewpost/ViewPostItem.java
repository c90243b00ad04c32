package com.garlevio.android.voicestorm.viewpost;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPostMedia;

/**
 * What a media view shows for a post: an image, a video, or both (the image as the video's
 * preview). videoHtml is the embed markup for videos that play in a web page.
 */
public class ViewPostItem {
    public DsApiImageInfo imageInfo;
    public DsApiPostMedia videoMedia;
    public String videoHtml;
    // The width the last applyLayout sized for.
    public int finalWidth;

    public ViewPostItem(DsApiImageInfo imageInfo, DsApiPostMedia videoMedia) {
        this.imageInfo = imageInfo;
        this.videoMedia = videoMedia;
    }

    public boolean hasImage() {
        return imageInfo != null && !TextUtils.isEmpty(imageInfo.url);
    }

    public boolean hasVideo() {
        return videoMedia != null && (!TextUtils.isEmpty(videoMedia.url) || !TextUtils.isEmpty(videoHtml));
    }

    public boolean hasEmbed() {
        return hasVideo();
    }

    public boolean isValid() {
        return hasImage() || hasVideo();
    }

    public boolean hasContent() {
        return isValid();
    }

    public boolean isMimeType(String mimeType) {
        return hasImage() && mimeType.equalsIgnoreCase(imageInfo.mimeType);
    }

    public boolean isContentType(String mimeType) {
        return isMimeType(mimeType);
    }

    /**
     * Width to size the video for: the layout's fixed width, else the video's own.
     */
    protected int targetWidth(ViewGroup.LayoutParams params) {
        return params.width > 0 ? params.width : videoMedia.width;
    }

    /**
     * Gives the layout the video's aspect ratio at the target width: a 1280x720 video at width
     * 640 gets height 360. A video without a size leaves the layout as it is.
     */
    public void applyLayout(ViewGroup.LayoutParams params) {
        if (videoMedia == null || videoMedia.width <= 0 || videoMedia.height <= 0) {
            return;
        }
        finalWidth = targetWidth(params);
        params.height = Math.round((float) finalWidth * videoMedia.height / videoMedia.width);
    }

    public void applyLayoutParams(ViewGroup.LayoutParams params) {
        applyLayout(params);
    }
}
