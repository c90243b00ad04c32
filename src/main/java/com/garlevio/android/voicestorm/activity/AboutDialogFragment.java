/*
 * Builds a cancelable about dialog from an inflated layout. It shows the app name with its version
 * name and a build label, then the community's about text, logo and name, read from the
 * DsApiConfig singleton. The about text view is registered as a global layout listener, so once it
 * has been measured, onGlobalLayout can cap it at a fixed line count. The aboutPageView field
 * links the two methods: onCreateDialog must set it before that callback runs.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.databinding.AboutBinding;
import com.garlevio.android.voicestorm.image.ImageLoader;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.session.device.DeviceCapabilities;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;

public class AboutDialogFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final String FRAGMENT_TAG = AboutDialogFragment.class.getName() + ".FRAGMENT_TAG";

    private TextView aboutPageView;

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.about, null);
        final AboutBinding binding = AboutBinding.bind(view);
        // The binding only gets the primary colour when the hosting activity is a
        // BaseToolbarActivity; any other host leaves that binding value unset.
        if (getActivity() instanceof BaseToolbarActivity) {
            binding.setCommunityId(VoiceStormApp.getPrimaryColor());
        }

        TextView appView = (TextView) view.findViewById(R.id.about_app);
        ImageView communityLogoView = (ImageView) view.findViewById(R.id.about_community_logo);
        TextView communityNameView = (TextView) view.findViewById(R.id.about_community_name);
        aboutPageView = (TextView) view.findViewById(R.id.about_page);

        // set app name
        appView.setText(R.string.app_name);
        // set version information and append if available
        try {
            // Version text is appended only when the package info has a non-empty versionName,
            // giving e.g. "AppName 1.2  (label)". A NameNotFoundException is swallowed below,
            // leaving just the app name.
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            if (pi != null && !TextUtils.isEmpty(pi.versionName)) {
                appView.append(" ");
                appView.append(pi.versionName);
                // append the build label, if any
                String versionCode = "2018-4-23-1";
                if (!TextUtils.isEmpty(versionCode)) {
                    appView.append("  (");
                    appView.append(versionCode);
                    appView.append(")");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }


        // community attributes
        DsApiPrivateMobileCommunityInfo pmci = DsApiConfig.getInstance().getPrivateMobileCommunityInfo();
        // With no private mobile community info, the about text stays empty and is hidden below,
        // and the logo view is left as inflated.
        if (null != pmci) {
            // about page text content
            if (!TextUtils.isEmpty(pmci.aboutPageText)) {
                // The raw text is converted to plain text and checked again, since the conversion
                // may leave nothing. It is then cut to the length TextUtils.getTrimmedLength
                // reports.
                String aboutPageText = ObjectUtils.toPlainText(pmci.aboutPageText);
                if (!TextUtils.isEmpty(aboutPageText)) {
                    aboutPageText = TextUtils.substring(aboutPageText, 0, TextUtils.getTrimmedLength(aboutPageText));
                    aboutPageView.setText(aboutPageText);
                    // The listener is only added when text is set, so onGlobalLayout runs only for
                    // a dialog that has about text. LinkMovementMethod lets links in the text
                    // respond to taps.
                    aboutPageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
                    aboutPageView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            // community logo
            if (null != pmci.squareLogoUrl && !TextUtils.isEmpty(pmci.squareLogoUrl)) {
                // Only the view is passed, not pmci.squareLogoUrl; the URL only decides whether
                // loading happens at all.
                ImageLoader.loadDefault(communityLogoView);
            }
        }

        // hide the about page if it has no content
        if (TextUtils.isEmpty(aboutPageView.getText())) {
            // This runs after the community block, so it covers both missing community info and
            // text that converted to nothing.
            aboutPageView.setVisibility(View.GONE);
        }

        // community name
        DsApiCommunityInfo pci = DsApiConfig.getInstance().getCommunityInfo();
        // The name is hidden whenever DeviceCapabilities.getCustomAppDomain() is non-null, and also when
        // there is no community info.
        if (null != DeviceCapabilities.getCustomAppDomain() || null == pci) {
            communityNameView.setVisibility(View.GONE);
        } else {
            communityNameView.setText(pci.communityName);
        }

        // The dialog can be cancelled by back and also by a touch outside it.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
            .setView(view)
            .setCancelable(true)
            .create();
        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }

    /**
     * The listener is removed first so this runs once, after a layout pass when getLayout() is
     * available. Example: text laid out as 14 lines exceeds 10, so it is capped at 10 lines with a
     * vertical scroll bar and a container background. Text of 10 or fewer lines is left untouched.
     */
    @Override
    public void onGlobalLayout() {
        // Calculate if about page really larger than 10 lines, in which case, shrink it
        ObjectUtils.removeOnGlobalLayoutListener(aboutPageView, this);
        final int maxLinesShown = 10;
        if (maxLinesShown < aboutPageView.getLayout().getLineCount()) {
            aboutPageView.setMaxLines(maxLinesShown);
            aboutPageView.setVerticalScrollBarEnabled(true);
            aboutPageView.setBackgroundResource(R.drawable.bg_view_container);
        }
    }
}
