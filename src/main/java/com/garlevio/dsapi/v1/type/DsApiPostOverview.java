/*
 * Holds a post summary with its author, keyed images and sharing flag. postType stays raw text
 * until getPostType converts it to the enum.
 */
package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

public class DsApiPostOverview
{
    public String postId;
    public String title;
    public String provider;
    public DsApiPostAuthor author;
    public HashMap<String, DsApiImageInfo> images;
    public boolean sharable;
    public String postType;

    /**
     * Null or unmatched postType text yields null, never an exception.
     */
    public DsApiEnums.ArticleTypeEnum getPostType()
    {
        DsApiEnums.ArticleTypeEnum value = null;
        try
        {
            // valueOf matches exact, case-sensitive constant names, so text that differs only in
            // letter case also gives null.
            value = DsApiEnums.ArticleTypeEnum.valueOf(this.postType);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
