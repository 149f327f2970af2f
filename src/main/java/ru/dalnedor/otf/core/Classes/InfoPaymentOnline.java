/*
 * Holds settings for online payment: an on/off flag and three URLs for the success, fail and
 * cancel outcomes.
 */
package ru.dalnedor.otf.core.Classes;

public class InfoPaymentOnline
{
    /**
     * With no constructor declared, the flag starts false and the three URLs start null, so reads
     * return null until the setters run.
     */
    boolean enabledPaymentSB;
    String urlSuccessPaymentSB;
    String urlFailPaymentSB;
    String urlCancelPaymentSB;

    public boolean isEnabledPaymentSB() {
        return enabledPaymentSB;
    }

    public void setEnabledPaymentSB(boolean enabledPaymentSB) {
        this.enabledPaymentSB = enabledPaymentSB;
    }

    public String getUrlSuccessPaymentSB() {
        return urlSuccessPaymentSB;
    }

    public void setUrlSuccessPaymentSB(String urlSuccessPaymentSB) {
        this.urlSuccessPaymentSB = urlSuccessPaymentSB;
    }

    public String getUrlFailPaymentSB() {
        return urlFailPaymentSB;
    }

    public void setUrlFailPaymentSB(String urlFailPaymentSB) {
        this.urlFailPaymentSB = urlFailPaymentSB;
    }

    public String getUrlCancelPaymentSB() {
        return urlCancelPaymentSB;
    }

    public void setUrlCancelPaymentSB(String urlCancelPaymentSB) {
        this.urlCancelPaymentSB = urlCancelPaymentSB;
    }
}
