/*
 * Shows a post's title, description and an image picked to suit the image view's width, and passes
 * taps on to a listener.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.image.ImageLoader;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.type.DsApiPost;

public class PostSnippetView extends LinearLayout implements OnClickListener {

    TextView title;
    TextView description;
    ImageView image;
    OnSnippetClickListener listener;

    public PostSnippetView(Context context) {
        this(context, null);
    }

    public PostSnippetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostSnippetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = findViewById(R.id.post_snippet_title);
        description = findViewById(R.id.post_snippet_description);
        image = findViewById(R.id.post_snippet_image);
    }

    /**
     * The image is picked using the current width, which is 0 before the view is laid out.
     */
    public void bind(DsApiPost post) {
        title.setText(post.title);
        description.setText(post.description);
        ImageLoader.from(getContext()).show(image, null, ApiResponses.selectImage(post.images, image.getWidth()));
    }

    /**
     * A view with id 1 reports a plain tap, and any other id reports an action with this view.
     * Without a listener nothing happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1:
                if (listener != null)
                    listener.onSnippetTap();
                break;
            default:
                if (listener != null)
                    listener.onSnippetAction(this);
        }
    }

    /**
     * Callbacks from onClick: onSnippetTap for id 1, and onSnippetAction with the snippet view for
     * other ids.
     */
    interface OnSnippetClickListener {

        void onSnippetTap();
        void onSnippetAction(View view);
    }
}
