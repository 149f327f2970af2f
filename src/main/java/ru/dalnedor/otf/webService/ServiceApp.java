/*
 * Sends JSON requests, optionally with JPEG images, to a remote service as multipart POSTs and
 * returns the parsed JSON reply. Network and parse failures are turned into a JSON object with
 * success false and an err_description text instead of being thrown. The service method name is
 * appended to BASE_URL, which setBaseUrl switches between the dev and master addresses. One lazily
 * created CookieManager is shared by every request, so cookies set by one reply go out with later
 * calls. Failed replies are logged in chunks by printLongStringToLog, and isConnectedToServer
 * decides which error text is returned.
 */
package ru.dalnedor.otf.webService;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.MalformedInputException;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import ru.dalnedor.otf.core.MainApp;

public class ServiceApp {
    //region Fields
    private static final String COOKIES_HEADER = "Set-Cookie";
    private static String BASE_URL_DEV = "";
    private static String BASE_URL_MASTER = "";
    /**
     * BASE_URL takes the master value only when the class loads; setBaseUrlDev and
     * setBaseUrlMaster never touch it, so setBaseUrl must be called after them before a new
     * address is used.
     */
    public static String BASE_URL = BASE_URL_MASTER;

    /**
     * Created on the first request and kept for the life of the process; cookies survive across
     * calls because each new OkHttpClient wraps this same instance.
     */
    private static CookieManager msCookieManager;
    public static String TAG_TEST = "ss_Service";

    private static final String errorGetData = "Произошла ошибка получения данных. Попробуйте провести операцию повторно чуть позже.";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType HTML_TEXT = MediaType.parse("html/text; charset=utf-8");
    public static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg; charset=utf-8");
    /**
     * This is the type attached to every image part built in sendRequestInService.
     */
    public static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg; charset=utf-8");

    final static MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    //endregion

    //region Public Methods

    public static void setBaseUrlDev(String baseUrl) {
        BASE_URL_DEV = baseUrl;
    }

    public static void setBaseUrlMaster(String baseUrl) {
        BASE_URL_MASTER = baseUrl;
    }

    public static boolean IsMaster(){
        // Compares string content, so if the dev and master addresses are equal this returns true
        // whichever one was selected.
        return BASE_URL.equals(BASE_URL_MASTER);
    }

    public static void setBaseUrl(boolean isMaster){
        // Reads the dev and master fields at call time, so it picks up whatever the two setters
        // stored earlier.
        BASE_URL = isMaster ? BASE_URL_MASTER : BASE_URL_DEV;
    }

    //endregion

    //region Private Methods

    private static synchronized void InitCookieManager(){
        // The synchronized method and the null check together ensure that concurrent first
        // requests create only one manager; ACCEPT_ALL stores every cookie the server sends.
        if (msCookieManager == null){
            msCookieManager = new CookieManager();
            msCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        }
    }
    //endregion



    //region Send Requests

