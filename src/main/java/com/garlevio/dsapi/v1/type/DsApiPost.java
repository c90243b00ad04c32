/*
 * Holds one post's data as public fields, read and filled directly and parcelled field by field by
 * DsApiPost$$Parcelable. Several enum-typed values are kept as plain strings: their getters parse
 * the stored text with valueOf on every call and their setters store the enum's toString text, so
 * the string fields are the only state and may also be assigned directly.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Any field added here also needs matching write and read steps in DsApiPost$$Parcelable,
 * or it is lost when parcelled.
 */
public class DsApiPost
{
    public String postId;
    public String title;
    public String tagLine;
    public String description;
    public String content;
    public String location;
    public String permaLink;
    public String cleanPermaLink;
    public String provider;
    public String providerPostId;
    public Date providerTimeStamp;
    public DsApiPostAuthor author;
    public DsApiUserOverview creatorInfo;
    public String creatorComments;
    public Date publishDate;
    public Date modifiedDate;
    public Date startDate;
    public Date endDate;
    public Date eventStartDate;
    public Date eventEndDate;
    public int receivedPublishPoints;
    public int sharePoints;
    public int clickPoints;
    public String suggestedShareText;
    public String shortSuggestedShareText;
    /**
     * May be null or empty, and parcelling keeps the two apart.
     */
    public ArrayList<String> suggestedShareTextList;
    public long pageTemplateId;
    public String classification;
    public boolean sharable;
    public boolean isSocialPost;
    public boolean shareWithImages;
    public boolean shareImagesOnly;
    public boolean internalDiscussionsEnabled;
    public boolean isLikedByUser;
    public boolean pinned;
    public String language;
    public String largeImageAssetId;
    /**
     * Keyed by string; parcelling rebuilds it as a new HashMap, so iteration order after a round
     * trip may differ.
     */
    public HashMap<String, DsApiImageInfo> images;
    public ArrayList<DsApiPostLink> links;
    public ArrayList<DsApiPostMedia> media;
    public ArrayList<DsApiDocumentInfo> documents;
    public ArrayList<DsApiPostTag> tags;
    public ArrayList<DsApiPostCandidateImage> candidateImages;
    public ArrayList<DsApiPostShareCommentRules> shareCommentRules;
    public ArrayList<DsApiPostShareDisclosure> shareDisclosures;
    public DsApiPostStatistics statistics;
    public boolean isPotentialDuplicate;
    /**
     * Raw text behind getPostType and setPostType; direct assignment bypasses the enum and accepts
     * any text.
     */
    public String postType;
    /**
     * Has a setter but no parsing getter in this class.
     */
    public String postSourceType;
    /**
     * Has a parsing getter but no setter, so it is set by direct assignment.
     */
    public String postBylineType;
    public String approvalState;
    public String displayMode;
    /**
     * Written through setStatus or direct assignment; no getter here parses it back.
     */
    public String status;

    /**
     * Null or unmatched postType text yields null, never an exception.
     */
    public DsApiEnums.ArticleTypeEnum getPostType()
    {
        DsApiEnums.ArticleTypeEnum value = null;
        try
        {
            // valueOf needs the exact, case-sensitive constant name, so text differing only in
            // letter case still ends in the empty catch with value left null.
            value = DsApiEnums.ArticleTypeEnum.valueOf(this.postType);
        }
        catch(Exception e)
        {
        }
        return value;
    }

    /**
     * Stores value.toString(); null throws NullPointerException.
     */
    public void setPostType(DsApiEnums.ArticleTypeEnum value)
    {
        // Stores whatever text the enum's toString gives; getPostType reads it back through
        // valueOf, which matches constant names.
        this.postType = value.toString();
    }

    /**
     * Stores value.toString(); null throws NullPointerException.
     */
    public void setPostSourceType(DsApiEnums.ArticleSourceTypeEnum value)
    {
        this.postSourceType = value.toString();
    }

    /**
     * Null or unmatched postBylineType text yields null, never an exception.
     */
    public DsApiEnums.PostBylineTypeEnum getPostBylineType()
    {
        DsApiEnums.PostBylineTypeEnum value = null;
        try
        {
            // Parsed afresh on every call and not cached, so a later assignment to postBylineType
            // takes effect at once.
            value = DsApiEnums.PostBylineTypeEnum.valueOf(this.postBylineType);
        }
        catch(Exception e)
        {
        }
        return value;
    }

    /**
     * Null or unmatched approvalState text yields null, never an exception.
     */
    public DsApiEnums.ApprovalStateEnum getApprovalState()
    {
        DsApiEnums.ApprovalStateEnum value = null;
        try
        {
            // Same parse-or-null pattern as getPostType, against ApprovalStateEnum's constant
            // names.
            value = DsApiEnums.ApprovalStateEnum.valueOf(this.approvalState);
        }
        catch(Exception e)
        {
        }
        return value;
    }

    /**
     * Stores value.toString(); null throws NullPointerException.
     */
    public void setApprovalState(DsApiEnums.ApprovalStateEnum value)
    {
        this.approvalState = value.toString();
    }

    /**
     * Null or unmatched displayMode text yields null, never an exception.
     */
    public DsApiEnums.DisplayModeEnum getDisplayMode()
    {
        DsApiEnums.DisplayModeEnum value = null;
        try
        {
            value = DsApiEnums.DisplayModeEnum.valueOf(this.displayMode);
        }
        catch(Exception e)
        {
        }
        return value;
    }

    /**
     * Stores value.toString(); null throws NullPointerException.
     */
    public void setDisplayMode(DsApiEnums.DisplayModeEnum value)
    {
        this.displayMode = value.toString();
    }

    /**
     * Stores value.toString(); null throws NullPointerException.
     */
    public void setStatus(DsApiEnums.StatusEnum value)
    {
        this.status = value.toString();
    }
}
