package ru.dalnedor.otf.webService.Result;

/**
 * Результат изменения телефона пользователя по СМС подтверждения
 */

public class MobileChangePhoneResult extends CommonResult {

    /**
     * Empty no-arg constructor; only the base defaults from CommonResult apply.
     */
    public MobileChangePhoneResult() {
        super();
    }
}
