/*
 * Shows one conversation's messages, oldest first with the newest at the bottom, and sends replies
 * typed into the input. The conversation id passes through the fragment arguments, and onCreate
 * uses it to fetch that conversation's store from the registry and seed the adapter. While
 * started, the fragment observes the store, queues a load of the conversation and applies each
 * created, deleted or updated event to the adapter on the UI thread.
 */
package com.garlevio.android.voicestorm.messaging;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.databinding.ConversationMessageDetailFragmentBinding;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;

import java.util.Observable;
import java.util.Observer;

public class ConversationMessageFragment extends BaseFragment implements Observer {

	public static final String FRAGMENT_TAG = ConversationMessageFragment.class.getName();
	public static final String conversationKeyIdExtra = FRAGMENT_TAG + "conversationKeyId";

	ConversationMessageDetailFragmentBinding binding;
	String conversationKeyId;

	MessageStore messageStore;
	MessageListAdapter adapter;

	/**
	 * Carries the conversation id in the arguments so it is still there when the fragment is
	 * recreated.
	 */
	public static ConversationMessageFragment newInstance(String conversationKeyId) {
		ConversationMessageFragment fragment = new ConversationMessageFragment();
		Bundle args = new BundleBuilder().putString(conversationKeyIdExtra, conversationKeyId).build();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		conversationKeyId = getArguments().getString(conversationKeyIdExtra);
		messageStore = MessageStoreRegistry.getInstance().getMessageStore(conversationKeyId);
		// The adapter takes the oldest-first list from getAll, and later store events edit that
		// same list.
		adapter = new MessageListAdapter(messageStore.getAll());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_conversation_message_detail, container, false);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

		layoutManager.setStackFromEnd(true);  //So newest items appears at the end of the list. Then auto scroll to the new item as well.
		binding.messageList.setLayoutManager(layoutManager);

		binding.messageList.setAdapter(adapter);
		binding.setHandler(this);
		return binding.getRoot();
	}

	@Override
	public void onStart() {
		super.onStart();
		messageStore.addObserver(this);
		// Loaded messages reach the screen through store events, so they are loaded once the
		// fragment observes.
		ConversationRequests.loadConversation(conversationKeyId);
	}

	@Override
	public void update(Observable observable, Object eventObject) {
		final FeedEvents.FeedAdapter event = (FeedEvents.FeedAdapter)eventObject;
		// Only event types 0, 3 and 6 change the list, and any other type is ignored. Each case
		// posts its change so the adapter's list is edited on the UI thread.
		switch(event.type){

			case 0: // created
			binding.messageList.post(new Runnable() {
				@Override
				public void run() {
					// New messages are appended at the end, not at their createdDate position.
					adapter.addMessage((DsApiConversationMessage) event.payload);
				}
			});
			break;
			case 3: // deleted
				binding.messageList.post(new Runnable() {
					@Override
					public void run() {
						// The adapter matches the removed message by its text, not its id.
						adapter.removeMessage((DsApiConversationMessage) event.payload);
					}
				});
				break;

			case 6: // updated
			binding.messageList.post(new Runnable() {
				@Override
				public void run() {
					// event.id is the id the row had before: for a sent reply the store reports
					// the temporary id, so the preliminary row is swapped for the server's
					// message.
					adapter.replaceMessage(event.id, (DsApiConversationMessage)event.payload);
				}
			});
			break;

			default:
				break;
		}
	}

	public void onSendClick(View view) {
		// The reply is queued with no reply target, and its job adds a preliminary message to this
		// store, which comes back here as a type 0 event.
		ConversationRequests.sendReply(conversationKeyId, binding.messageInput.getText().toString(), null);
		// The input clears as soon as the job is queued, before the server answers.
		binding.messageInput.setText(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		messageStore.removeObserver(this);
	}
}
