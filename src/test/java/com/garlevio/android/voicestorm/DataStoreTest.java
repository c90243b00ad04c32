/*
 * Tests DataStore's static caches under a plain Application, so none of the app's start-up runs.
 * Each test clears the store before and after, and the session singleton afterwards, since static
 * state would carry into the next test. The tests cover: login state read from the saved session,
 * merging of feed pages, comment pages and likes with their observer events, recipient lists kept
 * per filter, and lookup of grouped notifications.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipient;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipientList;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComments;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stored session and the caches the screens read back from DataStore. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataStoreTest {
    @Before
    public void empty() {
        DataStore.clear();
    }

    @After
    public void clearSession() {
        // The first test sets a user and a token on this singleton, which later tests would
        // otherwise see.
        DsApiSession.getInstance().clear();
        DataStore.clear();
    }

    private static DsApiPost post(String id) {
        DsApiPost post = new DsApiPost();
        post.postId = id;
        return post;
    }

    /**
     * Every comment belongs to post "p", so all of them land in the list that the getters and the
     * observable for "p", parent 0, refer to.
     */
    private static DsApiDiscussionComment comment(long id) {
        DsApiDiscussionComment comment = new DsApiDiscussionComment();
        comment.postId = "p";
        comment.commentId = id;
        return comment;
    }

    @Test
    public void theStoredSessionDecidesWhoIsLoggedIn() {
        assertTrue(DataStore.isLoggedOut());
        assertEquals(0, DataStore.getUserId());

        DsApiSession session = DsApiSession.getInstance();
        DsApiUser user = new DsApiUser();
        user.id = 42;
        session.setUser(user);
        DataStore.saveSession(session);
        // A session without an access token is a signed-out one.
        assertTrue(DataStore.isLoggedOut());

        // The token is set after saveSession, with no second save. The check depends on the store
        // seeing later changes to the same session object.
        session.setAccessToken("token");
        assertFalse(DataStore.isLoggedOut());
        assertEquals(42, DataStore.getUserId());

        DataStore.savePost(post("a"));
        // clear drops the cached posts as well as the session.
        DataStore.clear();
        assertTrue(DataStore.isLoggedOut());
        assertNull(DataStore.getPost("a"));
    }

    @Test
    public void feedPagesAddOnlyPostsNotShownYet() {
        DataStore.setStreamPosts(Arrays.asList(post("a"), post("b")));
        // Of the page b, c only c is new, so 1 is returned and the stream grows from 2 to 3 posts,
        // with b left in place.
        assertEquals(1, DataStore.appendStreamPosts(Arrays.asList(post("b"), post("c"))));
        assertEquals(3, DataStore.getStreamPosts().size());
        // The stream and the lookup by id return the same object for c.
        assertSame(DataStore.getStreamPosts().get(2), DataStore.getPost("c"));

        // A fresh object with id "a" removes the stored one, so removal goes by postId, not
        // identity.
        DataStore.removePost(post("a"));
        assertEquals("b", DataStore.getStreamPosts().get(0).postId);
    }

    @Test
    public void commentPagesAndLikesUpdateTheStoredList() {
        final List<String> events = new ArrayList<>();
        DataStore.CommentListChangeListener listener = new DataStore.CommentListChangeListener() {
            @Override
            public void onCommentsPageLoaded(String postId, Long parentId, int count, List<DsApiDiscussionComment> page) {
                events.add("page@" + count + "+" + page.size());
            }

            @Override
            public void onCommentUpdated(DsApiDiscussionComment comment, int index, String property) {
                events.add(property + "@" + index);
            }
        };
        DataStore.getCommentListObservable("p", 0).registerObserver(listener);

        DsApiDiscussionComments first = new DsApiDiscussionComments();
        first.comments = new ArrayList<>(Arrays.asList(comment(3), comment(2)));
        DsApiCursors cursors = new DsApiCursors();
        cursors.afterId = 2;
        // Setting the first page fires no observer event; the expected events start with the older
        // page.
        DataStore.setComments("p", 0, first, cursors);

        DsApiCursors older = new DsApiCursors();
        // The older page overlaps the stored 3, 2 on comment 2, so only comment 1 is added, giving
        // 3. The event reads count 2 and a page of one. The stored cursors are replaced by the new
        // ones, whose afterId is 0.
        DataStore.addOlderComments("p", 0, Arrays.asList(comment(2), comment(1)), older);
        assertEquals(3, DataStore.getComments("p", 0).size());
        assertEquals(0, DataStore.getCursors("p", 0).afterId);

        // Comment 1 sits at index 2 after 3 and 2. Its likes go from 0 to 1, and a LIKE event
        // fires for index 2.
        DataStore.setCommentLiked("p", 0, 1, true);
        assertEquals(1, DataStore.getReply("p", 0, 1).numberOfLikes);
        // Liking again changes nothing.
        DataStore.setCommentLiked("p", 0, 1, true);
        assertEquals(Arrays.asList("page@2+1", "LIKE@2"), events);
    }

    @Test
    public void recipientPagesAddUpWithinTheirFilter() {
        assertTrue(DataStore.shouldFetchRecipients(7, null, true, null, null));

        // The two pages overlap on user 2, so the list holds users 1, 2 and 3 with the total of 10
        // from the pages. After a stored page, no fetch is asked for this filter.
        DataStore.putRecipients(7, null, true, null, null, recipients(10, 1, 2));
        DataStore.putRecipients(7, null, true, null, null, recipients(10, 2, 3));
        assertFalse(DataStore.shouldFetchRecipients(7, null, true, null, null));
        assertEquals(3, DataStore.getRecipients(7, null, true, null, null).recipients.size());
        assertEquals(10, DataStore.getRecipients(7, null, true, null, null).total);
        // Another filter of the same broadcast is another list.
        assertTrue(DataStore.shouldFetchRecipients(7, null, null, null, null));
    }

    private static DsApiBroadcastRecipientList recipients(int total, long... userIds) {
        DsApiBroadcastRecipientList list = new DsApiBroadcastRecipientList();
        list.total = total;
        list.recipients = new ArrayList<>();
        for (long id : userIds) {
            DsApiBroadcastRecipient recipient = new DsApiBroadcastRecipient();
            recipient.user = new DsApiUserOverview();
            recipient.user.userId = id;
            list.recipients.add(recipient);
        }
        return list;
    }

    @Test
    public void notificationsAreFoundByAnyIdOfTheirGroup() {
        // One notification groups ids 20 and 21, the other has only 9.
        DsApiUserNotification grouped = new DsApiUserNotification();
        grouped.notificationIds = new ArrayList<>(Arrays.asList(20L, 21L));
        DsApiUserNotification single = new DsApiUserNotification();
        single.notificationIds = new ArrayList<>(Arrays.asList(9L));
        DataStore.setNotifications(Arrays.asList(grouped, single));

        // Looking up 21, the group's second id, returns the whole group.
        assertSame(grouped, DataStore.getNotification(21L));
        assertEquals(1, DataStore.indexOfNotification(single));

        DsApiCursors cursors = DataStore.cursorsOf(Arrays.asList(grouped, single));
        // beforeId 9 comes from the last notification. afterId is 20, from the first one, and not
        // its larger id 21.
        assertEquals(9, cursors.beforeId);
        assertEquals(20, cursors.afterId);
        // An empty list gives cursors with beforeId 0.
        assertEquals(0, DataStore.cursorsOf(new ArrayList<DsApiUserNotification>()).beforeId);
    }
}
