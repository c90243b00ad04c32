/*
 * Drives the messages screen end to end against the local server. The home menu opens it and a
 * conversation row opens that thread. A reply typed into the thread is sent and then read back
 * through ApiCalls, and the toolbar's Up steps from thread to list and then closes the screen.
 * LoggedInSession starts the server once for the class and stops it after the last test.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dolby.share.R;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Messages: the conversations from the server, one opened with its messages, a reply, and Up. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {
    /**
     * Runs once before the class; the test below relies on the server's seeded conversations and
     * members being present.
     */
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    /**
     * Stops the server after the class so the next test class can start its own.
     */
    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void conversationOpensWithItsMessagesAndTakesAReply() throws Exception {
        // Opens the home screen logged in under the key "bob", whose conversations the list below
        // is expected to show.
        Activity home = LoggedInSession.home("bob");
        LoggedInSession.pickMenuItem(home, R.id.menu_home_messages);
        // The messages screen is the activity started by the menu item, and next hands it back
        // once it is running.
        Activity screen = LoggedInSession.next(home);
        // Waits for both conversation rows, each with its correspondent and latest message, before
        // any row is tapped.
        LoggedInSession.waitForTexts(screen, "Ann Archer", "Yes, sharing them today.", "Cat Carter", "Lunch on Friday?");

        // The tap goes to the row holding the matched name rather than to the text view itself.
        LoggedInSession.tap(LoggedInSession.row(LoggedInSession.findText(screen, "Ann Archer")));
        LoggedInSession.waitForTexts(screen, "Hi Bob, did you see the spring products?", "Yes, sharing them today.");
        ((EditText) screen.findViewById(R.id.message_input)).setText("See you at lunch");
        // The send button posts the text put into the input field just above.
        LoggedInSession.tap(screen.findViewById(R.id.send_button));

        LoggedInSession.waitForTexts(screen, "See you at lunch");
        // Reads the thread back from the server; the reply being its last message shows that the
        // send reached the server and not just the screen.
        List<DsApiConversationMessage> messages = ApiCalls.getConversation("1-2", 0, 5, null, null, false).result.messages;
        assertEquals("See you at lunch", messages.get(messages.size() - 1).messageText);

        // Up goes back to the list, where the reply is Ann's last message, and then leaves
        View up = LoggedInSession.find(screen.findViewById(R.id.activity_toolbar), v -> v instanceof ImageButton && v.isShown());
        // Up is the toolbar's visible ImageButton. It leaves the thread for the list, whose row
        // for that conversation now shows the reply as its latest message.
        LoggedInSession.tap(up);
        LoggedInSession.waitForTexts(screen, "Ann Archer", "See you at lunch", "Cat Carter");

        // opened again, the messages it already holds still read oldest first
        LoggedInSession.tap(LoggedInSession.row(LoggedInSession.findText(screen, "Ann Archer")));
        // The expected order is oldest first, with the reply sent above at the end.
        List<String> order = List.of("Hi Bob, did you see the spring products?", "Yes, sharing them today.", "See you at lunch");
        List<String> shown = new ArrayList<>(LoggedInSession.waitForTexts(screen, order.toArray(new String[0])));
        // retainAll drops every other text on screen but keeps the order they were found in, so
        // equality checks sequence and not just presence; for example [header, first, second,
        // reply] becomes [first, second, reply].
        shown.retainAll(order);
        assertEquals(order, shown);
        // Up from the reopened thread returns to the list.
        LoggedInSession.tap(up);
        LoggedInSession.waitForTexts(screen, "Ann Archer", "Cat Carter");
        // A second Up, from the list itself, finishes the activity, which the isFinishing await
        // confirms.
        LoggedInSession.tap(up);
        LoggedInSession.await(screen::isFinishing);
    }
}
