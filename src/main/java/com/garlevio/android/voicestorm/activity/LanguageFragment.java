/*
 * Lets the signed-in user choose a primary language from the supported list in a spinner and save
 * it to the profile. On creation it reads the session user and the supported languages, preselects
 * the user's current language, and binds the spinner to the inner adapter. If that language is not
 * in the list, it selects the first entry and shows an alert. The adapter labels the rows and
 * writes the chosen position into the shared selectedIndex. Save sends that language's ISO code
 * through ProfileManager behind a progress dialog. The response handler then updates the session
 * user and reapplies the app language, or passes the error to handleApiError.
 */
package com.garlevio.android.voicestorm.activity;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.AnalyticsEvent;
import com.garlevio.android.voicestorm.databinding.FragmentLanguageBinding;
import com.garlevio.android.voicestorm.profile.ProfileManager;
import com.garlevio.android.voicestorm.util.LanguageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiLanguage;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.util.List;

public class LanguageFragment extends BaseFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = LanguageFragment.class.getName() + "FRAGMENT_TAG";

    /**
     * Position in languages of the current choice. It is set from the user's language at creation,
     * then by LanguageAdapter.onItemSelected, and read when saving and when naming the saved
     * language in the toast.
     */
    private int selectedIndex;
    private List<DsApiLanguage> languages;
    private DsApiUser user;
    private DialogFragment progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without this, onOptionsItemSelected below would not receive the home item.
        setHasOptionsMenu(true);

        user = DsApiSession.getInstance().getUser();
        languages = LanguageUtils.getSupportedLanguages();
        //Initialize the selectedIndex
        selectedIndex = findLanguageIndex(user.primaryLanguage);
        //If the user's current primary language is not supported, alert and reset selectedIndex to the first item
        if(selectedIndex == -3) {
            selectedIndex = 0;
            MessageDialog.showAlert(getActivity(), getString(R.string.language_previous_not_supported, user.primaryLanguage));
        }

        LanguageAdapter adapter = new LanguageAdapter(getContext(), languages);
        FragmentLanguageBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_language, container, false);

        // Exposes this fragment, an OnClickListener, to the layout as its handler; onClick
        // dispatches on the cancel and save button ids.
        binding.setHandler(this);
        binding.languageSpinner.setAdapter(adapter);
        // Shows the user's current language, or the first entry when it was not found.
        binding.languageSpinner.setSelection(selectedIndex);
        // The adapter doubles as the selection listener, so every choice the user makes updates
        // selectedIndex.
        binding.languageSpinner.setOnItemSelectedListener(adapter);

        return binding.getRoot();
    }

    /**
     * Compares the lowercased isoCode with the lowercased languageCode, so "EN" in the list matches
     * both "en" and "EN".
     */
    private int findLanguageIndex(String languageCode) {
        //If the language list is available
        if (languages != null) {
            //loop thru the language list
            for (int i = 0; i < languages.size(); i++) {
                //when we find what we're looking for, return the index
                if (ObjectUtils.areEqual(languages.get(i).isoCode.toLowerCase(), languageCode == null ? null : languageCode.toLowerCase())) {
                    // The first match wins, so a code listed twice resolves to its earlier
                    // position.
                    return i;
                }
            }
            //if we're here, then we didn't find the language code
            return -3;

        } else {
            //This -1 should never get returned unless the list of languages is null
            return -1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_language_cancel_btn:
                cancel();
                break;
            case R.id.fragment_language_save_btn:
                saveLanguage();
                break;
        }
    }

    /**
     * The dialog kept in progressDialog is dismissed in onPostUserPrimaryLanguage. The string
     * given to createCallback matches that handler's name, so keep the two in step when renaming.
     */
    public void saveLanguage() {
        progressDialog = MessageDialog.showDialog(getActivity(), getString(R.string.language_updating_primary_language), false);
        ProfileManager.getInstance(getFragmentManager()).updatePrimaryLanguage(languages.get(selectedIndex).isoCode, createCallback("onPostUserPrimaryLanguage"));

        AnalyticsEvent.DidLanguageChange.log();
    }

    /**
     * On success the returned user replaces the session user before the language is applied, and
     * the toast names the language at selectedIndex when the response arrives. On failure the
     * single response error is wrapped in an array for handleApiError.
     */
    @CallbackKeep
    private void onPostUserPrimaryLanguage(DsApiResponse<DsApiUser> response) {
        progressDialog.dismiss();
        if (ApiResponses.isSuccessful(response)) {
            //put the new user values into the ds session
            DsApiSession.getInstance().setUser(response.result);
            Toast.makeText(getContext(),getString(R.string.language_primary_updated,languages.get(selectedIndex).nativeName), Toast.LENGTH_SHORT).show();
            LanguageUtils.applyUserLanguage(getContext(), response.result);
            LanguageUtils.refreshLanguage();
        } else {
            handleApiError(true,null,null,new DsApiError[]{response.error});
        }
    }

    public void cancel() {
        // Leaves the screen the same way as the system back key, without saving.
        getActivity().onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home item opens the Home destination instead of only closing this
                // screen.
                ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.Home);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inner, non-static class, so onItemSelected writes the fragment's selectedIndex and getString
     * uses the fragment's resources.
     */
    class LanguageAdapter extends ArrayAdapter<DsApiLanguage> implements AdapterView.OnItemSelectedListener {

        public LanguageAdapter(Context context, List<DsApiLanguage> languages) {
            super(context, android.R.layout.simple_list_item_1, android.R.id.text1, languages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                // Replaces the text the base adapter wrote with the formatted English and native
                // names.
                text1.setText(getLanguageLabel(position));
            }

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows reuse getView, so the open list shows the same labels as the closed
            // spinner.
            return getView(position, convertView, parent);
        }

        public String getLanguageLabel(int position) {
            // Formats the item's English and native names with the language_text_divider string
            // resource.
            return getString(R.string.language_text_divider,getItem(position).englishName,
                    getItem(position).nativeName);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }
}
