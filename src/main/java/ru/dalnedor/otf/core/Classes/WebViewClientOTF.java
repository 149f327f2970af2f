/*
 * Drives a WebView on behalf of a parent activity. While a page loads, it switches the parent's
 * preloader on at the start and off at the finish, but only if the parent implements IPreloader.
 * Every navigation request is handled here and never left to the WebView: phone links open the
 * dialer, mail links open a view intent, links to certain social sites go to an external app, and
 * anything else is loaded back into the same view.
 */
package ru.dalnedor.otf.core.Classes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.dalnedor.otf.LogActivity;
import ru.dalnedor.otf.core.Inteface.IPreloader;

public class WebViewClientOTF<T extends LogActivity> extends WebViewClient {

    private T parent;

    public void setParent(T parent) {
        this.parent = parent;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);
        // The instanceof check makes the preloader optional, and a parent that is not set skips it
        // as well, because instanceof on null is false.
        if (parent instanceof IPreloader){
            ((IPreloader)parent).setVisiblePreload(true);
        }
        Log.d(parent.TAG_TEST, "Событие начала загрузки страницы " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        if (parent instanceof IPreloader){
            ((IPreloader) parent).setVisiblePreload(false);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true in every branch means this method alone decides what happens to each URL.
        // A missing dialer is ignored, but the link is still reported as handled.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e){}
            return true;
        }

        // Matches "mailto:" anywhere in the URL, not only as its scheme, and, as with the dialer,
        // a missing mail app is ignored.
        if (url.contains("mailto:")) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e){}

            return true;
        }

        // Social network links open outside the WebView
        if (url.contains("vk.com") || url.contains("instagram.com") || url.contains("facebook.com")){
            // The checks are substring matches, so any URL that contains one of these host names
            // anywhere, even in a query, also goes outside the WebView.
            openLinkInExternalBrowser(view.getContext(), url);
            return true;
        }
        else {
            // Loading the URL here and then returning true keeps ordinary navigation inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }
    }


    private void openLinkInExternalBrowser(Context context, String url){

        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

    }


}
