/*
 * Shows why no contacts can be invited: the message given to newInstance, the community's
 * whitelisted domains, and an OK button that finishes the host activity. The message travels in
 * the fragment arguments, so it is still there when the fragment is recreated.
 */
package com.garlevio.android.voicestorm.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.BundleBuilder;

public class ContactsErrorFragment extends BaseFragment
{
    public static final String FRAGMENT_TAG = ContactsErrorFragment.class.getName() + ".FRAGMENT_TAG";

    public static ContactsErrorFragment newInstance(String message)
    {
        ContactsErrorFragment fragment = new ContactsErrorFragment();
        // The "ARG_MESSAGE" key here must match the key read in onCreateView.
        Bundle args = BundleBuilder.withStrings(new String[]{"ARG_MESSAGE", message}).build();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_error_contacts, container, false);

        TextView exists = (TextView) rootView.findViewById(R.id.contacts_exists);

        TextView domainHelp = (TextView) rootView.findViewById(R.id.contacts_domain_help);
        domainHelp.setText(getArguments().getString("ARG_MESSAGE"));

        TextView domainList = (TextView) rootView.findViewById(R.id.contacts_domain_list);
        // Gets null when there is no private community info; TextView treats null as empty text.
        domainList.setText(InviteContactsFragment.getWhitelistDomainsText());

        View ok = rootView.findViewById(R.id.contacts_ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishing the activity closes the whole contacts flow, not just this fragment.
                getActivity().finish();
            }
        });

        return rootView;
    }
}
