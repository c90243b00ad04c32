/*
 * Shows contacts that can be invited and contacts that have already joined in one RecyclerView,
 * with a header per section, and sends invites for the invitable contacts the user ticks. Both
 * lists come from the fragment arguments. The search menu filters them by bolding word-start
 * matches in each contact's name and email, and the ContactsAdapter is rebuilt on every filter
 * change. Ticks live in each Contact's checked flag while an adapter is shown and are copied into
 * selectedEmails before the adapter is replaced or state is saved. Inviting runs a confirm dialog,
 * a task fragment post and a result dialog, and each step reports back through a callback created
 * for a named method of this fragment.
 */
package com.garlevio.android.voicestorm.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseContactsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tag for the fragment itself; the two argument keys below are built from it.
     */
    public static final String FRAGMENT_TAG = ChooseContactsFragment.class.getName()+".FRAGMENT_TAG";

    /**
     * Argument keys for the invitable and joined contact lists, read as parcelable array lists in
     * onCreate.
     */
    public static final String INVITE_CONTACTS_TAG = FRAGMENT_TAG+"INVITE_CONTACTS";
    public static final String JOINED_CONTACTS_TAG = FRAGMENT_TAG+"JOINED_CONTACTS";

    private RecyclerView recyclerView;
    private Button inviteButton;
    private ContactsAdapter contactsAdapter;

    /**
     * Current search text; null or empty means no filter is applied.
     */
    private String searchQuery;
    /**
     * Full lists from the arguments; the same Contact objects are handed to each adapter, which
     * writes their checked flags, while updateMatches writes their selected flags.
     */
    private List<Contact> invitableContacts;
    private List<Contact> joinedContacts;
    /**
     * Emails of ticked invitable contacts, kept across adapter replacements; entries for contacts
     * hidden by the filter stay because saveSelection only touches contacts in the adapter's own
     * list.
     */
    private Set<String> selectedEmails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu is never called and the search item never appears.
        setHasOptionsMenu(true);

        invitableContacts = getOwnArguments().getParcelableArrayList(INVITE_CONTACTS_TAG);
        joinedContacts = getOwnArguments().getParcelableArrayList(JOINED_CONTACTS_TAG);

        selectedEmails = new HashSet<>();

        // After recreation, restore the query and the ticked emails written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("SAVE_SEARCH_VIEW_TEXT");

            ArrayList<String> tmpSelectedEmails = savedInstanceState.getStringArrayList("SAVE_SELECTED_EMAILS");
            if (tmpSelectedEmails != null) {
                selectedEmails.addAll(tmpSelectedEmails);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // An adapter exists only after filterContacts found at least one contact to show, so with
        // no contacts the search item is not added.
        if (contactsAdapter != null) {
            inflater.inflate(R.menu.menu_contacts, menu);

            MenuItem searchItem = menu.findItem(R.id.menu_contacts_search);
            SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
            // Keeps the keyboard from switching to full-screen extract mode while typing a query.
            searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            View searchPlate = searchView.findViewById(R.id.search_plate);
            // On a white primary color the icon is tinted with the toolbar widget color and the
            // plate darkened; on any other color the plate is lightened.
            if (VoiceStormApp.getPrimaryColor() == Color.WHITE) {
                DrawableCompat.setTint(searchItem.getIcon(), getHostActivity().getToolbarWidgetColor());
                searchPlate.setBackgroundResource(R.color.darken);
            } else {
                searchPlate.setBackgroundResource(R.color.lighten);
            }

            // A restored query reopens the search view with its text, without submitting it, and
            // the list is filtered to match.
            if (!TextUtils.isEmpty(searchQuery)) {
                searchView.setIconified(false);
                searchView.setQuery(searchQuery, false);
                filterContacts(searchQuery);
            } else {
                searchView.setIconifiedByDefault(true);
            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submit to the SearchView default; filtering already
                    // follows every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Each keystroke refilters, which builds a new adapter.
                    searchQuery = s;
                    filterContacts(searchQuery);
                    return true;
                }
            });

            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true lets the search view expand.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search clears the query and brings back the full, unfiltered
                    // lists.
                    searchQuery = null;
                    filterContacts(searchQuery);
                    return true;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty query is not saved, so onCreate reads back null and shows everything.
        if (!TextUtils.isEmpty(searchQuery)) {
            outState.putString("SAVE_SEARCH_VIEW_TEXT", searchQuery);
        }

        // Flush ticks from the current adapter first; ticks made since the last filter change
        // would otherwise be lost on recreation.
        if (contactsAdapter != null) {
            contactsAdapter.saveSelection(selectedEmails);
        }
        outState.putStringArrayList("SAVE_SELECTED_EMAILS", new ArrayList<>(selectedEmails));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the layout or either view is missing, no view is returned.
        View rootView = inflater.inflate(R.layout.fragment_choose_contacts, container, false);
        if (rootView == null) return null;

        recyclerView = (RecyclerView)rootView.findViewById(R.id.contacts_list);
        inviteButton = (Button)rootView.findViewById(R.id.contacts_invite_button);
        if (recyclerView == null || inviteButton == null) return null;

        // These colors are static fields shared by every ContactsAdapter instance and must be set
        // before rows are bound.
        ContactsAdapter.normalTextColor = ContextCompat.getColor(getContext(), R.color.app_fg);
        ContactsAdapter.joinedTextColor = ContextCompat.getColor(getContext(), R.color.app_fg_minor);

        // Dividers are 1dp high and drawn by DividerDecoration between contact rows.
        recyclerView.addItemDecoration(new DividerDecoration(
                ObjectUtils.dpToPx(getActivity(), 1.0f),
                ContextCompat.getColor(getContext(), R.color.container_border)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        inviteButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // No adapter means no contacts are listed and the invite button is hidden.
        if (contactsAdapter == null) return;

        if (view == inviteButton) {
            // Only the contacts in the current adapter are read, so ticked contacts hidden by the
            // search filter are left out of this invite; nothing happens if none is ticked.
            Set<String> checkedEmails = new HashSet<>();
            contactsAdapter.saveSelection(checkedEmails);
            if (checkedEmails == null || checkedEmails.isEmpty()) return;

            // Confirm invites
            ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
            // The confirm dialog shows how many emails will be invited and, on OK, hands the list
            // to inviteContactsConfirmed.
            confirmDialog.setArguments(BundleBuilder.of()
                    .put("BUNDLE_CALLBACK", createCallback("inviteContactsConfirmed"))
                    .put("BUNDLE_EMAILS", (List<String>) new ArrayList<>(checkedEmails))
                    .build());
            confirmDialog.show(getFragmentManager(), ConfirmDialogFragment.FRAGMENT_TAG);
        }
    }

    /**
     * Called from the confirm dialog with the emails, or with null when the dialog reports
     * anything other than OK, and again as the retry passed to handleApiError. Null or empty input
     * does nothing; otherwise the ContactsTaskFragment posts the invites and reports to
     * onInviteContacts.
     */
    @CallbackKeep
    private void inviteContactsConfirmed(List<String> checkedEmails) {
        if (checkedEmails == null || checkedEmails.isEmpty()) return;
        // Send requests to invite checked contacts
        ContactsTaskFragment contactsTask = ContactsTaskFragment.obtain(getFragmentManager());
        contactsTask.postInvites(checkedEmails, createCallback("onInviteContacts"));
    }

    /**
     * Success shows the success result dialog. On failure handleApiError gets a retry callback
     * bound to the same emails, and the failure result dialog is shown only when handleApiError
     * reports that it showed nothing itself.
     */
    @CallbackKeep
    private void onInviteContacts(DsApiResponse<DsApiSuccess> apiResponse, List<String> checkedEmails) {
        ResultDialogFragment resultDialog = new ResultDialogFragment();
        Bundle bundle = BundleBuilder.of()
                .put("BUNDLE_CALLBACK", createCallback("onResultDialog"))
                .put("BUNDLE_EMAILS", checkedEmails)
                .build();
        if (ApiResponses.isSuccessful(apiResponse)) {
            // Show success result dialog
            bundle.putBoolean("BUNDLE_SUCCESS", true);
            resultDialog.setArguments(bundle);
            resultDialog.show(getFragmentManager(), ResultDialogFragment.FRAGMENT_TAG);
        } else {
            // Show error dialog
            boolean errorShown = handleApiError(false, null, createCallback("inviteContactsConfirmed").withArgs(checkedEmails), apiResponse.error);
            if (!errorShown) {
                // Show failed result dialog
                bundle.putBoolean("BUNDLE_SUCCESS", false);
                resultDialog.setArguments(bundle);
                resultDialog.show(getFragmentManager(), ResultDialogFragment.FRAGMENT_TAG);
            }
        }
    }

    /**
     * Called when the result dialog's OK is pressed. On success the activity finishes, and it
     * reports RESULT_OK only in the registration flow; after a failure the screen stays open so
     * the user can try again.
     */
    @CallbackKeep
    public void onResultDialog(boolean success, List<String> emails) {
        if (success) {
            boolean isRegistrationFlow = getOwnArguments().getBoolean("com.garlevio.android.voicestorm.RegistrationMode", false);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (isRegistrationFlow) {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.title_activity_contacts_2nd);

        // Each start rebuilds the adapter from the full lists.
        filterContacts(null);
    }

    /**
     * A null query uses the full lists as they are, without running the matcher. Any other query,
     * empty included, first marks matches through updateMatches and then keeps the contacts
     * flagged selected; an empty query matches every contact.
     */
    private void filterContacts(String matchQuery) {
        List<Contact> filteredInvitableList;
        List<Contact> filteredJoinedList;

        if (matchQuery == null) {
            filteredInvitableList = invitableContacts;
            filteredJoinedList = joinedContacts;
        } else {
            updateMatches(matchQuery);

            filteredInvitableList = new ArrayList<>();
            filteredJoinedList = new ArrayList<>();
            for (Contact c : invitableContacts) {
                if (c.selected) filteredInvitableList.add(c);
            }
            for (Contact c : joinedContacts) {
                if (c.selected) filteredJoinedList.add(c);
            }
        }

        // With nothing to show, the list and the invite button are hidden and the previous adapter
        // is left in place.
        boolean showList = !filteredInvitableList.isEmpty() || !filteredJoinedList.isEmpty();
        recyclerView.setVisibility(showList ? View.VISIBLE : View.GONE);
        inviteButton.setVisibility(showList ? View.VISIBLE : View.GONE);
        if (showList) {
            // Ticks move from the old adapter into selectedEmails and from there into the new one.
            // For example, tick Ann, type a query that hides her, then clear it: her email stays
            // in the set and she shows up ticked again.
            if (contactsAdapter != null) {
                contactsAdapter.saveSelection(selectedEmails);
            }
            contactsAdapter = new ContactsAdapter(filteredInvitableList, filteredJoinedList, new ContactsAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged(int itemCount, int checkedCount) {
                    // The invite button is enabled only while at least one invitable contact is
                    // ticked; it is only touched when that state changes.
                    boolean enabled = (checkedCount > 0);
                    if (enabled != inviteButton.isEnabled()) {
                        inviteButton.setEnabled(enabled);
                    }
                }
            });
            // Restoring before setAdapter updates the contacts' checked flags and runs the
            // listener, so the button state is right at once; onAttachedToRecyclerView reports
            // again.
            contactsAdapter.restoreSelection(selectedEmails);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(contactsAdapter);
        }
    }

    /**
     * Sets selected on every contact in both full lists, not only on those shown, and refreshes
     * the bolding. With the query "jo", "John", "Mary Jones" and "bo.jo@x" match, but "Bojo" does
     * not.
     */
    private void updateMatches(String matchQuery) {
        // Case-insensitive match at the start of a word; the query is matched literally
        final Pattern filterPattern = !TextUtils.isEmpty(matchQuery) ? Pattern.compile("\\b"+Pattern.quote(matchQuery), Pattern.CASE_INSENSITIVE) : null;
        for (Contact c : invitableContacts) {
            c.selected = matchesContact(c, filterPattern);
        }
        for (Contact c : joinedContacts) {
            c.selected = matchesContact(c, filterPattern);
        }
    }

    /**
     * All three fields are checked without short-circuiting, so a field that no longer matches
     * also loses its old bolding.
     */
    static private boolean matchesContact(Contact contact, Pattern matchPattern) {
        boolean match_email = highlightMatches(contact.email, matchPattern);
        boolean match_first = highlightMatches(contact.firstName, matchPattern);
        boolean match_last = highlightMatches(contact.lastName, matchPattern);
        return (match_email || match_first || match_last);
    }

    /**
     * A null string never matches. A null pattern, from an empty query, matches any non-null
     * string without bolding. Old spans are cleared first, so bolding from a previous query never
     * builds up.
     */
    static private boolean highlightMatches(SpannableString str, Pattern pattern) {
        boolean matches = false;
        if (str != null) {
            clearSpans(str);
            if (pattern != null) {
                Matcher matcher = pattern.matcher(str);
                while (matcher.find()) {
                    // Each occurrence is bolded, and a string with any occurrence counts as a
                    // match.
                    str.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(0), matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    matches = true;
                }
            } else {
                matches = true;
            }
        }
        return matches;
    }

    static private void clearSpans(SpannableString str) {
        // Removes every span of any type, not only the StyleSpans added here.
        Object[] spans = str.getSpans(0, str.length(), Object.class);
        if (spans != null) {
            for (Object o : spans) {
                str.removeSpan(o);
            }
        }
    }

    /**
     * Lays out a header, the invitable contacts, a header, then the joined contacts, and leaves
     * out a whole section, header included, when its list is empty. View type 1 is a header and 0
     * is a contact row.
     */
    private static class ContactsAdapter extends RecyclerView.Adapter {

        private List<Contact> invitableContacts;
        private List<Contact> joinedContacts;
        private SelectionListener selectionListener;

        /**
         * Set when position 0 is bound with the invitable header, and stays null until then.
         */
        private ContactsAdapter.HeaderViewHolder headerHolder;
        private CheckBox selectAllBox;

        /**
         * Static, so every adapter instance uses the colors set in onCreateView.
         */
        public static int normalTextColor;
        public static int joinedTextColor;

        /**
         * Null lists become empty lists, so the position math never has to check for null.
         */
        public ContactsAdapter(List<Contact> invitable, List<Contact> joined, SelectionListener listener) {
            invitableContacts = invitable;
            if (invitableContacts == null) {
                invitableContacts = new ArrayList<>();
            }

            joinedContacts = joined;
            if (joinedContacts == null) {
                joinedContacts = new ArrayList<>();
            }

            selectionListener = listener;
        }

        //
        // Overrides
        //

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unknown view type, or a parent without a context, yields a null holder.
            RecyclerView.ViewHolder holder = null;

            Context context = parent.getContext();
            if (context != null) {
                switch (viewType) {
                    case 0: {
                        View invitationView = LayoutInflater.from(context).inflate(R.layout.item_contacts, parent, false);
                        holder = new ContactViewHolder(invitationView);
                        break;
                    }
                    case 1: {
                        View headerView = LayoutInflater.from(context).inflate(R.layout.item_contacts_header, parent, false);
                        holder = new HeaderViewHolder(headerView);
                        break;
                    }
                    default:
                        break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // With 3 invitable and 2 joined contacts, position 0 is the invitable header and 1 to
            // 3 are invitable rows; position 4 becomes 0, the joined header, and position 6
            // becomes 2, which binds joinedContacts.get(1) as the last row.
            if (!invitableContacts.isEmpty()) {
                if (position == 0) {
                    headerHolder = ((HeaderViewHolder)holder);
                    headerHolder.bind(R.plurals.contacts_count_to_invite, invitableContacts.size(), true);
                    selectAllBox = headerHolder.selectAllBox;
                } else if (position > 0 && position <= invitableContacts.size()) {
                    ((ContactViewHolder)holder).bind(invitableContacts.get(position-1), (position == invitableContacts.size()));
                }
                // The shift runs for every position, so the joined section always starts at 0
                // afterwards; earlier positions turn negative and match nothing below.
                position -= (invitableContacts.size() + 1);
            }

            if (!joinedContacts.isEmpty()) {
                if (position == 0) {
                    ((HeaderViewHolder)holder).bind(R.plurals.contacts_count_already_joined, joinedContacts.size(), false);
                } else if (position > 0 && position <= joinedContacts.size()) {
                    ((ContactViewHolder)holder).bind(joinedContacts.get(position-1), (position == joinedContacts.size()));
                }
            }
        }

        @Override
        public int getItemCount() {
            // Each non-empty list adds its size plus one header; 3 invitable and 2 joined give 7,
            // and two empty lists give 0.
            int count = 0;
            if (!invitableContacts.isEmpty()) {
                count += (invitableContacts.size()+1);
            }
            if (!joinedContacts.isEmpty()) {
                count += (joinedContacts.size()+1);
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the same offset as onBindViewHolder, so types and bindings agree.
            if (!invitableContacts.isEmpty()) {
                if (position == 0) {
                    return 1;
                } else {
                    position -= (invitableContacts.size()+1);
                }
            }
            return (!joinedContacts.isEmpty() && position == 0) ? 1 : 0;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Reports the tick count on attach, so the invite button reflects restored ticks.
            updateSelectionState();
        }

        //
        // private
        //

        private void selectAll(boolean selectAll) {
            // Ticks or unticks every invitable contact, updates the header box and rebinds only
            // rows 1 to size, which hold the invitable contacts.
            setAllInvitableSelected(selectAll);
            headerHolder.selectAllBox.setChecked(selectAll);
            notifyItemRangeChanged(1, invitableContacts.size());
        }

        private void setAllInvitableSelected(boolean selectAll) {
            for (Contact contact : invitableContacts) {
                contact.checked = selectAll;
            }
            updateSelectionState();
        }

        private void updateSelectionState() {
            // The select-all box is checked only when every invitable contact is ticked.
            int checkedCount = 0;
            for (Contact contact : invitableContacts) {
                if (contact.checked) checkedCount += 1;
            }

            if (headerHolder != null) {
                headerHolder.setSelectAllChecked(checkedCount == invitableContacts.size());
            }

            notifySelectionCount(checkedCount);
        }

        private void notifySelectionCount(int count) {
            // The listener gets the invitable count and the ticked count; joined contacts are
            // never counted.
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(invitableContacts.size(), count);
            }
        }

        public void restoreSelection(Set<String> selectedEmails) {
            // Each invitable contact becomes ticked exactly when its email, as a string, is in the
            // set; everyone else is unticked.
            for (Contact contact : invitableContacts) {
                contact.checked = selectedEmails.contains(contact.email.toString());
            }
            updateSelectionState();
            notifyItemRangeChanged(1, invitableContacts.size());
        }

        public void saveSelection(Set<String> selectedEmails) {
            // Adds ticked emails and removes unticked ones for this adapter's contacts only;
            // entries for other contacts stay as they are.
            for (Contact contact : invitableContacts) {
                if (contact.checked) {
                    selectedEmails.add(contact.email.toString());
                } else {
                    selectedEmails.remove(contact.email.toString());
                }
            }
        }

        //
        // HeaderViewHolder
        //

        private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView titleView;
            private TextView selectAllLabel;
            private CheckBox selectAllBox;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                if (itemView != null) {
                    titleView = (TextView) itemView.findViewById(R.id.item_contacts_text);
                    selectAllLabel = (TextView)itemView.findViewById(R.id.item_contacts_select_all_label);
                    selectAllBox = (CheckBox)itemView.findViewById(R.id.item_contacts_select_all);
                }
            }

            /**
             * The title is the plural string for count, formatted with count. Select-all controls
             * are shown and wired only for the invitable header; the joined header hides them and
             * drops their listeners.
             */
            public void bind(int pluralId, int count, boolean showSelectAll) {
                Resources res = itemView.getContext().getResources();
                String titleString = res.getQuantityString(pluralId, count, count);

                titleView.setText(titleString);
                selectAllLabel.setVisibility(showSelectAll ? View.VISIBLE : View.GONE);
                selectAllLabel.setOnClickListener(showSelectAll ? this : null);

                selectAllBox.setVisibility(showSelectAll ? View.VISIBLE : View.GONE);
                selectAllBox.setOnClickListener(showSelectAll ? this : null);
                selectAllBox.setClickable(showSelectAll);
            }

            @Override
            public void onClick(View view) {
                // Only the invitable header sits at position 0 when its section exists. A click on
                // the box has already toggled it, so its new state is used, while a click on the
                // label inverts the current state.
                if (getAdapterPosition() == 0) {
                    switch (view.getId()) {
                        case R.id.item_contacts_select_all:
                            selectAll(headerHolder.selectAllBox.isChecked());
                            break;
                        case R.id.item_contacts_select_all_label:
                            selectAll(!headerHolder.selectAllBox.isChecked());
                            break;
                    }
                }
            }

            public void setSelectAllChecked(boolean checked) {
                selectAllBox.setChecked(checked);
            }
        }

        //
        // ContactViewHolder
        //

        private class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView profileImage;
            private TextView nameView;
            private TextView emailView;
            private CompoundButton invitedCheck;

            /**
             * Read by DividerDecoration to leave out the divider under the last row of a section.
             */
            private boolean lastInSection;

            public ContactViewHolder(View itemView) {
                super(itemView);

                if (itemView != null) {
                    profileImage = (ImageView) itemView.findViewById(R.id.item_contact_profile_image);
                    nameView = (TextView)itemView.findViewById(R.id.item_contact_name);
                    emailView = (TextView)itemView.findViewById(R.id.item_contact_email);
                    invitedCheck = (CompoundButton) itemView.findViewById(R.id.item_contact_invited);
                    // The checkbox ignores taps; the whole row takes the click and toggles it.
                    invitedCheck.setClickable(false);
                }
            }

            public void bind(Contact data, boolean last) {
                lastInSection = last;

                // First and last names joined by one space, skipping a missing part; the text
                // keeps any bolding from the search.
                SpannableStringBuilder name = new SpannableStringBuilder();
                if (!TextUtils.isEmpty(data.firstName)) {
                    name.append(data.firstName);
                }
                if (!TextUtils.isEmpty(data.lastName)) {
                    if (name.length() > 0) name.append(" ");
                    name.append(data.lastName);
                }
                nameView.setText(name);

                if (!TextUtils.isEmpty(data.email)) {
                    emailView.setText(data.email);
                } else {
                    emailView.setText(null);
                }

                // Joined styling depends on the contact's result field, not on which list holds
                // it: such rows are greyed, have no checkbox and ignore clicks.
                if (data.result == DsApiEnums.MergedContactResultEnum.AlreadyExists) {
                    nameView.setTextColor(joinedTextColor);

                    invitedCheck.setVisibility(View.GONE);

                    itemView.setOnClickListener(null);
                    itemView.setClickable(false);
                } else {
                    nameView.setTextColor(normalTextColor);

                    invitedCheck.setVisibility(View.VISIBLE);
                    invitedCheck.setChecked(data.checked);

                    itemView.setOnClickListener(this);
                }

                if (!TextUtils.isEmpty(data.source)) {
                    // The image is shown only once it has loaded and hidden when loading fails.
                    Picasso.with(profileImage.getContext()).load(data.source).into(profileImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                profileImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                profileImage.setVisibility(View.GONE);
                            }
                        }
                    );
                } else {
                    // Cancels any load still pending for this recycled view, so another contact's
                    // image cannot land in it.
                    Picasso.with(profileImage.getContext()).cancelRequest(profileImage);
                    profileImage.setVisibility(View.GONE);
                }
            }

            public boolean isLastInSection() {
                return lastInSection;
            }

            @Override
            public void onClick(View view) {
                // Offset 1 skips the invitable header, so only positions 1 to the invitable count
                // toggle; with 3 invitable contacts, a click at position 3 updates
                // invitableContacts.get(2).
                int position = getAdapterPosition();
                int offset = 1;
                if (!(offset <= position && position <= invitableContacts.size())) {
                    return;
                }

                // Toggles the box, stores the new state on the contact and recounts, which updates
                // the header box and the invite button.
                invitedCheck.toggle();
                notifyItemChanged(position);
                invitableContacts.get(position - offset).checked = invitedCheck.isChecked();

                updateSelectionState();
            }
        }

        //
        // SelectionListener
        //

        public interface SelectionListener {
            /**
             * itemCount is the number of invitable contacts and checkedCount the number ticked.
             */
            void onSelectionChanged(int itemCount, int checkedCount);
        }
    }

    //
    // DividerDecoration
    //

    private static class DividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Height in pixels and color of the line drawn between contact rows.
         */
        private int dividerHeight;
        private int dividerColor;

        public DividerDecoration(int _dividerHeight, int _dividerColor) {
            dividerHeight = _dividerHeight;
            dividerColor = _dividerColor;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Headers and the last row of each section get no offset; every other contact row
            // reserves dividerHeight below itself.
            outRect.setEmpty();
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            if (holder.getItemViewType() == 0 && !((ContactsAdapter.ContactViewHolder)holder).isLastInSection()) {
                outRect.bottom = dividerHeight;
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Dividers span the list width inside its horizontal padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dividerColor);

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                final RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                if (holder.getItemViewType() == 0 && !((ContactsAdapter.ContactViewHolder)holder).isLastInSection()) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // Each divider fills the gap that getItemOffsets reserved just below the child
                    // and its bottom margin.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + dividerHeight;

                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        }
    }

    //
    // ConfirmDialogFragment
    //

    public static class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        public static final String FRAGMENT_TAG = ConfirmDialogFragment.class.getName()+".FRAGMENT_TAG";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The message uses the plural form for the number of emails to be invited.
            Bundle bundle = getArgumentsOrEmpty(this);
            List<String> emails = bundle.getStringArrayList("BUNDLE_EMAILS");

            Resources res = this.getResources();
            String message = res.getQuantityString(R.plurals.contacts_confirm_message, emails.size(), emails.size());

            return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, this)
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Bundle bundle = getArgumentsOrEmpty(this);
            // Only OK passes the emails; any other button passes null, which
            // inviteContactsConfirmed ignores.
            List<String> emails = (which == DialogInterface.BUTTON_POSITIVE ? bundle.getStringArrayList("BUNDLE_EMAILS") : null);
            Callback callback = bundle.getParcelable("BUNDLE_CALLBACK");
            if (callback != null) {
                // The emails list is passed as the single argument of the callback.
                callback.invoke(getActivity(), new Object[]{emails});
            }
        }
    }

    //
    // ResultDialogFragment
    //

    public static class ResultDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        public static final String FRAGMENT_TAG = ResultDialogFragment.class.getName()+".FRAGMENT_TAG";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArgumentsOrEmpty(this);
            // Chooses the success or the failure plural message by BUNDLE_SUCCESS, using the
            // number of emails as the quantity.
            boolean success = bundle.getBoolean("BUNDLE_SUCCESS", false);
            List<String> emails = bundle.getStringArrayList("BUNDLE_EMAILS");

            Resources res = this.getResources();
            String message = res.getQuantityString(
                    success ? R.plurals.contacts_success_message : R.plurals.contacts_failure_message,
                    emails.size());

            // Not cancelable, so OK is the only way to close it, and its callback always fires.
            return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Bundle bundle = getArgumentsOrEmpty(this);
            // The callback gets the success flag and the emails, matching onResultDialog's
            // parameters.
            List<String> emails = (which == DialogInterface.BUTTON_POSITIVE ? bundle.getStringArrayList("BUNDLE_EMAILS") : null);
            boolean success = bundle.getBoolean("BUNDLE_SUCCESS", false);
            Callback callback = bundle.getParcelable("BUNDLE_CALLBACK");
            if (callback != null) {
                callback.invoke(getActivity(), new Object[]{success, emails});
            }
        }
    }
}
