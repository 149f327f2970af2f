package ru.dalnedor.otf.webService.Result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Базовый класс для ответов веб службы
 */

public class CommonResult {

    /**
     * Признак успешности исполнения команды
     */
    @Expose
    @SerializedName("success")
    public boolean Success = false;

    /**
     * Описание ошибки, если таковая возникла
     */
    @Expose
    @SerializedName("err_description")
    public String Err_description = "";

    /**
     * Код ошибки
     */
    @Expose
    @SerializedName("err_code")
    public int ErrorCode = 0;

    /**
     * Gson uses this no-arg constructor, so a missing key keeps the failure defaults above:
     * Success false, code 0, empty description.
     */
    public CommonResult() {

    }

    /**
     * Subclasses that override this drop these base fields unless they append super.toString(), as
     * RegionsResult does.
     */
    @Override
    public String toString() {
        return "CommonResult{" +
                "Success=" + Success +
                ", Err_description='" + Err_description + '\'' +
                ", ErrorCode=" + ErrorCode +
                '}';
    }
}
