/*
 * Runs a bonus-check screen in three steps: phone entry, code entry, then a balance caption.
 * onCreateView inflates the layout and calls initObjects, which binds every view, throws if any is
 * missing, wires the button and starts step 1; updateUIScheme then tints the views. The click
 * handler and setStepCheckBonus share currentStepCheckBonus: the handler reads it to pick which
 * input to validate, and setStepCheckBonus writes it and switches which views are visible.
 * initObjects must run before updateUIScheme, because updateUIScheme uses the bound fields without
 * null checks.
 */
package ru.dalnedor.otf.core.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Inteface.IToLog;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Toaster;

public class BonusProgramFragment extends Fragment implements IToLog {
    /**
     * Built per instance from the runtime class name, so this class logs under
     * "otf_BonusProgramFragment".
     */
    String TAG_TEST = "otf_" + getClass().getSimpleName();
    public boolean isTest = true;
    private Activity currentActivity = null;
    private ListView lv_stocks;

    LinearLayout bottom_footer;
    TextView btn_1, caption1, caption2, caption3, caption4, caption5, caption6;
    EditText et_code;
    MaskedEditText et_phone;
    TextView tv_am;

    /**
     * 1 means phone entry and 2 means code entry; 0 hides the inputs. Values outside 0..3 are
     * ignored by setStepCheckBonus.
     */
    int currentStepCheckBonus = 0; // текущий шаг проверки бонусов

    //region Head
    public BonusProgramFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToLog("onCreate " + this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToLog("onCreateView " + this.getClass().getSimpleName());
        // Activity
        currentActivity = getActivity();

        // Passing false keeps the view detached; the fragment system attaches the returned view to
        // the container.
        View view = inflater.inflate(R.layout.fragment_bonus_program, container, false);

        initObjects(view);

        // Must follow initObjects, which fills the fields this method uses.
        updateUIScheme();
        return view;
    }

    @Override
    public void ToLog(String string) {
        // Only logs while isTest is true, and it starts as true.
        if (isTest) Log.d(TAG_TEST, string);
    }

    private void initObjects(View view) {
        bottom_footer = (LinearLayout) view.findViewById(R.id.bottom_footer);
        btn_1 = (TextView) view.findViewById(R.id.btn_1);

        caption1 = (TextView) view.findViewById(R.id.caption1);
        caption2 = (TextView) view.findViewById(R.id.caption2);
        caption3 = (TextView) view.findViewById(R.id.caption3);
        caption4 = (TextView) view.findViewById(R.id.caption4);
        caption5 = (TextView) view.findViewById(R.id.caption5);
        caption6 = (TextView) view.findViewById(R.id.caption6);

        et_phone = (MaskedEditText) view.findViewById(R.id.et_phone);
        et_code = (EditText) view.findViewById(R.id.et_code);

        tv_am = (TextView) view.findViewById(R.id.tv_am);

        // checked
        if (bottom_footer == null) throw new NullPointerException("bottom_footer is null");
        // Each check throws with the name of the missing view, so a layout mismatch fails here
        // instead of as a bare NPE later.
        if (btn_1 == null) throw new NullPointerException("btn_1 is null");
        if (caption1 == null) throw new NullPointerException("caption1 is null");
        if (caption2 == null) throw new NullPointerException("caption2 is null");
        if (caption3 == null) throw new NullPointerException("caption3 is null");
        if (caption4 == null) throw new NullPointerException("caption4 is null");
        if (caption5 == null) throw new NullPointerException("caption5 is null");
        if (caption6 == null) throw new NullPointerException("caption6 is null");

        if (et_phone == null) throw new NullPointerException("et_phone is null");
        if (et_code == null) throw new NullPointerException("et_code is null");

        if (tv_am == null) throw new NullPointerException("tv_am is null");

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentStepCheckBonus == 1) {
                    // The mask is dropped first, and then all non-digits are stripped. For
                    // example, "(914) 123-45-67" becomes "9141234567", which has 10 digits and
                    // passes.
                    String ph = et_phone.getRawText().toString();
                    String phRaw = ph.replaceAll("\\D+","");
                    ToLog("et_phone: "+phRaw);
                    if (phRaw.length()==10){
                        setStepCheckBonus(2);
                        // Both branches return, so the in-development toast below never shows
                        // during the phone step.
                        return;
                    } else{
                        MessageManager.ShowErrorDialog(v.getContext(), "Телефон указан неверно.");
                        return;
                    }
                } else if (currentStepCheckBonus == 2) {
                    String code = et_code.getText().toString();
                    String codeDigits = code.replaceAll("\\D+","");
                    // Exactly 5 digits are needed after stripping, so "12 345" passes as "12345".
                    // This branch does not return, so the toast below follows step 3.
                    if (codeDigits.length()==5){
                        setStepCheckBonus(3);
                    }
                    else{
                        MessageManager.ShowErrorDialog(v.getContext(), "Код имеет неверный формат.");
                        return;
                    }
                }

                // Reached after a valid code, or for any step other than 1 or 2.
                Toaster.ShowLongBottom(v.getContext(), getResources().getString(R.string.app_function_in_developing));
            }
        });

        setStepCheckBonus(1);

    }

    /**
     * Applies the single primary color from ColorManager to backgrounds and text. It is called
     * once per created view.
     */
    private void updateUIScheme() {
        int colorPrimary = ColorManager.getColorPrimary();

        bottom_footer.setBackgroundColor(colorPrimary);
        btn_1.setBackgroundColor(colorPrimary);

        caption1.setTextColor(colorPrimary);
        caption2.setTextColor(colorPrimary);
        caption3.setTextColor(colorPrimary);
        caption4.setTextColor(colorPrimary);
        caption5.setTextColor(colorPrimary);
        caption6.setTextColor(colorPrimary);

        et_phone.setTextColor(colorPrimary);

        tv_am.setBackgroundColor(colorPrimary);
    }

    public void setStepCheckBonus(int step) {
        // An out-of-range step leaves the current step unchanged, and no branch below matches, so
        // the views stay as they are.
        if (step >= 0 && step <= 3) {
            currentStepCheckBonus = step;
        }

        // Hides every input control. Step 3 reuses this branch.
        if (step == 0) {
            caption2.setVisibility(View.GONE);
            et_phone.setVisibility(View.GONE);
            et_code.setVisibility(View.GONE);
            btn_1.setVisibility(View.GONE);
        } else if (step == 1) {
            caption2.setVisibility(View.VISIBLE);
            et_phone.setVisibility(View.VISIBLE);
            btn_1.setVisibility(View.VISIBLE);

            et_code.setVisibility(View.GONE);

            // The phone prompt text. et_code is hidden so that only the phone field is usable.
            caption2.setText(getResources().getString(R.string.bonus_caption_2));
        } else if (step == 2) {
            caption2.setVisibility(View.VISIBLE);
            et_phone.setVisibility(View.GONE);
            btn_1.setVisibility(View.VISIBLE);
            et_code.setVisibility(View.VISIBLE);

            // Swaps caption2 to the code prompt, and the phone field gives way to the code field.
            caption2.setText(getResources().getString(R.string.bonus_caption_2_2));
        } else if (step == 3) {
            // The nested call resets currentStepCheckBonus to 0. A call with 3 therefore ends in
            // step 0, with only caption2 shown again as the balance line.
            setStepCheckBonus(0);
            caption2.setVisibility(View.VISIBLE);
            caption2.setText("На вашем счету [неизвестно АМ].");
        }

    }

    //endregion


}
