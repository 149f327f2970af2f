package ru.dalnedor.otf.core.Classes;

/**
 * Один доступный интервал времени доставки: идентификатор и текст для показа пользователю.
 */
public class DeliveryTime {
    private int id;
    private String timeText;

    public void setId(int id) {
        this.id = id;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public DeliveryTime() {
        this.id = -1;
        this.timeText = "";
    }
}
