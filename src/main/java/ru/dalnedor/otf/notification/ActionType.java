/*
 * Lists the kinds of notification action; only DEFAULT is defined here.
 */
package ru.dalnedor.otf.notification;

public enum ActionType {
    DEFAULT
}
