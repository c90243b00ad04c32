/*
 * The final step of composing a broadcast shows a switch list of delivery channels bound to
 * params.selectedFlags, then asks for confirmation and sends. The params object arrives wrapped in
 * the fragment arguments and is restored from saved state after recreation. The channel switches
 * and the dialog answers edit it in place. Choosing send opens a confirmation dialog whose buttons
 * return through onDialogButtonPressed; that method either sends at once or opens a date picker,
 * whose answer comes back through the same method under a second request code. Sending goes
 * through BroadcastComposeTaskFragment, and the result is delivered to onSendBroadcast by name.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.DatePickerDialogFragment;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.type.DsApiEnums;

import org.parceler.Parcels;

public class BroadcastSelectChannelsFragment extends BaseFragment implements
        MessageDialog.DialogButtonListener {
    private static final String CLASS_NAME = BroadcastSelectChannelsFragment.class.getName();

    /**
     * Key for saving params in onSaveInstanceState and reading them back in onCreate after the
     * fragment is recreated.
     */
    private static final String POST_BROADCAST_PARAMS_KEY =
            CLASS_NAME + ".BUNDLE_POST_BROADCAST_PARAMS";
    /**
     * Key under which each dialog carries a request code back to onDialogButtonPressed, so the
     * confirmation dialog and the date picker can be told apart.
     */
    private static final String REQUEST_CODE_KEY =
            BroadcastSelectChannelsFragment.class.getName() + ".REQUEST_CODE";

    RecyclerView channelList;
    /**
     * Shared with the adapter and the dialogs: the switches write selectedFlags straight into it,
     * and the dialog answers set scheduledDate on it before it is posted.
     */
    BroadcastComposeHelper.PostBroadcastParams params;

    public BroadcastSelectChannelsFragment() {
    }

    public static BroadcastSelectChannelsFragment newInstance(
            BroadcastComposeHelper.PostBroadcastParams params) {
        BroadcastSelectChannelsFragment fragment = new BroadcastSelectChannelsFragment();
        Bundle args = BundleBuilder.create()
                .put(BroadcastComposeHelper.SEND_BROADCAST_ARGS, Parcels.wrap(params))
                .build();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation params come from the arguments set in newInstance. After recreation
        // the saved copy is used, so channel toggles made before a rotation are kept.
        if (savedInstanceState == null) {
            Bundle args = getOwnArguments();
            params = Parcels.unwrap(args.getParcelable(
                    BroadcastComposeHelper.SEND_BROADCAST_ARGS));
        } else {
            params = Parcels.unwrap(savedInstanceState.getParcelable(POST_BROADCAST_PARAMS_KEY));
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        getActivity().setTitle(R.string.title_fragment_broadcast_select_channels);
        View root = inflater.inflate(R.layout.fragment_broadcast_select_channels, container, false);

        channelList = root.findViewById(R.id.broadcast_channels);
        channelList.setAdapter(new ChannelsAdapter());

        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_broadcast_select_channels, menu);
        getHostActivity().tintMenuIcons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_broadcast_select_channels_send) {
            // showSendConfirmDialog always returns true, which marks the send item as handled.
            return showSendConfirmDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean showSendConfirmDialog() {
        // The message is chosen by recipient kind. With mixed types or any user, group or tag
        // recipients, it uses params.getRecipientCount(): for example, 3 recipients selects the
        // plural form and fills in 3. With only divisions it uses divisionIds.size(). In any other
        // case the message is null.
        MessageDialog sendConfirmDialog = MessageDialog.newInstance(
                getString(R.string.broadcast_compose_dialog_send_title),
                params.hasMultipleRecipientTypes() || params.hasUserRecipients()
                        || params.hasGroupRecipients() || params.hasTagRecipients() ?
                        getResources().getQuantityString(
                                R.plurals.broadcast_compose_dialog_send_msg_recipients,
                                params.getRecipientCount(),
                                params.getRecipientCount()) :
                        params.hasDivisionRecipients() ?
                                getResources().getQuantityString(
                                        R.plurals.broadcast_compose_dialog_send_msg_divisions,
                                        params.divisionIds.size(),
                                        params.divisionIds.size()) :
                                null,
                null);
        sendConfirmDialog.setPositiveButton(
                getString(R.string.broadcast_compose_dialog_btn_send_now));
        sendConfirmDialog.setNegativeButton(getString(R.string.cancel));
        sendConfirmDialog.setCancelable(true);

        //  Check if the broadcast priority is urgent, then
        //  remove "Schedule" button
        if (!ObjectUtils.areEqual(params.priority,
                DsApiEnums.UserNotificationPriorityEnum.Urgent.toString())) {
            sendConfirmDialog.setNeutralButton(
                    getString(R.string.broadcast_compose_dialog_btn_schedule));
        }

        sendConfirmDialog.setButtonCallback(this, this);
        // The request code is merged into the dialog's arguments and read back from the bundle
        // returned to onDialogButtonPressed, which switches on it.
        sendConfirmDialog.mergeArguments(
                BundleBuilder.create()
                        .put(REQUEST_CODE_KEY, 5546)
                        .build()
        );

        sendConfirmDialog.show(getFragmentManager(), MessageDialog.FRAGMENT_TAG);

        return true;
    }

    @Override
    public void onDialogButtonPressed(Bundle data) {
        int whichButton = data.getInt(MessageDialog.BUTTON_WHICH_KEY);
        int requestCode = data.getInt(REQUEST_CODE_KEY);

        switch (requestCode) {
            case 5546:
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    // Sending now clears any date left over from an earlier scheduling attempt, so
                    // the post goes out unscheduled.
                    params.scheduledDate = null;
                    sendBroadcast();
                } else if (whichButton == DialogInterface.BUTTON_NEUTRAL) {
                    // The date picker carries its own request code, so its answer lands in the
                    // second case below. It cannot be cancelled and shows no negative button.
                    DatePickerDialogFragment dialog = new DatePickerDialogFragment();
                    dialog.setArguments(BundleBuilder.create()
                            .put(REQUEST_CODE_KEY, 3684)
                            .put(DatePickerDialogFragment.DATE_PROMPT_KEY,
                                    getString(
                                            R.string.scheduled_options_date_prompt_broadcast))
                            .build()
                    );
                    dialog.setPositiveButton(getString(R.string.broadcast_compose_schedule_dialog_positive_btn));
                    dialog.setButtonCallback(this, this);
                    dialog.setCancelable(false);
                    dialog.setShowNegativeButton(false);
                    dialog.show(getFragmentManager(), DatePickerDialogFragment.DATE_PICKER_TAG);
                }
                break;
            case 3684:
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    // The picked date is read from the returned bundle and stored in params before
                    // sending. onSendBroadcast later uses it to choose the success message.
                    params.scheduledDate = DatePickerDialogFragment.getSelectedDate(data);
                    sendBroadcast();
                }
                break;
            default:
                break;
        }
    }

    private void sendBroadcast() {
        // The sending message stays up until onSendBroadcast dismisses it when the result arrives.
        MessageDialog.showDialog(getActivity(),
                getString(R.string.broadcast_compose_sending_broadcast),
                false);

        // The callback is created from the string "onSendBroadcast", which matches the method
        // below, so renaming either one breaks result delivery.
        BroadcastComposeTaskFragment.obtain(getFragmentManager()).postBroadcast(
                params,
                createCallback("onSendBroadcast")
        );
    }

    @SuppressWarnings("WeakerAccess")
    @CallbackKeep
    public void onSendBroadcast(BroadcastComposeTaskFragment.PostBroadcastResult data) {
        MessageDialog.dismissExisting(getFragmentManager());

        // Success is judged on broadcastInfoResponse alone. On success, the manager broadcast data
        // in DataStore is marked stale before the alert is shown.
        if (ApiResponses.isSuccessful(data.broadcastInfoResponse)) {
            DataStore.setManagerBroadcastsStale();
            // show a success alert and navigate out
            new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                    .setMessage(data.params.scheduledDate == null ?
                            getString(R.string.broadcast_compose_send_success) :
                            getString(R.string.broadcast_compose_send_scheduled,
                                    DateFormatter.DateFormatter3.format(getContext(),
                                            data.params.scheduledDate)))
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Navigation runs in the dismiss listener rather than the OK button,
                            // so any way of closing the alert leads Home.
                            ActivityNavigator.launch(getActivity(),
                                    ActivityNavigator.Destination.Home);
                        }
                    })
                    .create().show();
        } else {
            // Either response may be null, so each error is taken null-safely. Both errors are
            // then passed to handleApiError together with a default message.
            DsApiError image = data.imageResponse != null ? data.imageResponse.error : null;
            DsApiError info = data.broadcastInfoResponse != null ?
                    data.broadcastInfoResponse.error : null;
            // show error alert
            handleApiError(true, getString(R.string.broadcast_compose_send_error_default),
                    null, info, image);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the edited params, including channel flags and scheduled date, for onCreate to
        // restore.
        outState.putParcelable(POST_BROADCAST_PARAMS_KEY, Parcels.wrap(params));
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows one row per entry of params.selectedFlags. Rows take their label from labels by
     * position, so the label order must match the flag order; position 4 is the SMS row.
     */
    private class ChannelsAdapter extends RecyclerView.Adapter {
        int[] labels = new int[]{
                R.string.broadcast_select_channel_in_app,
                R.string.broadcast_select_channel_email,
                R.string.broadcast_select_channel_mobile,
                R.string.broadcast_select_channel_fb,
                R.string.broadcast_select_channel_sms,
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChannelViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_switchable, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ChannelViewHolder)
                ((ChannelViewHolder) viewHolder).bind();
        }

        @Override
        public int getItemCount() {
            // The row count comes from the flags array, not from labels.
            return params.selectedFlags.length;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Detaching the listener on recycle stops a reused view from writing into params while
            // it is rebound to another row.
            if (holder instanceof ChannelViewHolder)
                ((ChannelViewHolder) holder).switchView.setOnCheckedChangeListener(null);
        }

        private class ChannelViewHolder extends RecyclerView.ViewHolder
                implements SwitchCompat.OnCheckedChangeListener {
            TextView text;
            SwitchCompat switchView;

            public ChannelViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.item_switchable_text);
                switchView = itemView.findViewById(R.id.item_switchable_switch);
            }

            public void bind() {
                // the SMS channel is hidden when SMS is not enabled
                if (getAdapterPosition() == 4 &&
                        !DsApiConfig.getInstance().getPrivateMobileCommunityInfo().isSmsEnabled) {
                    itemView.setVisibility(View.GONE);
                    params.selectedFlags[getAdapterPosition()] = null;
                    return;
                } else itemView.setVisibility(View.VISIBLE);

                // The first row (in-app) is shown but cannot be toggled, so it keeps its stored
                // value.
                switchView.setEnabled(getAdapterPosition() != 0);
                text.setText(getString(labels[getAdapterPosition()]));
                // The checked state is applied before the listener is attached, so loading a row's
                // stored value is not written back as a user toggle.
                switchView.setChecked(params.selectedFlags[getAdapterPosition()]);
                switchView.setOnCheckedChangeListener(this);
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Writes the new state into params at the row's current adapter position.
                params.selectedFlags[getAdapterPosition()] = checked;
            }
        }
    }
}