    public static JSONObject sendRequestInService(String sMethodName, JSONObject data, Bitmap... imagesBitmap) {
        InitCookieManager();
        JSONObject lResult = new JSONObject();
        try {
            URL lUrl = new URL(BASE_URL + sMethodName);
            Log.d(TAG_TEST, "Запрос пойдет по адресу: " + lUrl.toString());
            //region сбор данных в data
            JSONObject mpData = new JSONObject();
            JSONArray lArrayImages = null;
            // Images travel inside data as a JSONArray of Bitmap objects under imagesBitmap; the
            // key is removed so the bitmaps are not serialized into the JSON text, which means the
            // caller's object is changed in place, along with the platform_type and appID added
            // below.
            Object o = data.get("imagesBitmap");
            if(o != null) {
                lArrayImages = (JSONArray) o;
                data.remove("imagesBitmap");
            }

            data.put("platform_type", "android");

            String appID = MainApp.APP_ID;
            // When MainApp.APP_ID is empty, the running app's package name is sent as appID
            // instead.
            if (appID.isEmpty()){
                appID = MainApp.getInstance().getPackageName();
            }
            data.put("appID", appID);

            if(data != null ) mpData.putAll(data);

            String sData = mpData.toString();
            Log.d(TAG_TEST, "Данные, которые будут отправлены в data: " + sData);
            //endregion

            //region  собираем запрос с вайлом
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("secretkey","YOUR_SECRET_KEY")
                    .addFormDataPart("data", sData);
            if(lArrayImages != null){
                String fileName = "project_image.jpg";
                Log.d(TAG_TEST,"В запрос будут добавлены изображения. Их " + lArrayImages.size());
                // Each non-null bitmap becomes its own part named image, compressed as JPEG at
                // quality 100 under the same file name; null entries are skipped, so an array of
                // three with one null yields two parts.
                for (int i = 0; i < lArrayImages.size(); i++) {
                    Bitmap pic = (Bitmap)lArrayImages.get(i);
                    if(pic != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        pic.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        Log.d(TAG_TEST, "Размер в байтах: " + byteArray.length);
                        Log.d(TAG_TEST,"Распарсен тип файла jpg");
                        builder.addFormDataPart("image", fileName, RequestBody.create(MEDIA_TYPE_JPG, byteArray));
                    }
                }
            }
            RequestBody requestBody = builder.build();
            //endregion

            Request request = new Request.Builder()
                    .url(lUrl)
                    .method("POST", requestBody)
                    .post(requestBody)
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build();


            // A new client is built per call, with 33-second limits on connecting and on each
            // read, and the cookie jar links OkHttp to the shared CookieManager.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(33, TimeUnit.SECONDS)
                    .readTimeout(33, TimeUnit.SECONDS)
                    .cookieJar(new JavaNetCookieJar(msCookieManager))
                    .build();
            // execute blocks the calling thread until the reply arrives or a timeout expires.
            Response response = okHttpClient.newCall(request).execute();

            //region Обработка ответа. Перегоняем JSON в объект
            String content = response.body().string();
            // The body is read before the status check so that a failed reply's text can be
            // logged; the IOException thrown here then reaches the same handler as a network
            // failure.
            if (!response.isSuccessful()) {
                printLongStringToLog(content);
                throw new IOException("Запрос завершился некорректно.");
            }else {
                JSONParser parser = new JSONParser();
                // The reply's top-level value is cast to JSONObject, so the server must answer
                // with a JSON object.
                lResult = (JSONObject) parser.parse(content);
            }
            //endregion

        } catch (MalformedInputException e) {
            Log.d(TAG_TEST,"malformed url exception.");
          } catch (IOException e) {
            Log.d(TAG_TEST,"Exception IO HTTP.");
            lResult.put("success",false);
            // After any I/O failure, BASE_URL is probed again with a 5000 ms connect timeout; if
            // it cannot be reached, a sentence saying the service is temporarily unavailable is
            // appended to the message.
            lResult.put("err_description",!isConnectedToServer(BASE_URL, 5000) ? "Потеряно соединение с сервером." + " Сервис временно недоступен." : "Потеряно соединение с сервером.");
            Log.d(TAG_TEST, "Потеряно соединение с сервером. " + e.getMessage() + "; StackTrace: " + e.getStackTrace().toString());
        } catch (ParseException e) {
            Log.d(TAG_TEST,"Exception parse json.");
            lResult.put("success",false);
            // Reached when the reply text is not valid JSON; the caller gets success false and a
            // message about damaged data.
            lResult.put("err_description", "Формат полученных данных поврежден. \nПодождите немного, на сервисе возможно ведутся технические работы.");
        }
        return lResult;
    }
    public static void printLongStringToLog(String content){
        // Splits the text into 1000-character log entries: for a length of 2500 it logs [0,1000)
        // and [1000,2000), then end becomes 3000, which is past the length, so it logs [2000,2500)
        // and stops.
        int maxStep = 1000;
        int max = content.length(), step = maxStep;
        if(max < maxStep){
            Log.d(TAG_TEST, content);
        }else {
            int start = 0, end = maxStep;
            // The loop runs length/1000 + 1 times, enough for the last partial chunk; with exactly
            // 1000 characters the first pass already takes the else branch and logs [0,1000).
            for(int i = 0; i <= content.length()/maxStep; i++){
                if(start < max && end < max ) {
                    Log.d(TAG_TEST, content.substring(start, end));
                    start = end;    end+=step;
                } else if(start < max && end >= max){
                    Log.d(TAG_TEST, content.substring(start, max));
                    break;
                }
            }
        }
    }
    //endregion

    //region Проверка соединения с сервером

    public static boolean isConnectedToServer(String url, int timeout) {
        // Only opens a connection with the given connect timeout and checks no response status, so
        // any reachable host gives true; any exception, including a malformed URL, gives false.
        try{
            URL myUrl = new URL(url);
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String readStream(InputStream is){
        String result = "";
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // Reads one byte at a time until the end marker -1, then decodes the collected bytes
            // with the platform default charset; an IOException yields an empty string.
            int i = is.read();
            while(i != -1) {
                bo.write(i);
                i = is.read();
            }
            result = bo.toString();
        } catch (IOException e) {
            return "";
        }
        return result;
    }
    //endregion
}
