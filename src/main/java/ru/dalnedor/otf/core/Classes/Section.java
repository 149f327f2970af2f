package ru.dalnedor.otf.core.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Раздел конструктора со списком ячеек (SectionCell). isExpanded - только состояние интерфейса
 * (раскрыт ли раздел), с сервера не приходит.
 */
public class Section {
    private int id;
    private String name;
    private boolean isRequired;
    private boolean isExpanded;
    private List<SectionCell> cellsListOfSection;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one and kept.
     */
    public List<SectionCell> getCellsListOfSection() {
        if (cellsListOfSection == null) {
            cellsListOfSection = new ArrayList<>();
        }
        return cellsListOfSection;
    }

    public void setCellsListOfSection(List<SectionCell> cellsListOfSection) {
        this.cellsListOfSection = cellsListOfSection;
    }

    public Section() {
        this.id = -1;
        this.name = "";
        this.isRequired = false;
        this.isExpanded = false;
        this.cellsListOfSection = new ArrayList<>();
    }
}
