package com.garlevio.android.voicestorm.messaging;

import android.content.Context;

import com.b.a.a.k_2;

public class RequestQueueHolder {

  static RequestQueueHolder instance;

  k_2 queue;
  Context context;

  /**
   * Lazy singleton without locking. The context from the first call is kept and later contexts are
   * ignored.
   */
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

  /**
   * These queue settings are fixed here and apply to every request sent through the queue.
   */
  private void createQueue() {
    com.b.a.a.c.a_2.a_3 builder = new com.b.a.a.c.a_2.a_3(context)
         .c(1)
         .b(3)
         .d(3)
         .a(120);

    queue = new k_2(builder.a());
  }


  public k_2 getQueue() {
    return queue;
  }
}
