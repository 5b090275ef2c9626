/*
 * Executor-side notification request; it takes all its state from its base class and adds nothing.
 */
package com.melrotra.dp.xsb.executor.notify;

import com.melrotra.dp.xsb.commons.NotificationRequestBase;

public class NotificationRequest extends NotificationRequestBase {
}
