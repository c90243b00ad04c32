/*
 * Backs a spinner of categories. The closed spinner shows the chosen category's name, and the open
 * list shows every category plus one extra final row used as a manage-subscriptions entry. That
 * extra row exists because getCount reports one more than the list size, so each method that
 * indexes the list first checks the position against its size. Drop-down rows are restyled on
 * every call, because a recycled view keeps the padding, color and visibility of whatever row it
 * showed before. Which rows can be picked depends on flags on each category, while whether the
 * extra row and the default category appear depends on DataStore.
 */
package com.garlevio.android.voicestorm.subscriptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.type.DsApiCategory;

import java.util.List;

public class CategorySpinnerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference as passed to the constructor; the adapter only reads it.
	 */
	private List<DsApiCategory> categories;

	@Override
	@Nullable
	public Object getItem(int position) {
		return getCategory(position);
	}

	public CategorySpinnerAdapter(@NonNull Context context, @NonNull List<DsApiCategory> categories) {
		this.context = context;
		this.categories = categories;
	}

	@NonNull
	private Context getContext() {
		return context;
	}

	@Override
	@NonNull
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		View view;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.toolbar_spinner_item_actionbar, parent, false);
		} else {
			view = convertView;
		}

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			TextView tv = (TextView) viewGroup.findViewById(android.R.id.text1);

			// For the extra final row the position equals the list size, so the text is left as
			// the inflated or recycled view had it.
			if (position >= 0 && position < categories.size()) {
				DsApiCategory category = categories.get(position);
				tv.setText(category.name);
			}
		}

		return view;
	}

	@Override
	@NonNull
	public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		View view;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.toolbar_spinner_item_dropdown, parent, false);
		} else {
			view = convertView;
		}

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			TextView textView = (TextView) viewGroup.findViewById(android.R.id.text1);
			View separatorView = viewGroup.findViewById(R.id.line_separator);
			// The extra row: its position is one past the last category.
			if (position == categories.size()) {
				if (DataStore.canManageSubscriptions()) {
					textView.setText(getContext().getResources().getString(R.string.manage_subscription));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
					textView.setTextColor(VoiceStormApp.getPrimaryColor());
					textView.setVisibility(View.VISIBLE);
					separatorView.setVisibility(View.VISIBLE);
				} else  {
					textView.setVisibility(View.GONE);
					separatorView.setVisibility(View.GONE);
				}
			} else {
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_dropdown));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				DsApiCategory category = getCategory(position);
				if (category != null) {
					// A nonzero parent id marks a child category, which is indented 32dp on the
					// left with less top padding and none on the right; top-level categories get
					// 16dp on both sides and 8dp above and below.
					if (category.parentCategoryId != 0) {
						textView.setPadding(ObjectUtils.dpToPx(getContext(), 32), ObjectUtils.dpToPx(getContext(), 4), 0, ObjectUtils.dpToPx(getContext(), 8));
					} else {
						textView.setPadding(ObjectUtils.dpToPx(getContext(), 16), ObjectUtils.dpToPx(getContext(), 8), ObjectUtils.dpToPx(getContext(), 16), ObjectUtils.dpToPx(getContext(), 8));
					}
					textView.setText(category.name);
					// The default category is hidden unless the user is subscribed to it or a
					// change for it is pending; the separator is hidden with it so no stray line
					// remains.
					if (category.id == DataStore.getDefaultCategoryId() && !category.isSubscribed && !DataStore.isCategoryPending(category.id)) {
						textView.setVisibility(View.GONE);
						separatorView.setVisibility(View.GONE);
					} else {
						textView.setVisibility(View.VISIBLE);
						separatorView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// Applied to every drop-down row, hidden ones included.
		view.setBackground(MessageUtils.getItemBackground());
		return view;
	}
	
	@Override
	public long getItemId(int position) {
		// The extra final row has no category and reports id 0.
		return position >= 0 && position < categories.size() ? categories.get(position).id : 0;
	}

	@Nullable
	public DsApiCategory getCategory(int position) {
		return position >= 0 && position < categories.size() ? categories.get(position) : null;
	}

	@Override
	public int getCount() {
		// One more than the list, for the trailing manage-subscriptions row; an empty list still
		// yields a count of 1.
		return categories.size() + 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		// Category rows can be picked only when subscribed or forced; the trailing row is always
		// enabled, even when the drop-down hides it.
		return position >= 0 && position < categories.size()
				?
				(categories.get(position).isSubscribed) || (categories.get(position).isForced)
				:
				(position == categories.size());// last item (manage subscriptions)
	}
}
