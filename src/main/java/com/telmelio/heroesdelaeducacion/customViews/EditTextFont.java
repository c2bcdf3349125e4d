/*
 * An EditText that can load a font from assets and format input against a mask in which '#' marks
 * a user character and every other character is a literal. A mask set from the "mascara" attribute
 * or setMask caps the length and adds a MaskFormatter watcher. After each change, that watcher
 * rebuilds the text through applyMask with its updating guard. getRawText and getUnmaskedText
 * strip the literals back out.
 */
package com.telmelio.heroesdelaeducacion.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.telmelio.heroesdelaeducacion.R;

public class EditTextFont extends EditText{

    private static final char REPLACE_CHAR = '#';
    private CharSequence mask;
    private boolean updating;

    public EditTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * With no attributes init sets nothing, so mask is still null here and setMask leaves the
     * field unmasked.
     */
    public EditTextFont(Context context) {
        super(context);
        init(context, null);
        setMask(mask);
    }

    public EditTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewFont);
            String fontName = typedArray.getString(R.styleable.TextViewFont_fuente);

            if (fontName != null) {
                // The "fuente" attribute is an asset path for Typeface.createFromAsset.
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
                setTypeface(myTypeface);
            }

            typedArray.recycle();

            typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);

            try {
                setMask(typedArray.getString(R.styleable.TextViewCustom_mascara));
            }
            finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * Walks mask and text together, keeping typed characters in '#' slots and inserting literals
     * where they belong. With mask "##/##", "1234" becomes "12/34". With "1/23", the '/' in the
     * second slot is dropped and '2' takes it, giving "12/3".
     */
    private void applyMask(Editable editableText) {
        if(TextUtils.isEmpty(editableText) || !hasMask())
            return;

        InputFilter[] originalFilters = editableText.getFilters();
        // Filters are cleared while the text is rewritten so that the rewrite is not filtered,
        // then put back.
        editableText.setFilters(new InputFilter[] {});

        int maskLength = mask.length();

        int textLength = editableText.length();

        StringBuilder enteredTextOnly = new StringBuilder();

        for(int i = 0, j = 0; i < maskLength && j < textLength; i++) {
            if(mask.charAt(i) == REPLACE_CHAR && editableText.charAt(j) != REPLACE_CHAR &&
                    TextUtils.indexOf(mask, editableText.charAt(j)) >= 0) {
                // A literal moved out of its place by an edit in the middle is dropped, and the
                // slot takes the next character
                j++;
                // Stepping i back makes the same mask slot be tried again with the next text
                // character.
                i--;
            }
            else if(mask.charAt(i) == editableText.charAt(j) ||
                    mask.charAt(i) == REPLACE_CHAR) {
                enteredTextOnly.append(editableText.charAt(j++));
            }
            else {
                // The text character is not consumed here, so it is compared again against the
                // next mask position.
                enteredTextOnly.append(mask.charAt(i));
            }
        }

        // Clearing and appending fire the watcher again; the updating flag stops that from
        // reapplying the mask recursively.
        editableText.clear();
        editableText.append(enteredTextOnly.toString());
        editableText.setFilters(originalFilters);
    }

    public boolean hasMask() {
        return !TextUtils.isEmpty(mask);
    }

    public boolean isUpdating() {
        return updating;
    }

    public String getRawText() {
        String maskedText = String.valueOf(super.getText());

        return getUnmaskedText(maskedText);
    }

    /**
     * Each call with a non-empty mask adds another watcher and replaces all input filters with one
     * length limit.
     */
    public void setMask(CharSequence mask) {
        this.mask = mask;

        if(hasMask()) {
            setMaxLength(mask.length());

            addTextChangedListener(new MaskFormatter());
        }
    }

    public void setMaxLength(int length) {
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
    }

    /**
     * Keeps only the characters at '#' positions, so "12/34" with mask "##/##" gives "1234".
     * Without a mask or with empty text the input comes back unchanged.
     */
    public String getUnmaskedText(String maskedText) {
        String resultText = maskedText;

        if(!TextUtils.isEmpty(maskedText) && hasMask()) {
            int maskLength = mask.length();
            int maskedTextLength = maskedText.length();

            StringBuilder enteredTextOnly = new StringBuilder();

            for(int i = 0; i < maskLength && i < maskedTextLength; i++) {
                if(mask.charAt(i) == REPLACE_CHAR) {
                    enteredTextOnly.append(maskedText.charAt(i));
                }
            }

            resultText = enteredTextOnly.toString();
        }

        return resultText;
    }

    private class MaskFormatter implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            if(!updating && hasMask()) {
                updating = true;
                applyMask(editable);
                updating = false;
            }
        }
    }
}
