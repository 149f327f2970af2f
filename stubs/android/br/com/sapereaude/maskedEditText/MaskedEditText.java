// A small replacement of br.com.sapereaude MaskedEditText, which no registry here serves.
// Own code, written from what this app calls: the layout attribute app:mask and getRawText().
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.dalnedor.otf.R;

/**
 * EditText that formats its text with a mask while the user types. In the mask (app:mask) each
 * '#' is a place for one typed character; every other character is a literal that the view
 * writes itself. With the mask +7(###)###-##-## typing 9123456789 shows +7(912)345-67-89 and
 * getRawText() gives 9123456789.
 *
 * The shown text is always the mask with its first places filled, cut after the last typed
 * character, so a position in the text is the same position in the mask.
 */
public class MaskedEditText extends EditText {
    private static final char PLACE = '#';

    private final String mask;
    /** The characters typed into the places; the shown text is format(raw). */
    private String raw = "";
    /** Where the cursor goes after the current edit, as a count of raw characters before it. */
    private int rawCursor;
    /** True while the view rewrites its own text, so the watcher ignores that change. */
    private boolean selfChange;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        String m = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();
        mask = m == null ? "" : m;
        if (mask.isEmpty())
            return;

        // Text given in the layout was set before the watcher exists: read it against the mask.
        raw = parse(getText(), 0);
        rawCursor = raw.length();
        addTextChangedListener(new MaskWatcher());
        selfChange = true;
        setText(format(raw));
        selfChange = false;
    }

    /** The characters typed into the mask's places, without the literals. */
    public String getRawText() {
        return mask.isEmpty() ? getText().toString() : raw;
    }

    private int placeCount() {
        return countPlaces(mask.length());
    }

    /** Number of places in mask[0, end). */
    private int countPlaces(int end) {
        int n = 0;
        for (int i = 0; i < end && i < mask.length(); i++)
            if (mask.charAt(i) == PLACE) n++;
        return n;
    }

    /** The mask filled with raw; a literal is written only when a typed character follows it. */
    private String format(String r) {
        StringBuilder out = new StringBuilder();
        int k = 0;
        for (int i = 0; i < mask.length() && k < r.length(); i++) {
            char c = mask.charAt(i);
            out.append(c == PLACE ? r.charAt(k++) : c);
        }
        return out.toString();
    }

    /** Position in format(raw) just after the k-th typed character. */
    private int textPosition(int k) {
        if (k <= 0) return 0;
        int n = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == PLACE && ++n == k) return i + 1;
        }
        return mask.length();
    }

    private boolean isLiteral(char c) {
        return c != PLACE && mask.indexOf(c) >= 0;
    }

    /**
     * Reads text that was put at mask position from (a paste or setText, possibly already
     * formatted): characters equal to the mask's literal at their spot are literals, the rest
     * fill the places.
     */
    private String parse(CharSequence text, int from) {
        StringBuilder out = new StringBuilder();
        int m = from;
        for (int i = 0; i < text.length() && m < mask.length(); ) {
            char c = text.charAt(i);
            if (mask.charAt(m) == PLACE) {
                out.append(c);
                i++;
                m++;
            } else if (c == mask.charAt(m)) {
                i++;
                m++;
            } else if (isLiteral(c) && !Character.isLetterOrDigit(c)) {
                i++; // a literal typed out of its spot
            } else {
                m++; // the literal is missing from the text
            }
        }
        return out.toString();
    }

    private class MaskWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (selfChange) return;
            int rawStart = Math.min(countPlaces(start), raw.length());
            int rawEnd = Math.min(countPlaces(start + before), raw.length());

            String inserted;
            if (count == 1) {
                // one typed character: it goes into a place unless it is a punctuation literal
                char c = s.charAt(start);
                inserted = isLiteral(c) && !Character.isLetterOrDigit(c) ? "" : String.valueOf(c);
            } else {
                inserted = parse(s.subSequence(start, start + count), start);
            }

            // Deleting only literals deletes the typed character before them.
            if (count == 0 && before > 0 && rawStart == rawEnd && rawStart > 0)
                rawStart--;

            String r = raw.substring(0, rawStart) + inserted + raw.substring(rawEnd);
            int max = placeCount();
            if (r.length() > max) r = r.substring(0, max);
            raw = r;
            rawCursor = Math.min(rawStart + inserted.length(), raw.length());
        }

        @Override
        public void afterTextChanged(Editable e) {
            if (selfChange) return;
            String formatted = format(raw);
            if (!formatted.contentEquals(e)) {
                selfChange = true;
                e.replace(0, e.length(), formatted);
                selfChange = false;
            }
            Selection.setSelection(e, Math.min(textPosition(rawCursor), e.length()));
        }
    }
}
