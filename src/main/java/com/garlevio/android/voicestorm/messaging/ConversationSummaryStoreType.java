/*
 * Store of conversation summaries keyed by conversation id, with observer registration.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.type.DsApiConversationSummary;

interface ConversationSummaryStoreType extends Store<String, DsApiConversationSummary>, ObservableSource {
}
