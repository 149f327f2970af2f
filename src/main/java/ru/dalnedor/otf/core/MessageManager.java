package ru.dalnedor.otf.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import ru.dalnedor.otf.R;

/**
 * Класс для управления диалоговыми сообщениями.
 * Содержит функции для показа диалоговых сообщений.
 */
public class MessageManager
{
    /**
     * Показать успешное диалоговое сообщение.
     * @param context Контекст.
     * @param message Сообщение.
     */
    public static void ShowSuccessDialog(Context context, String message)
    {
        // Type -1 selects the success icon, 0 the info icon and 1 the error icon.
        ShowDialog(context,
                -1,
                "Операция выполнена успешно",
                message);
    }

    /**
     * Показать ошибку использования сообщением в диалоговом окне
     * @param context Контекст
     * @param errMessage Сообщение с ошибкой
     */
    public static void ShowErrorDialog(Context context, String errMessage)
    {
        ShowDialog(context,
                1,
                "Ошибка",
                errMessage);
    }

    /**
     * Показать информация в диалоговом окне
     * @param context Контекст
     * @param message Сообщение
     */
    public static void ShowInfoDialog(Context context, String message)
    {
        ShowDialog(context,
                0,
                "Информация",
                message);
    }

    /**
     * Показать диалоговое сообщение.
     * @param context Контекст.
     * @param typeDialog Тип диалогового окна.
     * @param titleMessage Заголовок сообщения.
     * @param commonMessage Основное сообщение.
     */
    public static void ShowDialog(Context context, int typeDialog, String titleMessage, String commonMessage)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        // Only the negative button is set, labelled "ОК". Tapping it cancels the dialog the same
        // way the back key does, since the dialog is cancelable.
        adb.setTitle(titleMessage)
                .setMessage(commonMessage)
                .setIcon(getDrawableResourceId(typeDialog))
                .setCancelable(true)
                .setNegativeButton("ОК",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = adb.create();
        // Dialog buttons are available only once the dialog is shown, so their colors are set in
        // the show listener rather than on the builder.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ColorManager.getColorPrimary());
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ColorManager.getColorPrimary());
                alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ColorManager.getColorPrimary());
            }
        });
        alert.show();
    }

    /**
     * Возвращает ресурс drawable по типу диалогового окна.
     * 0 - информация.
     * -1 - сообщение об успешном выполнении операции.
     * 1 - сообщение об ошибке.
     * Иначе возвращается сам переданный тип.
     * @param typeDialog Тип диалогового окна.
     * @return Ресурс drawable.
     */
    public static int getDrawableResourceId(int typeDialog)
    {
        switch (typeDialog)
        {
            case -1:
                return R.drawable.ic_success_info;

            case 0:
                return R.drawable.ic_info;

            case 1:
                return R.drawable.ic_error_info;
        }

        // Any other value is treated as a drawable resource id itself, so callers may pass one
        // directly.
        return typeDialog;
    }

}
