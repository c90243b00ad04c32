/*
 * Shows one conversation message: bind fills the message text, the sender picture (loaded with
 * Picasso) and a formatted date into views found after inflation, and skips any that the layout
 * lacks.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;

public class MessageView extends LinearLayout {

    TextView messageText;
    ImageView senderImage;
    TextView dateText;

    public MessageView(Context context) {
        super(context);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageText = findViewById(R.id.message_view_message);
        senderImage = findViewById(R.id.message_view_sender_image);
        dateText = findViewById(R.id.message_view_date);
    }

    /**
     * A null message leaves every view unchanged. The view is enabled only when the message has a
     * current time, and setEnabled passes that state on to the text.
     */
    public void bind(DsApiConversationMessage message) {
        if (message != null) {
            if (messageText != null) {
                messageText.setText(message.messageText);
            }
            if (senderImage != null) {
                Picasso.with(getContext())
                    .load(message.userProfilePictureSquare40Url)
                    .into(senderImage);
            }
            if (dateText != null) {
                dateText.setText(DateFormatter.Formatter.format(message.createdDate));
            }
            setEnabled(message.currentTime != null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Skips messageText when onFinishInflate did not find it.
        if (messageText != null) {
            messageText.setEnabled(enabled);
        }
    }
}
