/*
 * Reads the device address book and turns each contact's email addresses into DsApi private mobile
 * contacts, and checks an email against the community's whitelisted domains. ImportContactsTask
 * walks every contact row on a background thread. For each contact it uses queryDataByMimeType to
 * fetch the emails and names from the Data table, and getColumnByName and getFirstRow to flatten
 * those cursors into string arrays. The results collect in an ImportedContacts, which goes to a
 * FragmentCallback on the main thread. While the task runs, a progress dialog is shown and sensor
 * rotation is locked, and dismissing the dialog cancels the import.
 */
package com.garlevio.android.voicestorm.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.StringListBuilder;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContact;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactQueries
{
    private static final String TAG = ContactQueries.class.getSimpleName();

    // ==========================================
    // Filter a contact by domain whitelist
    // ==========================================
    static boolean isInWhitelistedDomain(Contact contact)
    {
        List<String> whitelistDomains = DsApiConfig.getInstance().getPrivateMobileCommunityInfo().whitelistDomains;
        if (whitelistDomains != null)
        {
            for (String domain : whitelistDomains)
            {
                if (contact.email != null && hasEmailDomain(contact.email.toString(), domain))
                {
                    return true;
                }
            }
        }
        return false;
    }

    // True when the part after the last '@' equals the given domain
    private static boolean hasEmailDomain(String address, String domain)
    {
        int at = address.lastIndexOf('@');
        return at >= 0 && address.substring(at + 1).equalsIgnoreCase(domain);
    }

    // ==========================================
    // Convenience functions for accessing Content Resolver data
    // ==========================================

    // Perform a query with any number of column/value pairs using AND operator
    static Cursor queryWithFilters(ContentResolver contentResolver, Uri uri, String[] projection, String... filters)
    {
        StringBuilder selectBuilder = new StringBuilder();
        StringListBuilder selectionArgsBuilder = StringListBuilder.create();
        // Filters must alternate column name and value: ("contact_id", "42", "mimetype", "x")
        // builds "contact_id = ? AND mimetype = ?" with arguments ["42", "x"]. Values go in as
        // bound arguments, never as text in the selection, and with no filters the selection
        // string stays empty.
        for (int i = 0; i < filters.length; i += 2)
        {
            if (selectBuilder.length() > 0)
            {
                selectBuilder.append(" AND ");
            }
            selectBuilder.append(filters[i]).append(" = ?");
            selectionArgsBuilder.add(filters[i + 1]);
        }
        // No sort order is passed, so rows come back in the provider's default order.
        return contentResolver.query(uri, projection, selectBuilder.toString(), selectionArgsBuilder.toArray(), null);
    }

    // Perform a query with MIME type and any number of column/value pairs using AND operator
    static Cursor queryDataByMimeType(ContentResolver contentResolver, String[] projection, String mimeType,
                                      String... filters)
    {
        // The MIME type pair goes first, so the selection always starts with "mimetype = ?" and
        // the caller's pairs are ANDed after it.
        return queryWithFilters(contentResolver, ContactsContract.Data.CONTENT_URI, projection,
                StringListBuilder.of(ContactsContract.Data.MIMETYPE, mimeType).addAll(filters).toArray());
    }

    // Convert a cursor to a list of values from the first row
    static String[] getFirstRow(Cursor cursor)
    {
        // Reads every column of the first row only; extra rows are logged and ignored, and an
        // empty cursor adds no values. Problems are only logged, never thrown, and the caller
        // still owns and closes the cursor.
        int colCount = cursor.getColumnCount();
        if (colCount < 1)
        {
            Log.w(TAG, "getFirstRow: no columns");
        }
        StringListBuilder values = StringListBuilder.create();
        if (cursor.moveToFirst())
        {
            if (!cursor.isLast())
            {
                Log.w(TAG, "getFirstRow: more rows available: " + cursor.getCount());
            }
            for (int column = 0; column < colCount; column++)
            {
                values.add(cursor.getString(column));
            }
        }
        else
        {
            Log.w(TAG, "getFirstRow: no rows");
        }
        return values.toArray();
    }

    // Convert a cursor column to a list of values
    static String[] getColumnByIndex(Cursor cursor, int index)
    {
        // Collects the value at the given index from every row, first to last. A projection with
        // more than one column is allowed but logged, and an empty cursor adds no values. The
        // cursor ends past its last row and is not closed here.
        int colCount = cursor.getColumnCount();
        if (colCount < 1)
        {
            Log.w(TAG, "getColumn: no columns");
        }
        if (1 < colCount)
        {
            Log.w(TAG, "getColumn: more columns available: " + colCount);
        }
        StringListBuilder values = StringListBuilder.create();
        if (cursor.moveToFirst())
        {
            do
            {
                values.add(cursor.getString(index));
            }
            while (cursor.moveToNext());
        }
        else
        {
            Log.w(TAG, "getColumn: no rows");
        }
        return values.toArray();
    }

    // Convert a cursor column to a list of values
    static String[] getColumnByName(Cursor cursor, String colName)
    {
        // Resolves the column name to its index with getColumnIndex, then reads that column from
        // every row.
        return getColumnByIndex(cursor, cursor.getColumnIndex(colName));
    }

    /**
     * Holds one import's output: the contacts to send and, keyed by email, the photo URI of the
     * address-book contact each email came from. The map's keys also serve as the set of emails
     * already added, so each email appears once in contacts.
     */
    public static class ImportedContacts
    {
        List<DsApiPrivateMobileContact> contacts = new ArrayList<>();
        Map<String, String> emailPhotoUris = new HashMap<>();
    }

    // ======================================
    // ImportContactsTask task class
    // ======================================
    public static class ImportContactsTask extends AsyncTask<Void, Integer, ImportedContacts>
    {
        /**
         * Only a weak reference to the activity is held, so get() can return null once the
         * activity is gone; the callback and dialog are held strongly.
         */
        WeakReference<Activity> activityRef;
        FragmentCallback callback;
        ProgressDialog progressDialog;

        public ImportContactsTask(Activity activity, FragmentCallback callback)
        {
            this.callback = callback;

            // Use a weak reference so the activity can be garbage collected if needed
            activityRef = new WeakReference<>(activity);

            // The dialog is built on the activity passed in here and shown in onPreExecute. A null
            // number format hides the "n/max" text, leaving the percentage that onProgressUpdate
            // sets.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(activity.getString(R.string.contacts_importing_mobile_contacts));
            // Dismissing the dialog by any means, including backing out of it, calls cancel(true).
            // A cancelled task skips onPostExecute, so the callback never runs and onCancelled
            // only restores the orientation.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Cancel the import when the dialog is dismissed
                    cancel(true);
                }
            });
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute()
        {
            // SCREEN_ORIENTATION_NOSENSOR stops the sensor from rotating the screen while the
            // import runs; restoreOrientation undoes it whether the task finishes or is cancelled.
            Activity activity = activityRef.get();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            progressDialog.show();
        }

        @Override
        protected ImportedContacts doInBackground(Void... params)
        {
            Activity activity = activityRef.get();
            ContentResolver contentResolver = activity.getContentResolver();

            // Query all contacts
            String[] projectionContacts = StringListBuilder.arrayOf(ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.PHOTO_ID, // Not used
                    ContactsContract.Contacts.PHOTO_FILE_ID, // Not used
                    ContactsContract.Contacts.PHOTO_URI,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI); // Not used
            // Walks every contact. Only columns 0 (_ID) and 3 (PHOTO_URI) are read below, by
            // index, so reordering this projection changes what getString(0) and getString(3)
            // return.
            Cursor contactsCur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projectionContacts, null, null, null);

            ImportedContacts imported = new ImportedContacts();
            // The finally block closes the contacts cursor however the loop ends, including when a
            // per-contact query throws.
            try
            {
            if (contactsCur != null && contactsCur.moveToFirst())
            {
                do
                {
                    // The contact id is read as text because it is passed as a bound selection
                    // argument.
                    String colId = contactsCur.getString(0); // _ID

                    // ==========================================
                    // Emails
                    // ==========================================
                    Cursor emailsCur = queryDataByMimeType(contentResolver, StringListBuilder.arrayOf(ContactsContract.CommonDataKinds.Email.ADDRESS),
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, // Only emails
                            ContactsContract.Data.CONTACT_ID, colId);
                    String[] emails = getColumnByName(emailsCur, ContactsContract.CommonDataKinds.Email.ADDRESS);
                    emailsCur.close();
                    // In a do/while, continue jumps to the loop condition. A skipped contact still
                    // advances the cursor and checks for cancellation, but publishes no progress.
                    if (emails == null || emails.length < 1)
                    {
                        // Ignore any contact without an email address
                        continue;
                    }

                    // ==========================================
                    // Names
                    // ==========================================
                    Cursor namesCur = queryDataByMimeType(contentResolver, StringListBuilder.arrayOf(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME),
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, // Only names
                            ContactsContract.Data.CONTACT_ID, colId);
                    // names holds the first structured-name row as [given, family], or nothing
                    // when the contact has no name row; the length checks below turn missing
                    // entries into empty strings.
                    String[] names = getFirstRow(namesCur);
                    namesCur.close();

                    // ===========================================
                    // Convert the contact to DsApi format, add if email is not a duplicate
                    // ===========================================
                    for (String email : emails)
                    {
                        // An email already seen on an earlier contact is skipped, so for a shared
                        // address the first contact's name and photo win.
                        if (!imported.emailPhotoUris.containsKey(email))
                        {
                            DsApiPrivateMobileContact apiContact = new DsApiPrivateMobileContact();
                            apiContact.firstName = names.length > 0 ? names[0] : "";
                            apiContact.lastName = names.length > 1 ? names[1] : "";
                            apiContact.email = email;
                            imported.contacts.add(apiContact);
                            // Associate each email with the contact's photo Uri
                            imported.emailPhotoUris.put(email, contactsCur.getString(3));
                        }
                    }

                    // Update progress
                    publishProgress((contactsCur.getPosition() + 1) * 100 / contactsCur.getCount());
                }
                while (contactsCur.moveToNext() && !isCancelled());
            }
            }
            finally
            {
                if (contactsCur != null)
                {
                    contactsCur.close();
                }
            }

            // Returned even when cancelled; AsyncTask then passes it to onCancelled instead of
            // onPostExecute.
            return imported;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // values[0] is the percentage from doInBackground, computed as (position + 1) * 100 /
            // count. With 3 contacts the steps are 33, 66 and 100, within the dialog's default
            // maximum of 100.
            if (progressDialog != null)
            {
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(ImportedContacts imported)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            // The dialog is dismissed first, then the callback runs, then rotation is unlocked.
            // activityRef.get() can be null here, and the callback receives it as it is.
            callback.invoke(activityRef.get(), imported);
            restoreOrientation();
        }

        @Override
        protected void onCancelled(ImportedContacts imported)
        {
            // Runs instead of onPostExecute after a cancel and only unlocks rotation, leaving the
            // partial results unused.
            restoreOrientation();
        }

        @SuppressWarnings("deprecation")
        protected void restoreOrientation()
        {
            // Sets SENSOR rather than restoring whatever orientation was requested before
            // onPreExecute.
            activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
