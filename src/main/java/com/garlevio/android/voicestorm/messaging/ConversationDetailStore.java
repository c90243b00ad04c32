/*
 * Store of full conversations keyed by conversation id, with observer registration.
 */
package com.garlevio.android.voicestorm.messaging;

import com.garlevio.dsapi.v1.type.DsApiConversation;

interface ConversationDetailStore extends Store<String, DsApiConversation>, ObservableSource {
}
