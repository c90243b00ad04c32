package com.garlevio.android.voicestorm.category;

import android.text.TextUtils;

import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;

public class CategoryUi {
    /**
     * A post submitted as a link to a page: it has a permalink and is no video.
     */
    public static boolean isLinkPost(DsApiPost post) {
        return !TextUtils.isEmpty(post.permaLink) && post.getPostType() != DsApiEnums.ArticleTypeEnum.Video;
    }
}
