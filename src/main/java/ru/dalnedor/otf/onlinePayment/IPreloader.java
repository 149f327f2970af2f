/*
 * Contract for screens that show a preloader with changing text.
 */
package ru.dalnedor.otf.onlinePayment;

public interface IPreloader {
    void setVisiblePreload(boolean isParmVisible);
    void setTextPreloader(String textPreloader);
    void initPreloader();
}
