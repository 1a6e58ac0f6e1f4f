package app.model;

import graphic.Icon;

/**
 * One action offered on a notification: label, deep link, identifier and icon.
 */
public interface NotificationAction {
    String getLabel();

    String getDeepLink();

    String getIdentifier();

    Icon getIcon();
}
