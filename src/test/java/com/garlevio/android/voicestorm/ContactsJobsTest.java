/*
 * Runs the invite flow end to end against the local test server. AddressBook answers the app's
 * contact queries with one contact. The test opens the invite screen from the home menu, selects
 * that contact and confirms the dialog. It then asks the API whether that email now counts as
 * invited.
 */
package com.garlevio.android.voicestorm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.contacts.ChooseContactsFragment;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContact;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A member invites a colleague from the device's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    /** The device's address book: one contact, Dan Dunn, with a work email. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes its columns from the projection the app asks for, so each row below
            // must hold exactly that many values: five for contacts, one for email, two for the
            // name.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor.addRow(new Object[]{"7", null, null, null, null});
            } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(args[0])) {
                cursor.addRow(new Object[]{"dan@northwind.example"});
            } else {
                cursor.addRow(new Object[]{"Dan", "Dunn"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void chosenContactIsInvited() throws Exception {
        // The provider and the granted permission must be in place before the invite screen loads
        // contacts.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(VoiceStormApp.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivity home = LoggedInSession.home("bob");
        LoggedInSession.pickMenuItem(home, R.id.menu_home_invite);
        AppCompatActivity screen = LoggedInSession.next(home);
        LoggedInSession.tap(screen.findViewById(R.id.contacts_continue));
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("dan@northwind.example"));

        // The row holding the invited view is tapped, not the view itself, so that the list
        // selects that contact.
        LoggedInSession.tap(LoggedInSession.row(screen.findViewById(R.id.item_contact_invited)));
        LoggedInSession.tap(screen.findViewById(R.id.contacts_invite_button));
        // The confirm dialog is added later, so its fragment is awaited before its positive button
        // is fetched.
        LoggedInSession.await(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(ChooseContactsFragment.ConfirmDialogFragment.FRAGMENT_TAG) != null);
        LoggedInSession.tap(((android.app.AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(ChooseContactsFragment.ConfirmDialogFragment.FRAGMENT_TAG)).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE));

        // Posting the same email asks the server for its state. The result reads AlreadyInvited
        // only once the confirmed invite has reached the server.
        DsApiPrivateMobileContact dan = new DsApiPrivateMobileContact();
        dan.email = "dan@northwind.example";
        LoggedInSession.await(() -> "AlreadyInvited".equals(ApiCalls.postPrivateMobileContacts(Collections.singletonList(dan))
                .result.contacts.get(0).result));
    }
}
