package ru.dalnedor.otf.webService.Result;

/**
 * Ответ о смене телефона по СМС с помощью кода подтверждения
 */

public class CheckCodeSmsChangePhoneResult extends CommonResult {

    /**
     * Empty no-arg constructor; only the base defaults from CommonResult apply.
     */
    public CheckCodeSmsChangePhoneResult() {
        super();
    }
}
