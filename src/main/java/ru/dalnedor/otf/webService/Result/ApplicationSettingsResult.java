package ru.dalnedor.otf.webService.Result;

/**
 * Настройки приложения на сервере
 */
public class ApplicationSettingsResult extends CommonResult {

    /**
     * Существует ли возможность авторизоваться по СМС?
     */
    public boolean IsExistsMobileAuthorisation = false;

    /**
     * Существует ли бонусная система?
     */
    public boolean IsExistsBonusSystem = false;

    /**
     * Ссылка на страницу с контактными данными на сайте, если она существует на сайте
     */
    public String ContactsPageUrl = "";
}
