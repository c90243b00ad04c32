/*
 * Shows the invite screen for a private community and drives the contacts flow from it. The screen
 * shows a prompt with the community name and, when the community has whitelisted domains, the
 * domain list. Continue checks READ_CONTACTS, and once it is granted, startTask asks the retained
 * ContactsTaskFragment to import the address book. The import result comes back in
 * onGetMobileContacts, which posts the contacts. The post result comes back in onPostContacts,
 * which swaps in ChooseContactsFragment, a MessageFragment or ContactsErrorFragment. The callbacks
 * are created by method name through createCallback, so those strings must keep matching the
 * method names below.
 */
package com.garlevio.android.voicestorm.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.MessageFragment;
import com.garlevio.android.voicestorm.contacts.ContactQueries.ImportedContacts;
import com.garlevio.android.voicestorm.contacts.ContactsTaskFragment.PostResult;
import com.garlevio.android.voicestorm.customviews.LinkButton;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;

import java.util.ArrayList;

public class InviteContactsFragment extends BaseFragment
{
    public static final String FRAGMENT_TAG = InviteContactsFragment.class.getName() + ".FRAGMENT_TAG";
    /**
     * Set when READ_CONTACTS is granted while the fragment is not resumed; onResume starts the
     * import once and clears the flag.
     */
    private boolean startTaskWhenResumed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DsApiPrivateMobileCommunityInfo commInfo = DsApiConfig.getInstance().getPrivateMobileCommunityInfo();
        // Without private community info no view is created at all.
        if (commInfo == null)
        {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_invite_contacts, container, false);
        assert rootView != null;

