/*
 * Runs a named web service call on a background thread and keeps its typed result. The call is
 * made by reflection: the method name is looked up on the service object's class as a method
 * taking one JSONObject, and it is invoked without an instance. If the lookup or the call fails, a
 * new result object of the requested class is built and marked unsuccessful instead. When the work
 * finishes, the currently linked activity is told, through a task code, that the result is ready.
 * That notice is sent only if a code was given and the activity implements the callback interface.
 */
package ru.dalnedor.otf.core.Task;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.Inteface.ICallbackResult;
import ru.dalnedor.otf.core.Inteface.ITaskCustom;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.webService.Result.CommonResult;
import ru.dalnedor.otf.webService.WebServiceApp;

public class KKTask<T extends CommonResult> extends AsyncTask<JSONObject, Void, Void> implements ITaskCustom {
    String TAG_TEST = "otf_" +  this.getClass().getSimpleName();
    //region Variables
    String mServiceMethodName = "" ;  //function of web service which need execute
    /**
     * Instantiated through its no-argument constructor when the call fails, so it needs one that
     * is accessible.
     */
    Class  mReceiveClassResult = null;      //Class of object receive json
    public T Result;

    WebServiceApp appService = MainApp.getServiceApp();
    /**
     * Swapped by link and unLink, so the completion notice reaches whichever activity is linked at
     * that moment.
     */
    Activity activity;  //last link to parent object
    MainApp.TASK_CODE mTaskCodeResultCallback;
    //endregion

    //region Constructors
    public KKTask(Class<T> resultClass, String serviceMethodName, @Nullable MainApp.TASK_CODE taskCodeCallbackResult){
        mServiceMethodName = serviceMethodName;
        mReceiveClassResult = resultClass;
        mTaskCodeResultCallback = taskCodeCallbackResult; //null if not needed
        Log.d(TAG_TEST, "Создана новая задача по получению " +  mReceiveClassResult.getSimpleName());
    }
    //endregion
    //region Override Modes
    @Override
    public void link(Activity activityScreen) {
        this.activity = activityScreen;
    }
    @Override
    public void unLink() {
        activity = null;
    }
    @Override
    public Object getResult() {
        return Result;
    }
    //endregion
    //region SubMethods
    //Async executer
    @Override
    protected Void doInBackground(JSONObject... params) {
        Log.d(TAG_TEST, "Начинаем запрос.");

        //param - переданный при старте задачи JSONObject
        CommonResult objResult;
        // Copying into a fresh object means the service always receives a non-null argument, even
        // when execute is called with nothing.
        JSONObject jsonObject_Content = new JSONObject();
        if (params != null && params.length > 0 && params[0] != null)
            jsonObject_Content.putAll(params[0]);
        boolean isBugLocate = false;
        Class<?>[] myTypes = { JSONObject.class };
        try {
            // the web service method is static, so it is invoked without an instance
            objResult = (CommonResult) appService.getClass().getMethod(mServiceMethodName, myTypes).invoke(null, jsonObject_Content);
        } catch (NoSuchMethodException e) {
            objResult = null;
            Log.e(TAG_TEST, "NoSuchMethodException:"+ e.getMessage());
            e.printStackTrace();
            isBugLocate = true;
        } catch (InvocationTargetException e) {
            objResult = null;
            Log.d(TAG_TEST, "InvocationTargetException:" + e.getCause().getMessage());
            e.printStackTrace();
            isBugLocate = true;
        } catch (IllegalAccessException e) {
            objResult = null;
            Log.d(TAG_TEST, "IllegalAccessException:" + e.getMessage());
            e.printStackTrace();
            isBugLocate = true;
        }
        // After any of the three reflection failures, callers get an object with Success false
        // rather than null.
        if (isBugLocate) {
            try {
                objResult = (CommonResult) mReceiveClassResult.newInstance();
                objResult.Success = false;
                objResult.Err_description = "Произошла непредвиденная ошибка. Err-20";
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG_TEST, "Запрос завершен по получению " +  mReceiveClassResult.getSimpleName());
        // Written on the background thread; getResult reads it after the completion notice.
        Result = (T) objResult;

        return null;
    }
    //OnPostExecute
    @Override
    protected void onPostExecute(Void result) {
        // With no code, the task still stores Result but notifies no one.
        if (mTaskCodeResultCallback == null)
            return;
            // After unLink the activity is null, so this check fails and the notice is skipped.
            if (activity instanceof ICallbackResult) {
                ((ICallbackResult) activity).ShowResult(mTaskCodeResultCallback);
            }
    }
    //endregion
}
