/*
 * Fetches the list of divisions and stores it in the shared DsApiConfig on success. Whether the
 * request succeeds or fails, the response is then posted to the caller's callback.
 */
package com.garlevio.android.voicestorm.jobs;

import android.app.Activity;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDivisions;

public class GetDivisionsJob extends ApiRequest<DsApiDivisions> {

  private final Callback callback;

  public GetDivisionsJob(Activity context, Callback callback) {
    super(context, new Params(5));
    this.callback = callback;
  }

  @Override
  public DsApiResponse<DsApiDivisions> createResponse() {
    super.createResponse();
    // The response goes through handleResponse with this job's tag and call name before it is
    // returned.
    return ApiResponses.handleResponse("GetDivisionsJob", "getDivisions", ApiCalls.getDivisions());
  }

  @Override
  protected void handleResult(boolean success) {
    super.handleResult(success);

    if (callback != null) {
      // The callback is posted through MAIN_HANDLER, not called directly from this method.
      MAIN_HANDLER.post(new Runnable() {
        @Override
        public void run() {
          callback.invoke((Activity) GetDivisionsJob.this.getContext(), new Object[]{response});
        }
      });
    } else {
      Log.d("GetDivisionsJob", "onSuccess: null callback");
    }
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();
    DsApiConfig.getInstance().setDivisions(response.result);
  }
}
