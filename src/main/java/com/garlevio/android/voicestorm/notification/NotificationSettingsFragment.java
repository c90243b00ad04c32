/*
 * Shows the user's notification preferences as a list of switches grouped into a mobile section
 * and an email section, and saves the ones the user flips. Preferences come from the DataStore
 * cache or, when DataStore asks for a refresh, from NotificationTaskFragment, whose callback
 * caches the result in DataStore before the adapter is built. Every flip is recorded in
 * changedPreferences, which survives activity recreation and drives both the switch state on
 * rebind and the save menu item. Saving posts the whole map and, on success, caches the server's
 * answer and leaves the screen.
 */
package com.garlevio.android.voicestorm.notification;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.BaseRefreshFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class NotificationSettingsFragment extends BaseRefreshFragment {
    public final static String fragmentTag =
            NotificationSettingsFragment.class.getName() + ".FRAGMENT_TAG";

    /**
     * Pending edits keyed by preference id; it holds only the entries the user touched, and their
     * values win over the server's enabled flag when a row is bound.
     */
    Map<String,Boolean> changedPreferences;
    RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start gets an empty map; after recreation the map written in onSaveInstanceState
        // is restored, so the two key strings must stay equal.
        if (savedInstanceState == null) {
            changedPreferences = new HashMap<String,Boolean>();
        }
        else {
            changedPreferences = Parcels.unwrap(savedInstanceState.getParcelable("CHANGED_NOTIFICATION_PREFERENCES"));
        }
	}

    @Nullable
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		// The content layout must be set before findView can locate the recycler inside it.
		setContentLayout(R.layout.fragment_notification_setting);
		recyclerView = (RecyclerView)findView(R.id.notification_settings_recycler);

        final Activity activity = getActivity();
        activity.setTitle(getString(R.string.fragment_title_notification_settings));

        // Without this, onPrepareOptionsMenu is never called and the save item cannot appear.
        setHasOptionsMenu(true);

        // Either path ends in populateAdapter, directly here or through
        // onUserNotificationPreferences once the load finishes.
        if (DataStore.shouldRefreshNotificationPreferences()) {
            fetchPreferences();
        }
        else {
            populateAdapter();
        }

		return getContentView();
	}

    /**
     * Called from onCreateView and also named as the retry action of the error view in
     * onUserNotificationPreferences; createCallback refers to it by its name string, so that
     * string must follow any rename.
     */
    @CallbackKeep
	protected void fetchPreferences() {
        showProgress(getString(R.string.progress_bar_loading), true);
        NotificationTaskFragment.getInstance(getFragmentManager()).loadPreferences(createCallback("onUserNotificationPreferences"));
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("CHANGED_NOTIFICATION_PREFERENCES", Parcels.wrap(changedPreferences));
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides the progress indicator and builds a fresh adapter over the PreferencesResult cached in
     * DataStore, so the cache must already be filled.
     */
    private void populateAdapter() {
        showProgress(null, false);
	    final NotificationAdapter adapter = new NotificationAdapter(DataStore.getNotificationPreferences());
		recyclerView.setAdapter(adapter);
	}

    /**
     * On success the result is cached first, because populateAdapter reads it back from DataStore;
     * on failure an error is shown with fetchPreferences as the retry.
     */
    @CallbackKeep
    public void onUserNotificationPreferences(NotificationTaskFragment.PreferencesResult result) {
        if(ApiResponses.isSuccessful(result.response)) {
            DataStore.setNotificationPreferences(result);
			populateAdapter();
		} else {
            showError(true, null, createCallback("fetchPreferences"), result.response.error);
		}
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time onCheckedChanged invalidates it, so clearing first keeps
        // the save item from being added twice. Entries are never removed from the map, so once
        // any switch is flipped the save item stays, even if it is flipped back.
        menu.clear();
        if(changedPreferences.size() > 0) {
            MenuItem item = menu.add(getString(R.string.notification_settings_save));
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item is the only item this fragment adds; selecting it posts the full changed
        // map.
        NotificationTaskFragment.getInstance(getFragmentManager()).savePreferences(changedPreferences, createCallback("onPostUserNotificationPreferences"));
        return true;
    }

    /**
     * On success the returned preferences replace the cache, so reopening the screen shows the
     * saved state. A failure shows an error with no retry action and keeps the map, so pressing
     * save again resends it.
     */
    @CallbackKeep
    public void onPostUserNotificationPreferences(NotificationTaskFragment.PreferencesResult result) {
        if(ApiResponses.isSuccessful(result.response)) {
            DataStore.setNotificationPreferences(result);
            MessageUtils.showMessage(getContext(), getString(R.string.success));
            getActivity().onBackPressed();
		} else {
			showError(true, null, null, result.response.error);
		}
	}

	/**
	 * Lays rows out as mobile header, mobile items, email header, email items, dropping a section
	 * and its header when its list is empty. With 2 mobile and 3 email preferences there are 7
	 * rows: 0 is the mobile header, 1 and 2 mobile items, 3 the email header, 4 to 6 email items.
	 */
	private class NotificationAdapter extends RecyclerView.Adapter {
        /**
         * These are compile-time constants, which is what lets them serve as case labels in
         * onCreateViewHolder.
         */
        private final int headerType = 0;
        private final int itemType = 1;

        List<DsApiUserNotificationPreference> mobilePreferences;
        List<DsApiUserNotificationPreference> emailPreferences;

        public NotificationAdapter(NotificationTaskFragment.PreferencesResult result) {
            emailPreferences = result.emailPreferences;
            mobilePreferences = result.mobilePreferences;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case headerType:
                    holder = new HeaderViewHolder(
							LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1,
                                    parent, false));
                    break;
                default:
					holder = new PreferenceViewHolder(
                            LayoutInflater.from(getContext()).inflate(R.layout.item_switchable,
                                    parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions past the mobile section are shifted down by its size plus its header so
            // the email checks work on section-relative positions; position 4 with 2 mobile items
            // becomes 1, the first email item.
            if (!mobilePreferences.isEmpty()) {
                if (position == 0) {
                    ((HeaderViewHolder)holder).setTitle2(getString(R.string.notification_settings_header_mobile));
                    return;
                } else if (position > 0 && position <= mobilePreferences.size()) {
                    ((PreferenceViewHolder)holder).bind(mobilePreferences.get(position-1));
					return;
				}
                position -= mobilePreferences.size() + 1;
            }
            if (!emailPreferences.isEmpty()) {
                if (position == 0) {
                    ((HeaderViewHolder)holder).setTitle2(getString(R.string.notification_settings_header_email));
                    return;
                } else if (position > 0 && position <= emailPreferences.size()) {
                    ((PreferenceViewHolder)holder).bind(emailPreferences.get(position-1));
				}
			}
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (!mobilePreferences.isEmpty()) {
                count += mobilePreferences.size() + 1;
            }
            if (!emailPreferences.isEmpty()) {
                count += emailPreferences.size() + 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
			// Uses the same shift as onBindViewHolder, so only section starts are headers; with
			// the mobile list empty no shift happens and position 0 is the email header.
			int type = headerType;
            if (!mobilePreferences.isEmpty()) {
                if (position == 0) {
                    return type;
                }
                position -= mobilePreferences.size() + 1;
            }
            if (!emailPreferences.isEmpty() && position == 0) {
                return headerType;
			}
            return itemType;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof PreferenceViewHolder) {
                // Avoid OnCheckedChange listeners toggled on reuse.
                ((PreferenceViewHolder)holder).switchView.setOnCheckedChangeListener(null);
			}
		}

		class HeaderViewHolder extends RecyclerView.ViewHolder {
			TextView titleView;
            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView)itemView.findViewById(android.R.id.text1);
                titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            }

            public void setTitle2(String title) {
                titleView.setText(title);
            }
		}

        private class PreferenceViewHolder extends RecyclerView.ViewHolder
                implements View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

            TextView textView;
			SwitchCompat switchView;
            /**
             * Replaced on every bind; both the long-click dialog and onCheckedChanged read it.
             */
            DsApiUserNotificationPreference preference;

            public PreferenceViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.item_switchable_text);
                switchView = (SwitchCompat) view.findViewById(R.id.item_switchable_switch);
                view.setOnLongClickListener(this);
            }

            public void bind(DsApiUserNotificationPreference preference) {
                this.preference = preference;
                textView.setText(preference.displayName);

                // A pending change takes priority over the server value, so rows scrolled away and
                // back show what the user chose.
                if (changedPreferences.containsKey(preference.id)) {
                    switchView.setChecked(changedPreferences.get(preference.id));
                }
                else {
                    switchView.setChecked(preference.enabled);
                }

                // The listener is attached only after setChecked, so restoring the state above is
                // not recorded as a user change; onViewRecycled detaches it again.
                switchView.setOnCheckedChangeListener(this);
            }

            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                        .setMessage(preference.description)
                        .create()
                        .show();

                return true;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Records the new state and invalidates the menu so onPrepareOptionsMenu can add
                // the save item.
                changedPreferences.put(preference.id, isChecked);
                getActivity().invalidateOptionsMenu();
            }
        }
	}
}
