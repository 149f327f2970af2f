/*
 * Serializable pair of a modifier id and a count, so a chosen modifier and its quantity can be
 * carried inside serialized data.
 */
package ru.dalnedor.otf.core.Classes;

import java.io.Serializable;

public class SimpleModItem implements Serializable {

    int idModifier;
    int count;

    public int getIdModifier() {
        return idModifier;
    }

    public void setIdModifier(int idModifier) {
        this.idModifier = idModifier;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The default id of -1 with a count of 0 marks an entry that has not been filled yet.
     */
    public SimpleModItem(){
        this.idModifier = -1;
        this.count = 0;
    }

    public SimpleModItem(int idModifier, int count){
        this.idModifier = idModifier;
        this.count = count;
    }

    @Override
    public String toString() {
        return "SimpleModItem{" +
                "idModifier=" + idModifier +
                ", count=" + count +
                '}';
    }
}
