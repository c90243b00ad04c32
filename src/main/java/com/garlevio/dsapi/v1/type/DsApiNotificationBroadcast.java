/*
 * Broadcast notification payload with ids, headline, custom message and sender, plus attached
 * images keyed by string, documents, and a post, survey and newsletter.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.HashMap;

public class DsApiNotificationBroadcast
{
    public long broadcastId;
    public long applicationNotificationId;
    public String headline;
    public String customMessage;
    public DsApiUserOverview senderInfo;
    public HashMap<String, DsApiImageInfo> images;
    public ArrayList<DsApiDocumentInfo> documents;
    public DsApiPostOverview post;
    public DsApiSurveyWithAnswers survey;
    public DsApiNewsletter newsletter;
}
