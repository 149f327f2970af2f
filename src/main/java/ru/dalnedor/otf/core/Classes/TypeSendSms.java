/*
 * Two kinds of SMS sending: one for logging in and one for changing the phone number.
 */
package ru.dalnedor.otf.core.Classes;

public enum TypeSendSms {
    LOGIN,
    CHANGE_PHONE
}
