package app.model;

import android.graphics.drawable.Icon;

/**
 * One action offered on a notification: label, deep link, identifier and icon.
 */
public interface NotificationAction {
    String getLabel();

    String getDeepLink();

    String getIdentifier();

    Icon getIcon();
}
