package ru.dalnedor.otf.webService.Result;

/**
 * Ответ на регистрацию или повторную авторизацию по СМС
 */

public class MobileAuthenticationResult extends CommonResult {

    /**
     * Empty no-arg constructor; only the base defaults from CommonResult apply.
     */
    public MobileAuthenticationResult() {
        super();
    }
}
