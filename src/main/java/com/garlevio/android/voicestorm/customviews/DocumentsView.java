package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;

import java.util.List;

/**
 * Lists the documents attached to a post or broadcast, one row per file name. A tap on a row hands
 * its document to the listener; the view hides itself when there are no documents.
 */
public class DocumentsView extends LinearLayout implements View.OnClickListener {

    public interface DocumentsListener extends View.OnClickListener {
        void onDocumentClicked(DsApiDocumentInfo documentInfo);

        /**
         * Called after each setDocuments, once the rows are built.
         */
        void onDocumentsLoaded();

        /**
         * A click on the documents view outside a row; a feed row opens its post.
         */
        default void onViewClicked() {
        }
    }

    public interface DocumentEventListener extends DocumentsListener {
    }

    private DocumentsListener listener;

    public DocumentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setEventListener(DocumentsListener listener) {
        this.listener = listener;
        setOnClickListener(this);
    }

    public void setDocuments(List<DsApiDocumentInfo> documents) {
        removeAllViews();
        if (documents != null) {
            int padding = ObjectUtils.dpToPx(getContext(), 8.0F);
            TypedValue background = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
            for (DsApiDocumentInfo document : documents) {
                TextView row = new TextView(getContext());
                row.setText(document.fileName);
                row.setSingleLine(true);
                row.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                row.setPadding(padding, padding, padding, padding);
                row.setBackgroundResource(background.resourceId);
                row.setTag(document);
                row.setOnClickListener(this);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
        if (listener != null) {
            listener.onDocumentsLoaded();
        }
    }

    public void bindDocuments(List<DsApiDocumentInfo> documents) {
        setDocuments(documents);
    }

    @Override
    public void onClick(View view) {
        if (listener != null && view == this) {
            listener.onViewClicked();
        } else if (listener != null) {
            listener.onDocumentClicked((DsApiDocumentInfo) view.getTag());
        }
    }
}
