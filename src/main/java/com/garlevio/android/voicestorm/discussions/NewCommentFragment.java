/*
 * Lets the user write a new comment, a reply or an edit for a post, with typed '@' mentions
 * resolved through a type-ahead search. onCreateView reads the launch arguments and looks up the
 * parent and edited comments in DataStore. It then either fetches a missing parent or runs
 * setupEditor, which wires the tokenizer, suggestion list and query receiver and fills the editor
 * for the chosen type. Submitting turns mention spans into '@[User:id:name]' markup and queues a
 * create or edit job; the request ids 4561, 4562 and 2962 link each job to its branch in
 * onRequestFailed. DataStore change callbacks refresh the parent header or close the screen.
 */
package com.garlevio.android.voicestorm.discussions;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.databinding.CommentBinding;
import com.garlevio.android.voicestorm.databinding.UserItemBinding;
import com.garlevio.android.voicestorm.image.ImageLoader;
import com.garlevio.android.voicestorm.jobs.CreateCommentJob;
import com.garlevio.android.voicestorm.jobs.EditCommentJob;
import com.garlevio.android.voicestorm.jobs.GetIndividualCommentJob;
import com.garlevio.android.voicestorm.jobs.TypeAheadJob;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewCommentFragment extends BaseFragment implements DataStore.CommentListChangeListener {
	/**
	 * Decoded from the bundle by ordinal in onCreateView, so reordering these constants changes
	 * which type a launcher's integer selects.
	 */
	public enum CommentType {NEW, REPLY, EDIT}

	public static final String FRAGMENT_TAG = NewCommentFragment.class.getName() + ".FRAGMENT_TAG";
	public static final String SIMPLE_CLASS_NAME = NewCommentFragment.class.getSimpleName();
	public static final String COMMENT_TYPE_KEY = SIMPLE_CLASS_NAME + ".BUNDLE_COMMENT_TYPE";
	public static final String REPLY_TO_USER_KEY = SIMPLE_CLASS_NAME + ".BUNDLE_REPLY_TO_USER";

	CommentBinding binding;

	CommentType commentType;
	MenuItem submitItem;

	String postId;
	long parentCommentId;
	/**
	 * Zero means unset: a zero commentId skips the DataStore lookup of an existing reply, and a
	 * zero parentCommentId skips fetching the parent and observing its replies.
	 */
	long commentId;

	DsApiUserOverview replyToUser;
	DsApiDiscussionComment parentComment;
	DsApiDiscussionComment comment;

	public static NewCommentFragment newInstance(Bundle args) {
		NewCommentFragment fragment;

		// The type and the post id are required; throwing here surfaces a bad launch at creation
		// instead of a failed lookup later.
		if (!args.containsKey(COMMENT_TYPE_KEY)
				|| !args.containsKey("com.garlevio.android.voicestorm.PostId")) {
			throw new IllegalArgumentException("args missing");
		}

		fragment = new NewCommentFragment();
		// Writes 0 into the caller's bundle when no parent id was given, so the stored arguments
		// always hold one.
		if (!args.containsKey("com.garlevio.android.voicestorm.ParentCommentId")) {
			args.putLong("com.garlevio.android.voicestorm.ParentCommentId", 0L);
		}
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_new_comment, menu);
		submitItem = menu.findItem(R.id.menu_add_reply_comment);

		String submitTitle = null;
		// Relies on onCreateView having decoded commentType; each case gives the submit item its
		// label for new, reply or edit.
		switch (commentType) {
			case NEW:
				submitTitle = getString(R.string.comment_new_add);
				break;
			case REPLY:
				submitTitle = getString(R.string.comment_reply_submit);
				break;
			case EDIT:
				submitTitle = getString(R.string.comment_edit_submit);
				break;
		}
		submitItem.setTitle(submitTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_add_reply_comment:
				submitComment(item.getActionView());
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void submitComment(View sourceView) {
		// Disabled so that repeated taps don't queue duplicate jobs; only the 4561 and 4562
		// failure branches in onRequestFailed turn it back on.
		submitItem.setEnabled(false);

		// For a new comment or reply, or when no cached reply was found, a fresh object is built
		// from the launch ids; for an edit, the object returned by DataStore.getReply has its text
		// overwritten.
		if (comment == null) {
			comment = new DsApiDiscussionComment();
			comment.postId = postId;
			comment.parentCommentId = parentCommentId;
			comment.commentId = commentId;
		}
		comment.commentText = binding.mentionsEditor.getText().toString();
		comment.commentTextWithEntities = buildTextWithEntities();
		ApiRequest<DsApiDiscussionComment> request = null;
		// NEW and REPLY share the create job and differ only in the parentCommentId already set on
		// the comment.
		switch (commentType) {
			case NEW:
			case REPLY:
				// 4561: create comment request
				request = new CreateCommentJob(getContext(), 4561, comment);
				break;

			case EDIT:
				// 4562: edit comment request
				request = new EditCommentJob(getContext(), 4562, comment);
				break;
		}
		VoiceStormApp.fromContext(getContext()).getMessagingClient().addJobInBackground(request);
	}

	public String buildTextWithEntities() {
		MentionsEditable text = binding.mentionsEditor.getText();
		List<MentionSpan> mentionSpans = binding.mentionsEditor.getMentionSpans();
		// Capacity is an estimate: the plain text plus about 12 extra characters of markup per
		// mention.
		StringBuilder entityTextBuilder = new StringBuilder(text.length() + mentionSpans.size() * 12);
		int plainTextStart = 0;
		for (MentionSpan span : mentionSpans) {
			// The cast is to the nested MyMention below, which insertMention and
			// onTypeAheadResults create, not to the package-level class of the same name.
			long userId = ((MyMention) span.getMention()).getUserId();
			int spanStart = text.getSpanStart(span);
			int spanEnd = text.getSpanEnd(span);
			if (0 < userId
					&& text.charAt(spanStart) == '@'
					&& spanStart + 1 < spanEnd) {

				String name = text.subSequence(spanStart + 1, spanEnd).toString();
				if (!TextUtils.isEmpty(name)) {
					// Hooray! We found a valid mention.
					name = name.replace(':', '.')
							.replace('[', '(')
							.replace(']', ')');
					// Above, ':', '[' and ']' in the name are swapped for '.', '(' and ')' so the
					// name cannot split or close the bracketed entity; Locale.US keeps the id in
					// ASCII digits.
					String entityString = String.format(Locale.US, "@[User:%d:%s]", userId, name);
					entityTextBuilder.append(text.subSequence(plainTextStart, spanStart).toString());
					entityTextBuilder.append(entityString);
					plainTextStart = spanEnd;
				}
			}
		}
		entityTextBuilder.append(text.subSequence(plainTextStart, text.length()).toString());

		return entityTextBuilder.toString();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = (CommentBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_new_comment, container, false);
		setHasOptionsMenu(true);

		postId = getArguments().getString("com.garlevio.android.voicestorm.PostId");
		parentCommentId = getArguments().getLong("com.garlevio.android.voicestorm.ParentCommentId");
		commentId = getArguments().getLong("com.garlevio.android.voicestorm.CurrentCommentId");
		// The reply-to user arrives wrapped by Parceler; it is read only for REPLY, where
		// setupEditor inserts it as a mention.
		replyToUser = (DsApiUserOverview) Parcels.unwrap(getArguments().getParcelable(REPLY_TO_USER_KEY));
		commentType = CommentType.values()[getArguments().getInt(COMMENT_TYPE_KEY)];

		// Both comments come from the DataStore cache; a commentId of 0 skips the reply lookup, so
		// comment stays null for a new comment.
		parentComment = DataStore.getComment(postId, parentCommentId);
		comment = (commentId == 0) ? null : DataStore.getReply(postId, parentCommentId, commentId);

		// Only REPLY keeps a missing parent null. NEW and EDIT get a stub carrying just the ids,
		// which lets setupEditor run at once. For a REPLY whose parent 77 isn't cached, the parent
		// is fetched, and onCommentChanged later runs setupEditor when comment 77 is reported.
		if (parentComment == null) {
			switch (commentType) {
				case NEW:
				case EDIT:
					parentComment = new DsApiDiscussionComment();
					parentComment.commentId = parentCommentId;
					parentComment.postId = postId;
					break;
			}
		}
		if (parentComment == null && parentCommentId != 0) {
			fetchParentComment(postId, parentCommentId);
		} else {
			setupEditor();
		}

		// Observing the post's comments and the parent's replies is what drives onCommentChanged
		// and onCommentDeleted.
		DataStore.getPostCommentsObservable(postId).registerObserver(this);
		if (parentCommentId != 0) {
			DataStore.getCommentRepliesObservable(postId, parentCommentId).registerObserver(this);
		}

		//noinspection ConstantConditions
		return binding.getRoot();
	}

	/**
	 * Also passed by name to createCallback in onRequestFailed as the retry action, so its name
	 * and its (String, Long) parameters must match that call.
	 */
	@CallbackKeep
	public void fetchParentComment(String postId, Long parentCommentId) {
		// 2962: fetch parent comment request
		VoiceStormApp.fromContext(getContext()).getMessagingClient().addJobInBackground(
				new GetIndividualCommentJob(getContext(),
						2962,
						postId,
						parentCommentId));
	}

	public void setupEditor() {
		EditText text = (EditText) binding.mentionsEditor.findViewById(R.id.text_editor);
		// remove background from the editor's text field
		ViewCompat.setBackground(text, null);

		binding.mentionsEditor.setHint(getString(R.string.comment_new_hint));
		binding.mentionsEditor.setEditTextShouldWrapContent(false);
		binding.mentionsEditor.displaySuggestions(false);

		binding.mentionsEditor.setTokenizer(new MentionTokenizer());
		binding.mentionsEditor.setOnRichEditorActionListener(new com.linkedin.android.spyglass.suggestions.interfaces.OnSuggestionsVisibilityChangeListener() {
			@Override
			public void onSuggestionsDisplayed() {
			}

			@Override
			public void onSuggestionsHidden() {
				binding.mentionsEditor.displaySuggestions(false);
			}
		});

		binding.mentionsEditor.setSuggestionsListBuilder(new com.linkedin.android.spyglass.suggestions.impl.BasicSuggestionsListBuilder() {
			@NonNull
			@Override
			public List<Suggestible> buildSuggestions(@NonNull Map<String, com.linkedin.android.spyglass.suggestions.SuggestionsResult> buckets, @NonNull String query) {
				return super.buildSuggestions(buckets, query);
			}

			@NonNull
			@Override
			public View getView(@NonNull Suggestible suggestion, @Nullable View convertView, ViewGroup parent,
						  @NonNull Context context, @NonNull LayoutInflater inflater, @NonNull Resources res) {
				UserItemBinding binding;
				// A recycled row already has a binding attached, so that binding is reused instead
				// of inflating a new row.
				if (convertView != null) {
					binding = (UserItemBinding) DataBindingUtil.getBinding(convertView);
				} else {
					binding = UserItemBinding.inflate(LayoutInflater.from(getContext()), parent, false);
				}
				// Suggestions come only from onTypeAheadResults, which builds nested MyMention
				// objects, so this cast holds.
				MyMention mention = (MyMention) suggestion;
				binding.setUserId(mention.getUserId());
				binding.setName(mention.getName());
				binding.setImages(mention.getImages());
				return binding.getRoot();
			}
		});

		binding.mentionsEditor.setQueryTokenReceiver(new com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver() {
			@Override
			public List<String> onQueryReceived(@NonNull com.linkedin.android.spyglass.tokenization.QueryToken queryToken) {
				// Each query token queues one type-ahead job, whose results come back through
				// onTypeAheadResults by name; the returned bucket key matches the one passed to
				// onReceiveSuggestionsResult.
				VoiceStormApp.fromContext(getContext()).getMessagingClient().addJobInBackground(new TypeAheadJob(getContext(), "postTypeAhead", queryToken, createCallback("onTypeAheadResults")));

				return Collections.singletonList("postTypeAhead");
			}
		});


		// setupEditor can run again from onCommentChanged, so this switch also refreshes the
		// parent header when the parent changes.
		switch (commentType) {
			case NEW:
				binding.parentCommentContainer.setVisibility(View.GONE);
				break;


			case REPLY:
				// Only a visible parent is shown, as a bold prefix of its author name and
				// separator followed by its text. The span is set before the text is appended, and
				// EXCLUSIVE_EXCLUSIVE keeps that appended text from turning bold.
				if (parentComment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible) {
					binding.parentCommentContainer.setVisibility(View.VISIBLE);
					ImageLoader.loadAvatar(parentComment.creatorInfo, binding.parentCommentAvatar);
					SpannableStringBuilder builder = new SpannableStringBuilder(parentComment.creatorInfo.displayName);
					builder.append(" ").append(getString(R.string.dot_middle)).append(" ");
					builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.append(parentComment.commentText);
					binding.parentCommentText.setText(builder);
				} else {
					binding.parentCommentContainer.setVisibility(View.GONE);
				}
				assert replyToUser != null;
				// Pre-fills the editor with a mention of the user being replied to, followed by a
				// space.
				insertMention(replyToUser.userId, replyToUser.displayName);
				break;

			case EDIT:
				if (parentComment.getVisibilityStatus() == DsApiEnums.CommentVisibilityStatus.Visible) {
					binding.parentCommentContainer.setVisibility(View.VISIBLE);
					ImageLoader.loadAvatar(parentComment.creatorInfo, binding.parentCommentAvatar);
					SpannableStringBuilder builder = new SpannableStringBuilder(parentComment.creatorInfo.displayName);
					builder.append(" ").append(getString(R.string.dot_middle)).append(" ");
					builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.append(parentComment.commentText);
					binding.parentCommentText.setText(builder);
				} else {
					binding.parentCommentContainer.setVisibility(View.GONE);
				}
				// Rebuilds the editor text from the stored entity markup and moves the cursor to
				// the end; this branch needs comment, the reply found for commentId, to be
				// non-null.
				binding.mentionsEditor.setText(CommentView.formatEntities(comment.commentTextWithEntities, VoiceStormApp.getPrimaryColor().intValue()));
				binding.mentionsEditor.setSelection(text.getText().length());
				break;
		}

	}

	@CallbackKeep
	private void onTypeAheadResults(com.linkedin.android.spyglass.tokenization.QueryToken queryToken, List<DsApiTypeAheadResult> results) {
		List<Suggestible> mentionList = new ArrayList<>();
		// Each result becomes a nested MyMention carrying its images, which the row view in
		// setupEditor binds.
		for (DsApiTypeAheadResult result : results) {
			long id = 0;
			try {
				id = Long.valueOf(result.id);
				Suggestible newMention = new MyMention(id, result.name, result.images);
				mentionList.add(newMention);
			} catch (NumberFormatException e) {
				// Results whose id isn't numeric are skipped.
			}
		}

		com.linkedin.android.spyglass.suggestions.SuggestionsResult suggestionResults = new com.linkedin.android.spyglass.suggestions.SuggestionsResult(queryToken, mentionList);
		binding.mentionsEditor.onReceiveSuggestionsResult(suggestionResults, "postTypeAhead");
	}

	private void insertMention(long userId, String displayName) {
		MentionsEditable editable = binding.mentionsEditor.getText();
		// With an empty editor and the name 'Ann Lee', the span covers 0 to 8, and the trailing
		// space lands at 8, outside the span because of EXCLUSIVE_EXCLUSIVE.
		int startIndex = editable.length();
		// Append text with the prefix to represent
		editable.append(Character.toString('@')).append(displayName);
		int endIndex = editable.length();

		// Set the span on the text.  This span must implement the Mentionable interface
		MyMention mentionSpan = new MyMention(userId, displayName);

		// Tint the MentionSpan
		com.linkedin.android.spyglass.mentions.MentionSpanConfig.Builder mentionConfig = new com.linkedin.android.spyglass.mentions.MentionSpanConfig.Builder()
				.setMentionTextColor(VoiceStormApp.getPrimaryColor().intValue());
		com.linkedin.android.spyglass.mentions.MentionSpanConfig mentionStyle = mentionConfig.build();

		editable.setSpan(new MentionSpan(mentionSpan, mentionStyle),
				startIndex,
				endIndex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		//  Append the trailing space
		editable.append(" ");
	}

	@Override
	public void onCommentsFetched(String postId, Long parentCommentId, int commentCount, List<DsApiDiscussionComment> newComments) {
	}

	@Override
	public void onRefreshed() {
	}

	@Override
	public void onCommentChanged(DsApiDiscussionComment comment, int position) {
		// A change to the parent itself refreshes the header. A change to any comment under the
		// same parent in the same post closes the screen; with a parentCommentId of 0, that means
		// any comment on the post whose own parentCommentId is 0.
		if (comment.commentId == this.parentCommentId) {
			parentComment = comment;
			setupEditor();
		} else if (comment.parentCommentId == this.parentCommentId
				&& ObjectUtils.areEqual(comment.postId, this.postId)) {
			// There was a new comment on the comment we are about to reply to!
			getHostActivity().hideKeyboard(getView());
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onCommentDeleted(DsApiDiscussionComment comment, int position, String postId) {
		// Compared with commentId, the comment being edited; for a new comment or a reply that id
		// is 0.
		if (comment.commentId == commentId) {
			// This is an edit/reply on a comment that is being deleted
			getHostActivity().hideKeyboard(getView());
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onRequestFailed(DsApiResponse response, int requestId) {
		// Create and edit failures re-enable submit and show an error. A failed parent fetch shows
		// an error and passes fetchParentComment, with the same ids, as the callback.
		switch (requestId) {
			case 4561: // create comment request
				submitItem.setEnabled(true);
				handleApiError(true, getString(R.string.add_discussion_comment_error), null, response.error);
				break;

			case 4562: // edit comment request
				submitItem.setEnabled(true);
				handleApiError(true, getString(R.string.edit_discussion_comment_error), null, response.error);
				break;

			case 2962: // fetch parent comment request
				handleApiError(true, null,
						createCallback("fetchParentComment").withArgs(postId, parentCommentId),
						response.error);
		}
	}

	@Override
	public void onDestroyView() {
		DataStore.getCommentRepliesObservable(postId, parentCommentId).unregisterObserver(this);
		if (parentCommentId != 0) {
			DataStore.getPostCommentsObservable(postId).unregisterObserver(this);
		}
		super.onDestroyView();
	}

	// Mentionable user data used for the mentions created in this editor.
	private static class MyMention implements Mentionable {

		private long userId;
		private String name;
		private Map<String, DsApiImageInfo> images;


		public MyMention(long userId, String name) {
			this.userId = userId;
			this.name = name;
		}

		public MyMention(Parcel source) {
			userId = source.readLong();
			name = source.readString();
		}

		public MyMention(long userId, String name, Map<String, DsApiImageInfo> images) {
			this(userId, name);
			this.images = images;
		}

		public long getUserId()
		{
			return userId;
		}

		public String getName()
		{
			return name;
		}

		public Map<String, DsApiImageInfo> getImages()
		{
			return images;
		}

		@Override
		public int getSuggestibleId()
		{
			// Keeps only the low 32 bits of the user id.
			return (int) userId;
		}

		@Override
		public String getSuggestiblePrimaryText()
		{
			return name;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel destination, int flags) {
			// images are not written, so a parcel round trip leaves them null; the Parcel
			// constructor reads in this same order.
			destination.writeLong(userId);
			destination.writeString(name);
		}

		public static final Parcelable.Creator<MyMention> CREATOR = new Parcelable.Creator<MyMention>() {
			@Override
			public MyMention createFromParcel(Parcel source) {
				return new MyMention(source);
			}

			@Override
			public MyMention[] newArray(int size) {
				return new MyMention[size];
			}
		};

		@NonNull
		@Override
		public String getTextForDisplayMode(Mentionable.MentionDisplayMode format) {
			String ret = "";
			switch (format) {
				case FULL:
					ret = Character.toString('@') + name;
					break;

				case PARTIAL:
					// 'Ann Lee' gives '@Ann'; a name without a space gives an empty string.
					int firstSpace = name.indexOf(' ');
					if (firstSpace != -1) {
						ret = Character.toString('@') + name.substring(0, firstSpace);
					}
					break;
			}

			return ret;
		}

		@Override
		public Mentionable.MentionDeleteStyle getDeleteStyle() {
			return Mentionable.MentionDeleteStyle.PARTIAL_NAME_DELETE;
		}
	}

	/**
	 * Marks the '@' query around the cursor. It never reaches back into an existing mention span
	 * and stops at a period, space, newline or carriage return.
	 */
	private static class MentionTokenizer implements com.linkedin.android.spyglass.tokenization.interfaces.Tokenizer {
		@Override
		public int findTokenStart(@NonNull Spanned text, int cursor) {
			// potential start of mentions
			int best = cursor;

			// Keep track of the latest mention end so that we don't accidentally include additional text
			//  with the mention in the query.
			int latestMentionEnd = lastMentionEndBefore(text, cursor);

			// Scans back from the cursor: in 'Hi @an' with the cursor at 6, position 3 holds '@'
			// and becomes the start. Reaching a break character or the latest mention end first
			// leaves the start equal to the cursor.
			for (int i = cursor - 1; i >= latestMentionEnd; i--) {
				char ch = text.charAt(i);

				if (isExplicitChar(ch)) {
					// Found the starting character of the mention
					best = i;
					break;
				}

				if (isWordBreakingChar(ch)) {
					// This isn't in a mention, stop searching
					break;
				}
			}

			return best;
		}

		private int lastMentionEndBefore(CharSequence text, int startIndex) {
			if (text instanceof Spanned) {
				Spanned spanned = (Spanned) text;
				// getSpans returns the mentions overlapping 0 to startIndex; the end of the last
				// one in the array bounds the backward scan, or 0 when there are none.
				MentionSpan[] mentions = spanned.getSpans(0, startIndex, MentionSpan.class);
				if (mentions.length > 0) {
					MentionSpan mention = mentions[mentions.length - 1];
					return spanned.getSpanEnd(mention);
				}
			}

			return 0;
		}

		@Override
		public int findTokenEnd(@NonNull Spanned text, int cursor) {
			int best = cursor;

			int firstMentionStart = firstMentionStartFrom(text, cursor);

			// best stays at the cursor unless a break character comes before the next mention: in
			// '@anne x' with the cursor at 3, the space at 5 makes the end 5.
			for (int i = cursor; i < firstMentionStart; i++) {
				char ch = text.charAt(i);
				if (ch != '@' && isWordBreakingChar(ch)) {
					// We've reached the end of the mention
					best = i;
					break;
				}
			}

			return best;
		}

		private int firstMentionStartFrom(CharSequence text, int startIndex) {
			// Defaults to the text length, so the forward scan runs to the end when no mention
			// follows.
			int ret = text.length();

			if (text instanceof Spanned) {
				Spanned spanned = (Spanned) text;
				MentionSpan[] mentions = spanned.getSpans(startIndex, text.length(), MentionSpan.class);
				if (mentions.length > 0) {
					MentionSpan mention = mentions[0];
					ret = spanned.getSpanStart(mention);
				}
			}

			return ret;
		}

		@Override
		public boolean isValidMention(@NonNull Spanned text, int start, int end) {
			// A valid mention has at least two characters, starts with '@' and ends within the
			// text: '@a' passes, while a lone '@' fails.
			return !TextUtils.isEmpty(text)
					&& text.length() >= end
					&& 2 <= end - start
					&& isExplicitChar(text.charAt(start));
		}

		@NonNull
		@Override
		public Spanned terminateToken(@NonNull Spanned text) {
			// Returned unchanged, so no character is added after a finished token.
			return text;
		}

		@Override
		public boolean isExplicitChar(char ch) {
			return ch == '@';
		}

		@Override
		public boolean isWordBreakingChar(char ch) {
			// Only these four characters end a query, so other punctuation such as commas stays
			// part of it.
			return ". \n\r".indexOf(ch) != -1;
		}
	}
}
