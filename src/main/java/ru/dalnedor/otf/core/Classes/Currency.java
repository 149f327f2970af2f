/*
 * Serializable value object for a currency: its ISO 4217 numeric and letter codes, an HTML code
 * and a display name, with a readable toString for logging.
 */
package ru.dalnedor.otf.core.Classes;

import java.io.Serializable;

public class Currency implements Serializable{
    /**
     * Package-private like the other fields, so classes in this package can read and write them
     * without the accessors.
     */
    int numberCodeISO4217;
    String simbolCodeISO4217;
    String codeHTML;
    String nameCurrency;

    public int getNumberCodeISO4217() {
        return numberCodeISO4217;
    }

    public void setNumberCodeISO4217(int numberCodeISO4217) {
        this.numberCodeISO4217 = numberCodeISO4217;
    }

    public String getSimbolCodeISO4217() {
        return simbolCodeISO4217;
    }

    public void setSimbolCodeISO4217(String simbolCodeISO4217) {
        this.simbolCodeISO4217 = simbolCodeISO4217;
    }

    public String getCodeHTML() {
        return codeHTML;
    }

    public void setCodeHTML(String codeHTML) {
        this.codeHTML = codeHTML;
    }

    public String getNameCurrency() {
        return nameCurrency;
    }

    public void setNameCurrency(String nameCurrency) {
        this.nameCurrency = nameCurrency;
    }

    public Currency()
    {
        // The numeric code starts at -1 and the text fields at empty strings as the not-set state;
        // -1 lies outside the three-digit positive numeric codes of ISO 4217.
        this.numberCodeISO4217 = -1;
        this.simbolCodeISO4217 = "";
        this.codeHTML = "";
        this.nameCurrency = "";
    }

    public Currency(int number, String simbol, String html, String name)
    {
        this.numberCodeISO4217 = number;
        this.simbolCodeISO4217 = simbol;
        this.codeHTML = html;
        this.nameCurrency = name;
    }

    @Override
    public String toString() {
        return "Currency{" +
                "numberCodeISO4217=" + numberCodeISO4217 +
                ", simbolCodeISO4217='" + simbolCodeISO4217 + '\'' +
                ", codeHTML='" + codeHTML + '\'' +
                ", nameCurrency='" + nameCurrency + '\'' +
                '}';
    }
}
