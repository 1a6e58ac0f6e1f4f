/*
 * A one-shot timer for the second, "delayed" stage of an order, started by
 * ReadyCountdown.onFinish. It reads the service, id suffix, order map and order id from the
 * ReadyCountdown that created it, so it carries no order data of its own.
 */
package com.telrarix.deliveryapp.OrderTask;

import android.os.CountDownTimer;
import android.util.Log;

class DelayCountdown extends CountDownTimer {
  final ReadyCountdown readyCountdown;
  DelayCountdown(ReadyCountdown readyCountdown, long diffTime, @SuppressWarnings("SameParameterValue") int countDownInterval) {
    super(diffTime, countDownInterval);
    this.readyCountdown = readyCountdown;
  }

  @Override
    public void onFinish() {
      // cancelTimer must run before stopIfIdle, because stopIfIdle decides whether to shut down by
      // whether the service's timer map is empty.
      Log.d(readyCountdown.service.getTag(), "FOOD_DELAY notification " + System.currentTimeMillis());
      if (readyCountdown.idSuffix != null) {
        readyCountdown.service.showNotification("OrderID ending with xxxx" + readyCountdown.idSuffix + " getting delayed!");
      }
      readyCountdown.service.sendAction("FOOD_DELAY", readyCountdown.orderMap);
      readyCountdown.service.cancelTimer(readyCountdown.orderId);
      readyCountdown.service.stopIfIdle();

    }
  @Override
  public void onTick(long millisUntilFinished) {
    // no need
  }

}
