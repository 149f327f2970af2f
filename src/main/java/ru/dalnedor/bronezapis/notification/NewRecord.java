package ru.dalnedor.bronezapis.notification;

/**
 * Holder for a new-record notification: a date string plus record, cabinet and project ids.
 */
public class NewRecord {
    private String date;
    private int record_id;
    private int cabinet_id;
    private int project_id;

    //region Getters and setters
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public int getCabinet_id() {
        return cabinet_id;
    }

    public void setCabinet_id(int cabinet_id) {
        this.cabinet_id = cabinet_id;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }
    //endregion


    //region Constructors
    /**
     * Стандартный пустой конструктор класса
     */
    public NewRecord() {
        // The empty constructor never leaves date null: it is "" and every id is -1.
        this.date = "";
        this.record_id = -1;
        this.cabinet_id = -1;
        this.project_id = -1;
    }

    /** Конструктор класса с входными параметрами
     *
     * @param date                  Дата и время
     * @param record_id             ИД записи
     * @param cabinet_id            ИД кабинета
     * @param project_id            ИД проекта
     */
    public NewRecord(String date, int record_id, int cabinet_id, int project_id) {
        // Values are stored as given; date may be null and the ids are not range-checked.
        this.date = date;
        this.record_id = record_id;
        this.cabinet_id = cabinet_id;
        this.project_id = project_id;
    }
    //endregion

    @Override
    public String toString() {
        return "NewRecord{" +
                "date='" + date + '\'' +
                ", record_id=" + record_id +
                ", cabinet_id=" + cabinet_id +
                ", project_id=" + project_id +
                '}';
    }


}
