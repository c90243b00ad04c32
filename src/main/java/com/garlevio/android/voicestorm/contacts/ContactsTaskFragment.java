/*
 * Runs the contacts flow's background work in a retained fragment with no view: the address-book
 * import, posting the imported contacts to the server and sorting the reply, and sending invites.
 * obtain returns the instance registered under FRAGMENT_TAG and creates it on first use. Each
 * start method launches an AsyncTask on the thread pool and hands its result back through the
 * callback it was given. postContacts sorts each contact the server returns into a PostResult that
 * holds invitable and already-joined contacts plus counts.
 */
package com.garlevio.android.voicestorm.contacts;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.BaseTaskFragment;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.contacts.ContactQueries.ImportContactsTask;
import com.garlevio.android.voicestorm.contacts.ContactQueries.ImportedContacts;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContactImport;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContactsImport;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Retained across configuration changes so running tasks keep their callbacks
 */
public class ContactsTaskFragment extends BaseTaskFragment
{
    public static final String FRAGMENT_TAG = ContactsTaskFragment.class.getName() + ".FRAGMENT_TAG";

    public static ContactsTaskFragment obtain(FragmentManager fm)
    {
        // Looks up the tag first so callers reuse the registered instance instead of adding
        // another.
        ContactsTaskFragment fragment = (ContactsTaskFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null)
        {
            fragment = new ContactsTaskFragment();
            fragment.setRetainInstance(true); // Survive configuration change
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
        }
        return fragment;
    }

    public void startImport(Activity activity, FragmentCallback callback)
    {
        // THREAD_POOL_EXECUTOR runs the import alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new ImportContactsTask(activity, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void postContacts(final ImportedContacts imported, final FragmentCallback callback)
    {
        new AsyncTask<ImportedContacts, Void, PostResult>()
        {
            DialogFragment dialog;

            @SuppressWarnings("deprecation")
            @Override
            protected void onPreExecute()
            {
                // The dialog stays up until deliverResult removes it by tag.
                dialog = MessageDialog.showDialog(getActivity(), getString(R.string.contacts_post_server), false);
            }

            @Override
            protected PostResult doInBackground(ImportedContacts... params)
            {
                return sendContacts(params);
            }

            protected PostResult sendContacts(ImportedContacts... params)
            {
                ImportedContacts currImported = params[0];
                // The whole contact list goes in one request. Photo URIs stay on the device and
                // are joined back by email below.
                DsApiResponse<DsApiPrivateMobileContactsImport> response = ApiCalls.postPrivateMobileContacts(currImported.contacts);

                PostResult result = new PostResult(response);
                // On an unsuccessful response the lists stay empty and every count stays zero; the
                // caller tests the response itself.
                if (ApiResponses.isSuccessful(response))
                {
                    for (DsApiPrivateMobileContactImport contactImport : response.result.contacts)
                    {
                        // Cancellation is checked once per returned contact, so a cancelled post
                        // returns whatever was sorted so far.
                        if (isCancelled())
                        {
                            break;
                        }

                        // Use the original array being imported, since that is the only contact data associated with the result
                        String photoUri = currImported.emailPhotoUris.get(contactImport.email);
                        // The photo URI is null when the server's email does not exactly match a
                        // key in emailPhotoUris, because HashMap.get returns null for a missing
                        // key.
                        Contact contact = new Contact(contactImport, photoUri);

                        // Each case adds to a list and its count together, so invitableCount and
                        // existingCount equal their lists' sizes. A result value with no case here
                        // is dropped and not counted.
                        switch (contact.result)
                        {
                            case Ok:
                                // Use these to send invites
                                result.invitableContacts.add(contact);
                                result.invitableCount++;
                                break;
                            case AlreadyInvited:
                                // If within whitelist domain, use for invites
                                if (ContactQueries.isInWhitelistedDomain(contact))
                                {
                                    // Reached only when the email is in a whitelisted domain; any
                                    // other already-invited contact is neither listed nor counted.
                                    result.invitableContacts.add(contact);
                                    result.invitableCount++;
                                }
                                break;
                            case AlreadyExists:
                                // Show these as already joined
                                result.existingContacts.add(contact);
                                result.existingCount++;
                                break;
                            case NotInDomain:
                                // Ignore these in domain, but count how many were filtered
                                result.notInDomainCount++;
                                break;
                        }
                    }
                }
                return result;
            }

            protected void deliverResult(PostResult result)
            {
                // Fragment transactions and the callback are skipped while the fragment is detached
                if (getFragmentManager() != null)
                {
                    // The dialog is looked up by tag in the current FragmentManager rather than
                    // reusing the field from onPreExecute, so the instance removed is the one
                    // attached now. commitAllowingStateLoss lets the removal go through even after
                    // the activity has saved its state.
                    dialog = (DialogFragment) getFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG);
                    if (dialog != null)
                    {
                        getFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
                    }

                    // getActivity() gives the activity this retained fragment is attached to at
                    // delivery time.
                    callback.invoke(getActivity(), result);
                }
            }

            @Override
            protected void onPostExecute(PostResult result)
            {
                deliverResult(result);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imported);
    }

    /**
     * Carries the raw response so the caller can test for success and read its error; the counts
     * are package-private and the lists are public.
     */
    public static class PostResult
    {
        public DsApiResponse<DsApiPrivateMobileContactsImport> response;
        /**
         * notInDomainCount has no matching list; it only counts filtered contacts.
         */
        int invitableCount = 0;
        int existingCount = 0;
        int notInDomainCount = 0;
        public List<Contact> existingContacts = new ArrayList<>();
        public List<Contact> invitableContacts = new ArrayList<>();

        public PostResult(DsApiResponse<DsApiPrivateMobileContactsImport> response)
        {
            this.response = response;
        }
    }

    public void postInvites(final List<String> emails, final Callback callback)
    {
        new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>()
        {
            @Override
            protected DsApiResponse<DsApiSuccess> doInBackground(Void... params)
            {
                return sendInvites(params);
            }

            protected DsApiResponse<DsApiSuccess> sendInvites(Void... params)
            {
                // The raw response goes through ApiResponses.handleResponse, with this class name
                // and the call name, before it is returned.
                return ApiResponses.handleResponse("ContactsTaskFragment", "postPrivateMobileInvitecontacts",
                        ApiCalls.postPrivateMobileInviteContacts(emails));
            }

            protected void deliverResponse(final DsApiResponse<DsApiSuccess> response)
            {
                // The callback is wrapped in runWhenReady instead of being called directly. It
                // receives the activity, the response and the same email list that was sent.
                runWhenReady(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.invoke(getActivity(), response, emails);
                    }
                });
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiSuccess> response)
            {
                deliverResponse(response);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
