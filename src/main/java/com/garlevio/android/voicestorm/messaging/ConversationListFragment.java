/*
 * Shows the conversation summaries as a scrolling list and opens a conversation when a row is
 * tapped. While started, the fragment observes the shared summary store and queues a list request.
 * Every store event makes it copy all summaries from the store and swap them into the adapter on
 * the UI thread. The adapter reads the fragment's conversations holder directly, so that holder
 * must exist before the view asks for its item count, which onCreate sees to. Tapping a row puts
 * the message screen in the same container and onto the back stack.
 */
package com.garlevio.android.voicestorm.messaging;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.databinding.ConversationBinding;
import com.garlevio.android.voicestorm.databinding.ConversationListFragmentBinding;
import com.garlevio.dsapi.v1.type.DsApiConversationSummary;
import com.garlevio.dsapi.v1.type.DsApiConversations;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ConversationListFragment extends BaseFragment implements Observer {

  public static final String fragmentTag = ConversationListFragment.class.getName() + ".FRAGMENT_TAG";


  ConversationListFragmentBinding binding;

  RecyclerView.Adapter adapter;

  DsApiConversations conversations;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Starts with an empty list so getItemCount returns 0 until the first store event arrives.
    conversations = new DsApiConversations();
    conversations.conversations = new ArrayList<>();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_conversation_list, container, false);
    adapter = new ConversationListAdapter();
    binding.conversationList.setLayoutManager(new LinearLayoutManager(getContext()));
    binding.conversationList.setAdapter(adapter);
    return binding.getRoot();
  }

  @Override
  public void onStart() {
    super.onStart();
    ConversationSummaryStore.getInstance().addObserver(this);
    // The request is queued on every start, including on return from the back stack, once the list
    // observes the store. ConversationRequests.setQueue must have been called first.
    ConversationRequests.loadConversations();
  }

  @Override
  public void update(Observable observable, Object eventObject) {
    // Store events come on the job's thread: the store is read there, the list changed on the UI
    // thread.
    final ArrayList<DsApiConversationSummary> summaries = new ArrayList<>(ConversationSummaryStore.getInstance().getAll());
    // Every event replaces the whole list rather than applying the single change. When a list
    // response holds three summaries, three events arrive, and the posted runnables run in order,
    // leaving one, two and then three items, so the last one shows the full set. Order follows the
    // store's map iteration, since getAll does not sort.
    binding.conversationList.post(new Runnable() {
      @Override
      public void run() {
        conversations.conversations = summaries;
        adapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onStop() {
    super.onStop();
    // Summaries added while stopped stay in the store and show with the next event, such as those
    // from the reload queued in onStart.
    ConversationSummaryStore.getInstance().removeObserver(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  class ConversationListAdapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ConversationBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.item_conversation, parent, false);
      ConversationViewHolder holder = new ConversationViewHolder(binding);
      return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ((ConversationViewHolder)holder).bind(getConversation(position));
    }

    @Override
    public int getItemCount() {
      return conversations.conversations.size();
    }

    public DsApiConversationSummary getConversation(int position) {
      return conversations.conversations.get(position);
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      ConversationBinding binding;
      public ConversationViewHolder(ConversationBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
      }

      public void bind(DsApiConversationSummary conversation) {
        binding.message.setText(conversation.lastMessage.messageTextPreview);
        // Picture and name come from the first participant, so each summary needs at least one
        // participant.
        Picasso.with(getContext()).load(conversation.participants.get(0).userProfilePictureSquare40Url).into(binding.userImage);
        binding.userName.setText(conversation.participants.get(0).fullName);
        binding.rootLayout.setOnClickListener(this);
        // The conversation id rides on the row's tag so the shared click handler knows which
        // conversation to open.
        binding.rootLayout.setTag(conversation.conversationId);
      }

      @Override
      public void onClick(View view) {
        String conversationId = (String)view.getTag();
        // Adding to the back stack lets back, or up in the activity, return to this list.
        getFragmentManager().beginTransaction()
            .replace(R.id.container, ConversationMessageFragment.newInstance(conversationId), ConversationMessageFragment.FRAGMENT_TAG)
            .addToBackStack(ConversationMessageFragment.FRAGMENT_TAG)
            .commit();
      }
    }
  }
}
