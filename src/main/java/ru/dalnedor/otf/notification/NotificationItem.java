package ru.dalnedor.otf.notification;

/**
 * Данные полученного push-уведомления: тип действия и идентификатор объекта действия
 * (ключи "actionType" и "actionID" в данных сообщения).
 */
public class NotificationItem {
    private int actionType;
    private int actionId;

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public NotificationItem() {
        this.actionType = 0;
        this.actionId = -1;
    }
}
