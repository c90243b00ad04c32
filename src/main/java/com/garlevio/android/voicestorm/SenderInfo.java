package com.garlevio.android.voicestorm;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds styled text piece by piece: pushSpan starts a style at the current end, popSpan applies
 * the latest started one over the text appended since. appendSpan/finishSpan do the same with
 * explicit span flags. build() returns a copy, so one builder can be reused after reset().
 */
public class SenderInfo {
    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private final Deque<OpenSpan> open = new ArrayDeque<>();

    private static class OpenSpan {
        final Object span;
        final int start;
        final int flags;

        OpenSpan(Object span, int start, int flags) {
            this.span = span;
            this.start = start;
            this.flags = flags;
        }
    }

    public SenderInfo append(CharSequence part) {
        if (part != null) {
            text.append(part);
        }
        return this;
    }

    public SenderInfo pushSpan(Object span) {
        return appendSpan(span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SenderInfo pushSpan(Object span, int flags) {
        return appendSpan(span, flags);
    }

    public SenderInfo appendSpan(Object span, int flags) {
        open.push(new OpenSpan(span, text.length(), flags));
        return this;
    }

    public SenderInfo popSpan() {
        OpenSpan last = open.pop();
        text.setSpan(last.span, last.start, text.length(), last.flags);
        return this;
    }

    public SenderInfo finishSpan() {
        return popSpan();
    }

    /**
     * Closes every span still open.
     */
    public SenderInfo finish() {
        while (!open.isEmpty()) {
            popSpan();
        }
        return this;
    }

    public SenderInfo reset() {
        text.clear();
        text.clearSpans();
        open.clear();
        return this;
    }

    public SenderInfo clear() {
        return reset();
    }

    public CharSequence build() {
        return new SpannableStringBuilder(text);
    }
}
