/*
 * Holds broadcast engagement counters as public long fields, each zero until assigned; there is no
 * logic, so readers get the raw totals.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiBroadcastStats
{
    public long uniquePostViews;
    public long totalEmailSent;
    public long totalEmailOpens;
    public long totalEmailClicks;
    public long totalMobileSent;
    public long totalMobileOpens;
    public long readConfirmations;
    public long chatterOpens;
    public long postViews;
    public long views;
    public long uniquePostShares;
    public long postShares;
    public long documentDownloads;
}
