package ru.dalnedor.otf.core.Classes;

/**
 * Краткая ссылка на конструктор внутри категории меню: идентификатор, название и картинка.
 */
public class ConstructorSimple {
    private int id;
    private String name;
    private String imgUrl;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public ConstructorSimple() {
        this.id = -1;
        this.name = "";
        this.imgUrl = "";
    }
}
