/*
 * Checks CommentPermissions' static rules under a plain Robolectric Application. Commenting needs
 * the session user's canCommentPosts privilege. Sharing needs a sharable post whose end date is
 * missing or still ahead. Posts from a network get that network's reaction list. The post helper
 * builds bare posts with only provider, sharable flag and end date set. The session singleton is
 * cleared after each test so that a user set in one test never reaches the next.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiEnums.ProviderReactionTypeEnum;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiProviderReaction;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserPrivileges;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

/** Who may comment, which posts can be shared, and the reactions a network's post offers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentPermissionsTest {
    @After
    public void clearSession() {
        DsApiSession.getInstance().clear();
    }

    private static DsApiPost post(String provider, boolean sharable, Date endDate) {
        DsApiPost post = new DsApiPost();
        post.provider = provider;
        post.sharable = sharable;
        post.endDate = endDate;
        return post;
    }

    @Test
    public void commentingNeedsTheUsersPrivilege() {
        // There is no user in the session yet, so commenting is refused.
        assertFalse(CommentPermissions.canComment());

        DsApiUser user = new DsApiUser();
        user.privileges = new DsApiUserPrivileges();
        DsApiSession.getInstance().setUser(user);
        // A user whose privileges keep their default values still may not comment.
        assertFalse(CommentPermissions.canComment());

        // Setting the flag after setUser still changes the answer, so the session must hold this
        // very user object.
        user.privileges.canCommentPosts = true;
        assertTrue(CommentPermissions.canComment());
    }

    @Test
    public void sharingNeedsASharablePostWithinItsPeriod() {
        long now = System.currentTimeMillis();
        assertTrue(CommentPermissions.canShare(post(null, true, null)));
        // Adding or subtracting 60000 ms puts the end date one minute after or before now.
        assertTrue(CommentPermissions.canShare(post(null, true, new Date(now + 60000))));
        assertFalse(CommentPermissions.canShare(post(null, true, new Date(now - 60000))));
        assertFalse(CommentPermissions.canShare(post(null, false, null)));
        assertFalse(CommentPermissions.isShareable(null));
    }

    @Test
    public void networkPostsReactThroughTheirNetwork() {
        DsApiProviderReaction[] twitter = CommentPermissions.getReactions(null, post("Twitter", true, null));
        assertEquals(3, twitter.length);
        // A Twitter post's reactions must come in the order Comment, Like, Share.
        assertArrayEquals(new Object[]{ProviderReactionTypeEnum.Comment, ProviderReactionTypeEnum.Like, ProviderReactionTypeEnum.Share},
                new Object[]{twitter[0].getReactionType(), twitter[1].getReactionType(), twitter[2].getReactionType()});
        // 280 is the comment length limit expected on the first Twitter reaction.
        assertEquals(280, twitter[0].maxCharacterLimit);

        // The FacebookPage channel reacts through Facebook.
        assertEquals("Facebook", CommentPermissions.getReactionProvider("FacebookPage"));
        assertTrue(CommentPermissions.hasReactions(post("FacebookPage", true, null)));

        // A community's own post comes from no network: no reactions, and its media is hosted.
        DsApiPost internal = post(null, true, null);
        assertFalse(CommentPermissions.isProviderPost(internal.provider));
        assertFalse(CommentPermissions.hasReactions(internal));
        assertTrue(CommentPermissions.isHostedProvider(internal.provider));
        // A name that is no exact channel type is no network post.
        assertFalse(CommentPermissions.isProviderPost("twitter"));
    }
}
