/*
 * ArrayAdapter of strings that pairs each row with an id in itemIds: a string resource id for a
 * text row or -1 for a separator row, which getView draws with a line background.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dolby.share.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SeparatorArrayAdapter extends ArrayAdapter {
  /**
   * Runs parallel to the adapter's items; addResourceItem and addSeparator each append to both, so
   * positions stay aligned.
   */
  List<Integer> itemIds = new ArrayList<>();

  public SeparatorArrayAdapter(Context context, int resource) {
    super(context, resource);
  }

  public void addResourceItem(@StringRes int item) {
    itemIds.add(item);
    addText(getContext().getString(item));
  }

  public void addSeparator() {
    itemIds.add(-1);
    addText("");
  }

  public void addText(String text) {
    super.add(text);
  }

  @Override
  public void add(Object object) {
    addText((String) object);
  }

  @Override
  public void addAll(Object[] items) {
    addTexts((String[]) items);
  }

  @Override
  public void addAll(Collection collection) {

  }

  public void addTexts(String... items) {

  }

  @Override
  public long getItemId(int position) {
    // Gives the row's string resource id, or -1 for a separator.
    return itemIds.get(position);
  }

  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    View v = super.getView(position, convertView, parent);
    // Separator rows keep their empty text but get the line drawable as their background.
    if (getItemId(position) == -1) {
      v.setBackgroundResource(R.drawable.bg_line);
    }
    return v;
  }
}
