/*
 * Lists type-ahead search results as checkable recipient rows while keeping a selection that
 * outlives the current results. results holds what is shown and is replaced by setResults;
 * selectedResults holds picked entries, matched to rows by id, and survives recreation through
 * saveState and the constructor using Parceler. Tapping a row updates the selection and toggles
 * its checkbox, whose change notifies the SelectionListener.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.garlevio.android.voicestorm.EndlessAdapter;
import com.garlevio.android.voicestorm.databinding.RecipientsBinding;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class TypeAheadAdapter extends EndlessAdapter {
	private static final String SELECTED_TYPE_AHEAD_KEY =
		TypeAheadAdapter.class.getName() + ".SELECTED_TYPE_AHEAD";

	class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		RecipientsBinding binding;
		DsApiTypeAheadResult result;

		ResultViewHolder(RecipientsBinding b) {
			super(b.getRoot());
			binding = b;
			binding.recipientsCheckBox.setOnCheckedChangeListener(this);
		}

		/**
		 * Rows whose id is not a number are hidden: Long.valueOf throws NumberFormatException for
		 * an id such as "abc", while "42" sets user id 42. Setting the checkbox fires
		 * onCheckedChanged when its value changes, so the listener can also run during binding.
		 */
		public void bind(DsApiTypeAheadResult r) {
			try {
				// A recycled row may have been hidden for an earlier invalid result.
				binding.getRoot().setVisibility(View.VISIBLE);
				result = r;
				binding.userItem.setName(result.name);
				if (!TextUtils.isEmpty(result.email)) {
					binding.userItem.setEmail(result.email);
				} else {
					binding.userItem.setEmail((String)null);
				}
				binding.userItem.setImages(result.images);
				binding.userItem.setUserId(Long.valueOf(result.id).longValue());
				binding.recipientsCheckBox.setChecked(isSelected(r));
				binding.getRoot().setOnClickListener(this);
			} catch (NumberFormatException ex) {
				// Results without a numeric id are not shown.
				ex.printStackTrace();
				binding.getRoot().setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// The selection list changes before toggle, so the listener run by onCheckedChanged
			// already sees the new selection.
			if (!binding.recipientsCheckBox.isChecked()) {
				selectedResults.add(result);
			} else {
				deselect(result);
			}
			binding.recipientsCheckBox.toggle();
		}

		/**
		 * Matching by id rather than by object lets result objects from a new search match earlier
		 * selections.
		 */
		private boolean isSelected(DsApiTypeAheadResult result) {
			for (DsApiTypeAheadResult typeAhead : selectedResults) {
				if (ObjectUtils.areEqual(typeAhead.id, result.id)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Removes only the first entry with a matching id and reports whether one was removed.
		 */
		protected boolean deselect(DsApiTypeAheadResult result) {
			for (int i = 0; i < selectedResults.size(); i++) {
				if (ObjectUtils.areEqual(selectedResults.get(i).id, result.id)) {
					return selectedResults.remove(i) != null;
				}
			}
			return false;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (listener != null) {
				listener.onSelectionChanged(TypeAheadAdapter.this);
			}
		}
	}

	interface SelectionListener {
		void onSelectionChanged(TypeAheadAdapter adapter);
	}

	private List<DsApiTypeAheadResult> results;
	private List<DsApiTypeAheadResult> selectedResults;
	private SelectionListener listener;

	/**
	 * A null state starts an empty selection; otherwise the selection is unwrapped from the key
	 * written by saveState.
	 */
	public TypeAheadAdapter(Bundle savedInstaceState) {
		if (savedInstaceState == null) {
			selectedResults = new ArrayList<>();
		} else {
			selectedResults = (List<DsApiTypeAheadResult>) Parcels.unwrap(savedInstaceState.getParcelable(SELECTED_TYPE_AHEAD_KEY));
		}
		results = new ArrayList<>();
		// Item ids come from the hash of each result's id, so a row keeps its id across setResults
		// calls containing the same result.
		setHasStableIds(true);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ResultViewHolder(RecipientsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
	}

	@SuppressLint("RecyclerView")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
		super.onBindViewHolder(holder, p);
		if (holder instanceof ResultViewHolder) {
			((ResultViewHolder)holder).bind(getResult(p));
		}
	}

	public void saveState(Bundle savedInstanceState) {
		savedInstanceState.putParcelable(SELECTED_TYPE_AHEAD_KEY, Parcels.wrap(selectedResults));
	}

	@Override
	public int getItemCount() {
		return results.size();
	}

	/**
	 * The internal list itself is returned, not a copy.
	 */
	public List<DsApiTypeAheadResult> getSelectedResults() {
		return selectedResults;
	}

	@Override
	public long getItemId(int position) {
		return results.get(position).id.hashCode();
	}

	public DsApiTypeAheadResult getResult(int i) {
		return results.get(i);
	}

	public void setResults(List<DsApiTypeAheadResult> results) {
		this.results = results;
		notifyDataSetChanged();
	}

	void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears the list last passed to setResults, since the adapter keeps that list rather than a
	 * copy.
	 */
	public void clearResults() {
		results.clear();
		notifyDataSetChanged();
	}
}
