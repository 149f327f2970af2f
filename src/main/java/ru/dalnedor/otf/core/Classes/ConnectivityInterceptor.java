package ru.dalnedor.otf.core.Classes;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import ru.dalnedor.otf.core.MainApp;

/**
 * Перехватчик запросов OkHttp: без подключения к сети запрос не отправляется,
 * вместо этого выбрасывается NoConnectivityException.
 */
public class ConnectivityInterceptor implements Interceptor {

    private Context mContext;

    public ConnectivityInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!MainApp.hasConnection(mContext)) {
            throw new NoConnectivityException();
        }
        return chain.proceed(chain.request());
    }
}
