/*
 * Lets the user pick an existing post for a broadcast by typing a search. Field text of two or
 * more characters triggers a search through BroadcastComposeTaskFragment, and the results come
 * back to onPostSearch. Reaching the end of the list repeats the current query, and
 * onPostSearchMore appends those results. Tapping a result stores its id in params.postId, then
 * fetches and stores the full post, hands it to BroadcastComposeFragment and pops the back stack
 * back to that fragment.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.EndlessAdapter;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeHelper.PostBroadcastParams;
import com.garlevio.android.voicestorm.databinding.BroadcastSearchPostBinding;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSearchPostsBinding;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostSearchFragment extends BaseFragment implements EndlessAdapter.OnLoadMoreListener
{
	SearchResultAdapter resultsAdapter;

	FragmentBroadcastSearchPostsBinding binding;
	PostBroadcastParams params;

	/**
	 * Wraps params with Parceler under SEND_BROADCAST_ARGS, where onCreateView expects to find
	 * them.
	 */
	public static PostSearchFragment newInstance(PostBroadcastParams params)
	{
		PostSearchFragment fragment = new PostSearchFragment();

		Bundle args = BundleBuilder.create(new String[0])
				.putParcelable(BroadcastComposeHelper.SEND_BROADCAST_ARGS, org.parceler.Parcels.wrap(params))
				.build();
		fragment.setArguments(args);

		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		Bundle args = getOwnArguments();

		// params must be in place before any search runs, since performSearch reads
		// params.hasSubject().
		params = (PostBroadcastParams) org.parceler.Parcels.unwrap((args.getParcelable(BroadcastComposeHelper.SEND_BROADCAST_ARGS)));

		binding = FragmentBroadcastSearchPostsBinding.inflate(inflater, container, false);

		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
		mLayoutManager.setExtraLayoutSpace(10);

		binding.postsList.setLayoutManager(mLayoutManager);
		binding.postsList.setAdapter(resultsAdapter = new SearchResultAdapter());
		resultsAdapter.setLoadMoreListener(this);

		binding.searchField.requestFocus();
		binding.searchField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// ignore
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// A single character or an empty field clears the list instead of searching, and
				// each further keystroke starts a new search.
				if (s.length() > 1)
				{
					performSearch(s.toString(), createCallback("onPostSearch"));
				}
				else
				{
					resultsAdapter.clearResults();
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// ignore
			}
		});

		return binding.getRoot();
	}

	private void performSearch(String query, Callback callback)
	{
		// Params with a subject use the term search and all others use the text search. Both go
		// through the retained task fragment that obtain returns.
		if (params.hasSubject())
		{
			BroadcastComposeTaskFragment.obtain(getFragmentManager()).searchPostsByTerm(query, callback);
		}
		else
		{
			BroadcastComposeTaskFragment.obtain(getFragmentManager()).searchPostsByText(query, callback);
		}
	}

	/**
	 * Receives first-page results together with the query they answer, through the callback that
	 * createCallback builds from this method's name.
	 */
	@CallbackKeep
	public void onPostSearch(String query, ArrayList<DsApiTypeAheadResult> results)
	{
		// Results answering a query other than the current field text are dropped.
		if (!ObjectUtils.areEqual((Object) query, (Object) binding.searchField.getText().toString()))
		{
			return;
		}

		// A missing or empty result list clears the adapter and shows a no-results message naming
		// the query.
		if (results == null || results.size() < 1)
		{
			resultsAdapter.clearResults();
			if (ObjectUtils.areEqual((Object) query, (Object) binding.searchField.getText().toString()))
			{
				MessageUtils.showMessage(getContext(), getString(R.string.search_no_results, query));
			}
			return;
		}
		resultsAdapter.setResults(results);
	}

	/**
	 * Appends a further page for the current query. Null results are ignored, and an empty list
	 * appends nothing.
	 */
	@CallbackKeep
	public void onPostSearchMore(String query, ArrayList<DsApiTypeAheadResult> results)
	{
		if (!ObjectUtils.areEqual((Object) query, (Object) binding.searchField.getText().toString()))
		{
			return;
		}

		if (results == null)
		{
			return;
		}

		resultsAdapter.appendResults(results);
	}

	@Override
	public void onLastItemReached()
	{
		// Repeats the search for the current field text, and its results go to onPostSearchMore
		// instead of replacing the list.
		performSearch(
				binding.searchField.getText().toString(),
				createCallback("onPostSearchMore"));
	}

	@Override
	public void onFirstItemReached()
	{
		// N.B. do nothing; protocol requires NOP override here
	}

	private class SearchResultAdapter extends EndlessAdapter
	{
		/**
		 * Starts as the shared empty list. setResults swaps in the list it is given, and
		 * appendResults and clearResults change that list in place.
		 */
		List<DsApiTypeAheadResult> results = Collections.emptyList();

		SearchResultAdapter()
		{
			setHasStableIds(true);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new SearchResultViewHolder(BroadcastSearchPostBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
		}

		@SuppressLint("RecyclerView")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
		{
			super.onBindViewHolder(holder, position);

			if (holder instanceof SearchResultViewHolder)
			{
				SearchResultViewHolder vh = (SearchResultViewHolder) holder;
				vh.bind(getResult(position));
			}
		}

		@Override
		public long getItemId(int position)
		{
			// Stable ids come from the hash of the result id, as setHasStableIds(true) requires.
			return results.get(position).id.hashCode();
		}

		void setResults(List<DsApiTypeAheadResult> results)
		{
			this.results = results;
			notifyDataSetChanged();
		}

		void appendResults(List<DsApiTypeAheadResult> results)
		{
			// Counts the rows before adding so the insert notice starts at the first new position.
			// For example, 25 rows plus 25 new ones gives an insert of 25 at position 25.
			int oldLength = getItemCount();
			this.results.addAll(results);
			notifyItemRangeInserted(oldLength, results.size());
		}

		public void clearResults()
		{
			this.results.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount()
		{
			return results.size();
		}

		public DsApiTypeAheadResult getResult(int position)
		{
			return results.get(position);
		}

		class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			BroadcastSearchPostBinding binding;

			SearchResultViewHolder(BroadcastSearchPostBinding binding)
			{
				super(binding.getRoot());
				this.binding = binding;
				this.binding.getRoot().setOnClickListener(this);
			}

			public void bind(DsApiTypeAheadResult item)
			{
				binding.description.setText(item.name);

				// The image is hidden unless the result carries a Square80 image, which Picasso
				// then loads into the view.
				if (item.images == null || item.images.get("Square80") == null)
				{
					binding.image.setVisibility(View.GONE);
				}
				else
				{
					Picasso.with(binding.getRoot().getContext())
							.load(item.images.get("Square80").url)
							.into(binding.image);

					binding.image.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onClick(View view)
			{
				// Records the chosen post's id in params, then fetches the full post in a
				// background job.
				params.postId = getResult(getAdapterPosition()).id;

				final VoiceStormApp app = VoiceStormApp.fromActivity(getActivity());

				app.getMessagingClient().addJobInBackground(new ApiRequest<DsApiPost>(getContext())
				{
					@Override
					public DsApiResponse<DsApiPost> createResponse()
					{
						super.createResponse();

						return ApiCalls.getPost(params.postId, 17,
								null);
					}

					@Override
					protected void onSuccess()
					{
						super.onSuccess();

						final DsApiPost postDetails = getResponse().result;
						// The post is saved to DataStore on the job's thread before the UI step is
						// posted to the main thread.
						DataStore.savePost(postDetails);

						// On the main thread, the compose fragment found by its tag receives the
						// post, with -1 as the first argument.
						MAIN_HANDLER.post(new Runnable()
						{
							@Override
							public void run()
							{
								((BroadcastComposeFragment) getFragmentManager()
										.findFragmentByTag(BroadcastComposeFragment.TAG))
										.onChoosePost(-1, postDetails);

								// Flag 0 pops the entries above the one named
								// BroadcastComposeFragment.TAG and leaves that entry on top.
								getActivity()
										.getSupportFragmentManager()
										.popBackStack(BroadcastComposeFragment.TAG, 0);
							}
						});
					}
				});
			}
		}
	}
}
