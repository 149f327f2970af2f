package ru.dalnedor.otf.webService.Result;

/**
 * Ответ об авторизации по СМС с помощью кода подтверждения гостя
 */

public class CheckCodeSmsAuthResult extends CommonResult {

    /**
     * Empty no-arg constructor; only the base defaults from CommonResult apply.
     */
    public CheckCodeSmsAuthResult() {
        super();
    }
}
