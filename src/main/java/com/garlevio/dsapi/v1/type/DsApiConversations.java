/*
 * One batch of conversation summaries with next and total counters.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiConversations
{
    public ArrayList<DsApiConversationSummary> conversations;
    public int next;
    public int total;
}
