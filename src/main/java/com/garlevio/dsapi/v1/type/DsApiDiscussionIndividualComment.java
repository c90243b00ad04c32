/*
 * A single comment with its parent comment and two flags for whether sibling comments exist.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiDiscussionIndividualComment
{
    public DsApiDiscussionComment comment;
    public DsApiDiscussionComment parentComment;
    public boolean parentHasSiblingComments;
    public boolean hasSiblingComments;
}
