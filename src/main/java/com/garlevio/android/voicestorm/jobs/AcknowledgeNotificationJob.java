/*
 * Marks one notification as acknowledged on the server, using the id passed to the constructor; it
 * adds no success or failure handling of its own.
 */
package com.garlevio.android.voicestorm.jobs;

import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

public class AcknowledgeNotificationJob extends ApiRequest<DsApiSuccess> {

  String notificationId;

  public AcknowledgeNotificationJob(String notificationId) {
    this.notificationId = notificationId;
  }

  @Override
  public DsApiResponse<DsApiSuccess> createResponse() {
    super.createResponse();
    return ApiCalls.acknowledgeNotification(notificationId);
  }
}
