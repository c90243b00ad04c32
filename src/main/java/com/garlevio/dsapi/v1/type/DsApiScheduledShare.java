/*
 * Holds one scheduled share of a post: its comment, next date, all share dates and target channel
 * ids.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;

public class DsApiScheduledShare
{
    public long id;
    public String postId;
    public String comment;
    public Date nextShareDate;
    public ArrayList<Date> shareDates;
    public ArrayList<Long> userChannelIds;
}
