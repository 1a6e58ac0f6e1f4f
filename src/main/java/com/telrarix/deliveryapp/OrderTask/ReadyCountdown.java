/*
 * The first timer stage for an order, counting down to 30 seconds past its ready ETA. When it
 * fires it reports FOOD_MAYBE and chains a DelayCountdown under the same order id that runs for
 * secondDelay milliseconds.
 */
package com.telrarix.deliveryapp.OrderTask;

import android.os.CountDownTimer;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;

class ReadyCountdown extends CountDownTimer {
  /**
   * Length in milliseconds of the following delay stage; scheduleTimers defaults it to 5 minutes
   * unless the order map gives a positive "secondDelay".
   */
  final int secondDelay;
  final OrderTaskService service;
  final String idSuffix;
  final ReadableMap orderMap;
  final String orderId;
  ReadyCountdown(OrderTaskService service, long diffTime, @SuppressWarnings("SameParameterValue") int countDownInterval, String idSuffix, @NonNull ReadableMap orderMap, String orderId, int secondDelay) {
    super(diffTime, countDownInterval);
    this.service = service;
    this.idSuffix = idSuffix;
    this.orderMap = orderMap;
    this.orderId = orderId;
    this.secondDelay =secondDelay;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // no need
  }

  @Override
  public void onFinish() {
    Log.d(service.getTag(), "FOOD_MAYBE notification " + System.currentTimeMillis());
    if (idSuffix != null) {
      service.showNotification("OrderID ending with xxxx" + idSuffix + " may be ready!");
    }
    service.sendAction("FOOD_MAYBE", orderMap);
    // Removes the finished entry; stopIfIdle is not called here because a new timer for the same
    // id is always started next.
    service.cancelTimer(orderId);
    // E.g. a secondDelay of 300000 sends FOOD_DELAY five minutes after FOOD_MAYBE.
    DelayCountdown delayCountdown =  new DelayCountdown(this,secondDelay , 1000);
    service.startTimer(orderId,
            delayCountdown);
  }
}
