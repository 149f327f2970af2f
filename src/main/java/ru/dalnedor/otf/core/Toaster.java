/*
 * Shows toast messages in two kinds. The plain kind uses centred or default placement. The other
 * kind is a coloured banner, green-backed for success and red-backed for error, stretched across
 * the top and pushed down by the action bar height. The banner methods share one static tempToast
 * and cancel the previous banner before showing a new one, so banners replace each other instead
 * of queueing. The plain methods never touch tempToast.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.dalnedor.otf.R;

public class Toaster {

    /**
     * Holds only the most recent banner so the next banner call can cancel it.
     */
    private static Toast tempToast;
    private static boolean Error;

    public static void ShowShortCenter(   Context context, String msg ) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void ShowLongCenter(   Context context, String msg ) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void ShowShortBottom(   Context context, String msg ) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void ShowLongBottom(   Context context, String msg ) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Builds the banner content: a container whose background colour resource depends on success
     * and a single white TextView with the message. One params object with an m_1 margin on every
     * side is shared by both views.
     */
    private static ViewGroup getRootLayout( boolean success, Context context, String msg){
        LinearLayout linearLayout = new LinearLayout( context );
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        linearLayout.setLayoutParams(linearLayoutParams);

        linearLayoutParams.setMargins(
                context.getResources().getDimensionPixelSize(R.dimen.m_1),
                context.getResources().getDimensionPixelSize(R.dimen.m_1),
                context.getResources().getDimensionPixelSize(R.dimen.m_1),
                context.getResources().getDimensionPixelSize(R.dimen.m_1));

        // True selects app_success_toast, false app_error_toast, as colour resources.
        if (success)
            linearLayout.setBackgroundResource( R.color.app_success_toast );
        else
            linearLayout.setBackgroundResource( R.color.app_error_toast );

        TextView textView =  new TextView( context );
        textView.setLayoutParams( linearLayoutParams );
        textView.setText( msg );
        linearLayout.addView( textView );
        textView.setTextColor( Color.WHITE );

        return linearLayout;
    }

    public static void ShowShortSuccess(   Context context, String msg){
        if (tempToast != null) tempToast.cancel();

        ViewGroup rootLayout = getRootLayout( true,  context,  msg );

        tempToast = new Toast( context );
        // Fills the width and sits at the top, offset downwards by height_action_bar so the banner
        // appears just below the action bar.
        tempToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, context.getResources().getDimensionPixelSize(R.dimen.height_action_bar));
        tempToast.setDuration(Toast.LENGTH_SHORT);
        tempToast.setView( rootLayout );
        tempToast.show();

        Error = true;
    }

    public static void ShowLongSuccess(   Context context, String msg){
        if (tempToast != null) tempToast.cancel();

        ViewGroup rootLayout = getRootLayout( true,  context,  msg );

        tempToast = new Toast( context );
        tempToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, context.getResources().getDimensionPixelSize(R.dimen.height_action_bar));
        tempToast.setDuration(Toast.LENGTH_LONG);
        tempToast.setView( rootLayout );
        tempToast.show();

        Error = true;
    }

    /**
     * Builds the error layout before cancelling the previous banner; otherwise it matches
     * ShowShortSuccess with the error colour.
     */
    public static void ShowShortError(   Context context, String msg){
        ViewGroup rootLayout = getRootLayout( false, context, msg );

        if (tempToast != null) tempToast.cancel();

        tempToast = new Toast( context );
        tempToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, context.getResources().getDimensionPixelSize(R.dimen.height_action_bar));
        tempToast.setDuration(Toast.LENGTH_SHORT);
        tempToast.setView( rootLayout );
        tempToast.show();
    }


}
