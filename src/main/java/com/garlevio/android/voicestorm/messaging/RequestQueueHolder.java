/*
 * Creates one background job queue for the process on first use and keeps it. The context passed
 * first is the one the queue is built with, and later contexts are ignored. The queue runs between
 * one and three consumers with a load factor of three.
 */
package com.garlevio.android.voicestorm.messaging;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

public class RequestQueueHolder {

  static RequestQueueHolder instance;

  JobManager queue;
  Context context;

  public static RequestQueueHolder getInstance(Context context) {
    if (instance == null) {
      instance = new RequestQueueHolder(context);
    }
    return instance;
  }

  private RequestQueueHolder(Context context) {
    this.context = context;
    createQueue();
  }

  private void createQueue() {
    Configuration.Builder builder = new Configuration.Builder(context)
         .minConsumerCount(1)
         .maxConsumerCount(3)
         .loadFactor(3)
         .consumerKeepAlive(120);

    queue = new JobManager(builder.build());
  }


  public JobManager getQueue() {
    return queue;
  }
}