        // Prompt followed by the community name
        TextView prompt = (TextView) rootView.findViewById(R.id.contacts_prompt);
        if (prompt != null)
        {
            SpannableStringBuilder text = new SpannableStringBuilder();
            // Local prompt in single color
            text.append(getResources().getString(R.string.contacts_prompt));
            // Show community name in larger text
            SpannableString boldPrompt = new SpannableString(getCommunityName());
            // RelativeSizeSpan(1.2f) draws the community name at 1.2 times the prompt's text size,
            // across the whole name from 0 to its length.
            boldPrompt.setSpan(new RelativeSizeSpan(1.2f), 0, boldPrompt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append("\n").append(boldPrompt);
            prompt.setText(text);
        }

        // Show domain info only when there are whitelisted domains
        TextView domainHelp = (TextView) rootView.findViewById(R.id.contacts_domain_help);
        TextView domainList = (TextView) rootView.findViewById(R.id.contacts_domain_list);
        if (domainHelp != null && domainList != null)
        {
            // Both views are shown or hidden together, so the help text never appears without the
            // domain list.
            if (commInfo.whitelistDomains != null && !commInfo.whitelistDomains.isEmpty())
            {
                domainHelp.setVisibility(View.VISIBLE);
                domainList.setVisibility(View.VISIBLE);
                domainList.setText(getWhitelistDomainsText());
            }
            else
            {
                domainHelp.setVisibility(View.GONE);
                domainList.setVisibility(View.GONE);
            }
        }

        // Start the task on click
        Button button = (Button) rootView.findViewById(R.id.contacts_continue);
        if (button != null)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    checkPermissionAndStart();
                }
            });
        }

        // Show Skip only if launched via Registration
        LinkButton skipButton = (LinkButton) rootView.findViewById(R.id.contacts_skip);
        if (skipButton != null)
        {
            // The flag is read with a default of false, so arguments that lack it hide Skip.
            if (getOwnArguments().getBoolean("com.garlevio.android.voicestorm.RegistrationMode", false))
            {
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Activity activity = getActivity();
                        if (activity != null)
                        {
                            // Nothing more required
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                });
            }
            else
            {
                skipButton.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    static String getCommunityName()
    {
        DsApiCommunityInfo commInfo = DsApiConfig.getInstance().getCommunityInfo();
        // Returns null when there is no community info.
        return commInfo == null ? null : commInfo.communityName;
    }

    static String getWhitelistDomainsText()
    {
        DsApiPrivateMobileCommunityInfo commInfo = DsApiConfig.getInstance().getPrivateMobileCommunityInfo();
        if (commInfo == null)
        {
            // Not private
            return null;
        }

        StringBuilder sb = new StringBuilder();
        if (commInfo.whitelistDomains != null)
        {
            for (String domain : commInfo.whitelistDomains)
            {
                if (sb.length() > 0)
                {
                    sb.append("\n");
                }
                sb.append("@").append(domain);
            }
        }
        return sb.toString();
    }

    /**
     * Starts the import at once when READ_CONTACTS is already granted. Otherwise it requests the
     * permission with request code 52, and the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermissionAndStart()
    {
        // Check for permission
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
        {
            // If granted, start the task
            startTask();
        }
        else
        {
            // If not granted, ask for permission
            requestPermissions(new String[]{ Manifest.permission.READ_CONTACTS }, 52);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only request 52 with its first result granted goes on. A denial, or the empty result
        // arrays Android returns when the request is interrupted, does nothing, and the button can
        // be pressed again.
        if (requestCode == 52 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // If permission was just granted, start the task
            if (isResumed())
            {
                // Starting only while resumed keeps the transaction that
                // ContactsTaskFragment.obtain may commit from running after the activity has saved
                // its state, which Android rejects with an exception.
                startTask();
            }
            else
            {
                // Start once the fragment is resumed
                startTaskWhenResumed = true;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Update title bar (also on back stack)
        getActivity().setTitle(R.string.title_activity_contacts);
        // Start a task deferred from the permission result
        if (startTaskWhenResumed)
        {
            // Clearing the flag after the start makes the import run once per grant.
            startTask();
            startTaskWhenResumed = false;
        }
    }

    // Start the contacts import task
    @CallbackKeep
    public void startTask()
    {
        // Each call starts a new import task, whose result is delivered to onGetMobileContacts.
        ContactsTaskFragment.obtain(getFragmentManager()).startImport(getActivity(), createCallback("onGetMobileContacts"));
    }

    // Called upon return to caller
    @CallbackKeep
    public void onGetMobileContacts(ImportedContacts contacts)
    {
        // An empty import, for example when no contact has an email address, shows the
        // contacts_none message in this fragment's container instead of posting.
        if (contacts.contacts != null && !contacts.contacts.isEmpty())
        {
            // Start the post
            ContactsTaskFragment.obtain(getFragmentManager()).postContacts(contacts, createCallback("onPostContacts"));
        }
        else
        {
            // No contacts to import
            getFragmentManager().beginTransaction().replace(getId(), MessageFragment.newInstance(R.string.contacts_none)).commitAllowingStateLoss();
        }
    }

    // Called upon return to caller
    @CallbackKeep
    public void onPostContacts(PostResult postResult)
    {
        // A failed post goes to handleApiError along with a callback bound to startTask.
        if (ApiResponses.isSuccessful(postResult.response))
        {
            // Looks good, see if we have any invitable contacts
            if (postResult.invitableCount > 0)
            {
                // Have invitable contacts, show them
                ChooseContactsFragment fragment = new ChooseContactsFragment();
                // The raw ArrayList casts hold because PostResult creates both lists as ArrayList.
                fragment.setArguments(new BundleBuilder()
                        .putArrayList(ChooseContactsFragment.INVITE_CONTACTS_TAG, (ArrayList) postResult.invitableContacts)
                        .putArrayList(ChooseContactsFragment.JOINED_CONTACTS_TAG, (ArrayList) postResult.existingContacts)
                        .build());
                // This screen goes on the back stack, so Back returns to the invite screen; the
                // error branch below does not use the back stack.
                getFragmentManager().beginTransaction().replace(getId(), fragment, ChooseContactsFragment.FRAGMENT_TAG)
                        .addToBackStack(null).commit();
            }
            else
            {
                // No invitable contacts, explain why
                String msg;
                if (postResult.existingCount > 0)
                {
                    // With 2 existing and 3 outside the domains, the message is the
                    // contacts_exists_but_no_domain_match plural for quantity 2; with 2 existing
                    // and none outside, it is contacts_exists_but_no_other. The count is passed
                    // twice, once to pick the plural form and once as the format argument.
                    int rid = postResult.notInDomainCount > 0 ?
                            R.plurals.contacts_exists_but_no_domain_match : R.plurals.contacts_exists_but_no_other;
                    msg = getResources().getQuantityString(rid, postResult.existingCount, postResult.existingCount);
                }
                else
                {
                    // Used whenever no contact already exists, whatever notInDomainCount holds.
                    msg = getString(R.string.contacts_no_domain_match);
                }
                // Replaces the contents of R.id.container, while the other branches use this
                // fragment's own container id from getId().
                getFragmentManager().beginTransaction().replace(R.id.container, ContactsErrorFragment.newInstance(msg))
                        .commitAllowingStateLoss();
            }
        }
        else
        {
            handleApiError(true, getString(R.string.contacts_post_server_error_default), createCallback("startTask"),
                    postResult.response.error);
        }
    }
}
