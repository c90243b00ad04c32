/*
 * Feeds a hand-written comments answer to ApiCalls.gson and checks the numbers, the nested
 * creator, the parsed date and the enum lookup; it is plain JUnit with no Android runtime.
 */
package com.garlevio.dsapi.v1;

import static org.junit.Assert.*;

import com.garlevio.dsapi.v1.type.DsApiDiscussionComments;
import com.garlevio.dsapi.v1.type.DsApiEnums;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/** A JSON answer of the community's API read into its DsApi type by the client's own Gson. */
public class JsonAnswerTest {

    @Test
    public void commentsAnswerIsRead() {
        String json = "{\"comments\":[{\"commentId\":5,\"commentText\":\"Nice\",\"numberOfLikes\":2,"
                + "\"createdDate\":\"2026-03-04T05:06:07.000Z\",\"visibilityStatus\":\"Visible\","
                + "\"creatorInfo\":{\"userId\":9,\"displayName\":\"Bob\"}},"
                + "{\"commentId\":6,\"visibilityStatus\":\"NoSuchStatus\"}]}";

        DsApiDiscussionComments answer = ApiCalls.gson.fromJson(json, DsApiDiscussionComments.class);

        assertEquals(2, answer.comments.size());
        assertEquals(5, answer.comments.get(0).commentId);
        assertEquals("Bob", answer.comments.get(0).creatorInfo.displayName);
        // The date is read in UTC, where the string's 05:06:07Z gives hour 5.
        Calendar created = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        created.setTime(answer.comments.get(0).createdDate);
        assertEquals(2026, created.get(Calendar.YEAR));
        assertEquals(5, created.get(Calendar.HOUR_OF_DAY));
        assertEquals(DsApiEnums.CommentVisibilityStatus.Visible, answer.comments.get(0).getVisibilityStatus());
        // The second comment carries an unknown status string. getVisibilityStatus returns null
        // for it, and the rest of the answer is still read.
        assertNull(answer.comments.get(1).getVisibilityStatus());
    }
}
