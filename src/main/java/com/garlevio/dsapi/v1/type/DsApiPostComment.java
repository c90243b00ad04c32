/*
 * One post comment: id, post id, text, creation date, commenting user, scheduled flag, per-channel
 * entries and statistics.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;

public class DsApiPostComment
{
    public long id;
    public String postId;
    public String comment;
    public Date createdDate;
    public DsApiUserOverview postUser;
    public boolean scheduled;
    public ArrayList<DsApiPostCommentChannel> channels;
    public DsApiPostStatistics statistics;
}
