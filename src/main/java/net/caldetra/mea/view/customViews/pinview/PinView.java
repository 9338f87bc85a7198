/*
 * Builds a row of single-character EditText fields that together take a pin, configured either
 * from XML attributes or from a PinViewBuilder. Both paths fill the same fields, set validCreation
 * and call init. init turns the input mode into InputType bits, then calls setView, which creates
 * the optional leading image and the pin fields. Only one field is focusable at a time: typing
 * hands focus to the next field, delete clears and steps back, and focus() picks the first empty
 * field and shows the keyboard. When the last field gets a character, the listener receives the
 * joined input from getPinInput.
 */
package net.caldetra.mea.view.customViews.pinview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Utils;

/**
 * Custom View for Pin Inputs
 *
 * Can be used in XML and also Programmatically. Allows
 * Adding a Drawable in front of the pin input fields.
 * If onPinComplete is set, this listener fires every time,
 * when every pin field has an input entered.
 */

public class PinView extends LinearLayout {

    private final String TAG = PinView.class.getSimpleName();
    private Context context;
    /**
     * Outer padding of the row, converted once at class load from 5 dp vertically and 4 dp
     * horizontally.
     */
    private static final int pinViewVerticalMargin = (int) Utils.convertDpToPixel(5);
    private static final int pinViewHorizontalMargin = (int) Utils.convertDpToPixel(4);

    private boolean focusOnAttached;
    private PinViewInputType pinViewInputType;
    private boolean allCaps;
    private boolean visiblePins;
    private int backgroundColor;
    private int pinCount;
    private int pinColor;
    /**
     * One EditText per pin in left-to-right order; the field at index i carries the tag "Pin#i".
     */
    private EditText[] pinInputs;
    private PinViewListeners pinCompleteListener;
    /**
     * Bitwise OR of the InputType flags built by init, applied to every pin field.
     */
    private int inputTypes;
    /**
     * Margin in dp placed on both sides of each pin.
     */
    private int pinSpacing;
    /**
     * Gap in dp to the right of the leading drawable.
     */
    private int drawablePadding;
    private Drawable leftDrawable;
    /**
     * Stored only by the three- and four-argument constructors and passed to
     * obtainStyledAttributes as the default style attribute; otherwise 0.
     */
    private int defStyleAttr;

    /**
     * Set only by setXmlAttrs and initBuilder; onAttachedToWindow throws while it is false, so the
     * one-argument constructor must be followed by initBuilder before attaching.
     */
    private boolean validCreation;

    /**
     * Creates no pin fields; PinViewBuilder.build uses this constructor and then calls
     * initBuilder.
     */
    public PinView(Context context) {
        super(context);
        this.context = context;
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setXmlAttrs(attrs, 0);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.defStyleAttr = defStyleAttr;
        setXmlAttrs(attrs, 0);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.defStyleAttr = defStyleAttr;
        setXmlAttrs(attrs, defStyleRes);
    }

    /**
     * Public entry to focus(), which focuses the first empty field, or the last field if all are
     * filled.
     */
    public void requestPinFocus() {
        focus();
    }

    /**
     * Receives the concatenated pin string when the last field gets a character.
     */
    public interface PinViewListeners {
        void onPinComplete(String input);
    }

    /**
     * set pinCompleteListener;
     *
     * @param pinCompleteListener executed when every pin is filled
     */
    public void setPinCompleteListener(PinViewListeners pinCompleteListener) {
        this.pinCompleteListener = pinCompleteListener;
    }

    /**
     * set and remember the background color of the pin view
     *
     * @param backgroundColor int of used color
     */
    public void setBackgroundColor(int backgroundColor) {
        // The colour is kept so setView can paint each pin and the leading image to match; setView
        // itself calls this override.
        this.backgroundColor = backgroundColor;
        super.setBackgroundColor(backgroundColor);
    }

    /**
     * returns the current state of the pin view
     *
     * @return String, representing the current input
     */
    public String getPinInput() {
        // Joins the fields in order, and empty fields add nothing: pins "4", "" and "7" give "47".
        StringBuilder inputBuilder = new StringBuilder();
        for (EditText current : pinInputs) {
            inputBuilder.append(current.getText().toString());
        }
        return inputBuilder.toString();
    }

    /**
     * returns whether the PinView is completed
     *
     * @return true if PinView is completely filled
     */
    public boolean isPinComplete() {
        // Each field holds at most one character through its LengthFilter, so the length reaches
        // pinCount only when every field is filled; with pinCount 0 the empty view counts as
        // complete.
        return getPinInput().length() == pinCount;
    }

    /**
     * get and set the XML defined custom attributes
     *
     * @param attrs         available attributes
     * @param defStylesRes  styles.xml defined pin attributes
     */
    private void setXmlAttrs(AttributeSet attrs, int defStylesRes) {
        TypedArray pinAttrs = context.obtainStyledAttributes(attrs, R.styleable.PinView , defStyleAttr, defStylesRes);

        // Defaults to textAndNumbers; the stored int is mapped back to the enum by ordinal.
        int inputType = pinAttrs.getInt(R.styleable.PinView_inputType, PinViewInputType.textAndNumbers.ordinal());
        pinViewInputType = PinViewInputType.getInputTypeByOrdinal(inputType);
        allCaps = pinAttrs.getBoolean(R.styleable.PinView_allCaps, false);
        visiblePins = pinAttrs.getBoolean(R.styleable.PinView_visiblePins, false);
        // Without a pinCount attribute the count is 0 and no pin fields are created.
        pinCount = pinAttrs.getInteger(R.styleable.PinView_pinCount, 0);
        pinColor = pinAttrs.getInteger(R.styleable.PinView_pinColor, Color.BLACK);
        pinSpacing = pinAttrs.getInteger(R.styleable.PinView_pinSpacing, 0);
        // Unlike the builder, the XML path focuses on attach by default.
        focusOnAttached = pinAttrs.getBoolean(R.styleable.PinView_focusOnAttached, true);

        leftDrawable = pinAttrs.getDrawable(R.styleable.PinView_pinDrawable);
        // The padding after the drawable defaults to 5 dp here.
        drawablePadding = pinAttrs.getInteger(R.styleable.PinView_pinDrawablePadding, 5);

        // Reads android:background on its own so a colour can be told apart from a drawable
        // reference.
        int[] linearLayoutAttrsSet = new int[] {
                android.R.attr.background
        };
        TypedArray linearLayoutAttrs = context.obtainStyledAttributes(attrs, linearLayoutAttrsSet, 0, 0);
        TypedValue backgroundValue = linearLayoutAttrs.peekValue(0);
        // The colour is taken only when the attribute is absent or a colour literal, with white as
        // the default when absent; any other value leaves backgroundColor unchanged.
        if (backgroundValue == null || (backgroundValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && backgroundValue.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
            setBackgroundColor(linearLayoutAttrs.getColor(0, Color.WHITE));
        }
        // Both TypedArrays are recycled once their values have been read.
        linearLayoutAttrs.recycle();

        pinAttrs.recycle();
        // Marks this path as valid before init builds the fields.
        validCreation = true;
        init();
    }

    /**
     * init layout based on builder
     *
     * @param builder Passed builder with custom attributes
     * @return this PinView
     */
    public PinView initBuilder(PinViewBuilder builder) {
        // A null builder fails here at once instead of later inside init.
        if (builder == null) {
            throw new NullPointerException("no builder provided");
        }
        allCaps = builder.isAllCaps();
        pinCount = builder.getPinCount();
        pinColor = builder.getPinColor();
        backgroundColor = builder.getBackgroundColor();
        visiblePins = builder.isVisiblePins();
        pinViewInputType = builder.getInputType();
        pinSpacing = builder.getPinSpacing();
        focusOnAttached = builder.isFocusOnAttached();
        // A completion listener can be set at construction time only on the builder path; the XML
        // path needs setPinCompleteListener.
        pinCompleteListener = builder.getPinCompleteListener();
        leftDrawable = builder.getLeftDrawable();
        drawablePadding = builder.getDrawablePadding();
        validCreation = true;

        init();
        return this;
    }

    /**
     * Setup input type and set view
     */
    private void init() {
        // Slot 0 holds the variation and slot 1 the class; outside numberOnly, slot 2 holds the
        // caps flag. When allCaps is false, slot 2 stays 0 and adds nothing to the OR.
        int[] inputTypes = new int[pinViewInputType == PinViewInputType.numberOnly ? 2 : 3];
        // A null pinViewInputType, as from an unmapped XML ordinal or a builder without
        // setInputType, throws NullPointerException at this switch.
        switch (pinViewInputType) {
            case textOnly:
                if (visiblePins) {
                    inputTypes[0] = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                } else {
                    inputTypes[0] = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
                inputTypes[1] = InputType.TYPE_CLASS_TEXT;
                if (allCaps) inputTypes[2] = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            case numberOnly:
                // Visible numeric pins use the visible-password text variation together with the
                // number class.
                if (!visiblePins) {
                    inputTypes[0] = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                } else {
                    inputTypes[0] = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
                inputTypes[1] = InputType.TYPE_CLASS_NUMBER;
                break;
            case textAndNumbers:
                if (visiblePins) {
                    inputTypes[0] = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                } else {
                    inputTypes[0] = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
                inputTypes[1] = InputType.TYPE_CLASS_TEXT;
                if (allCaps) inputTypes[2] = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            default:
                throw new IllegalArgumentException("no input type provided");
        }
        // ORs into the field: numberOnly with hidden pins gives TYPE_NUMBER_VARIATION_PASSWORD |
        // TYPE_CLASS_NUMBER.
        for(int curr : inputTypes) {
            this.inputTypes |= curr;
        }
        setView();
    }

    /**
     * Programmatically create the Layout
     *
     */
    private void setView() {
        // Sized by pinCount and filled at index i as each field is built below; the listeners read
        // neighbours from it.
        pinInputs = new EditText[pinCount];
        this.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);
        this.setBackgroundColor(backgroundColor);
        this.setPadding(
                pinViewHorizontalMargin,
                pinViewVerticalMargin,
                pinViewHorizontalMargin,
                pinViewVerticalMargin);

        // The image is added before the pins, so it sits at the left of the row.
        if (leftDrawable != null) {
            ImageView leftImageView = new ImageView(context);
            LayoutParams drawableLp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Width and height both come from the eventCodeKeySize dimension.
            drawableLp.width = (int)getResources().getDimension(R.dimen.eventCodeKeySize);
            drawableLp.height = (int)getResources().getDimension(R.dimen.eventCodeKeySize);
            drawableLp.gravity = Gravity.CENTER;
            // 3 dp on the left and drawablePadding dp on the right; the XML default of 5 puts 5 dp
            // before the first pin's own margin.
            drawableLp.setMargins((int)Utils.convertDpToPixel(3), 0, (int)Utils.convertDpToPixel(drawablePadding), 0);
            leftImageView.setLayoutParams(drawableLp);
            leftImageView.setAdjustViewBounds(true);
            leftImageView.setBackgroundColor(backgroundColor);
            leftImageView.setImageDrawable(leftDrawable);
            this.addView(leftImageView);
        }

        for (int i = 0; i < pinCount; i++) {
            // Final copy of the index, captured by the listeners below to address this field and
            // its neighbours.
            final int currPos = i;
            EditText editText = new EditText(context);

            editText.setTag("Pin#" + currPos);
            LayoutParams editLp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            editLp.gravity = Gravity.CENTER;
            //if last view
            if (currPos == pinCount-1) {
                // pinSpacing dp on both sides, so with pinSpacing 4 two adjacent pins are 8 dp
                // apart.
                editLp.setMargins((int)Utils.convertDpToPixel(pinSpacing), 0, (int)Utils.convertDpToPixel(pinSpacing), 0);
            } else {
                editLp.setMargins((int)Utils.convertDpToPixel(pinSpacing), 0, (int)Utils.convertDpToPixel(pinSpacing), 0);
            }
            editText.setMinHeight(0);
            editText.setMinWidth(0);
            editText.setLayoutParams(editLp);
            editText.setIncludeFontPadding(false);
            editText.setMaxLines(1);
            // One em wide with a monospace face, so each field is sized for a single character.
            editText.setMinEms(1);
            editText.setMaxEms(1);
            editText.setTypeface(Typeface.MONOSPACE);
            editText.setGravity(Gravity.CENTER);
            editText.setTextIsSelectable(false);
            editText.setAllCaps(allCaps);
            // Fields start unfocusable; focus() and the listeners enable one field at a time.
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setCursorVisible(false);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP ,14);
            // An underscore hint in the pin colour marks each empty slot.
            editText.setHint("_");
            editText.setHintTextColor(pinColor);
            editText.setTextColor(pinColor);
            editText.setBackgroundColor(backgroundColor);
            editText.setInputType(inputTypes);
            int negPaddingVer = -1, negPaddingHor = -3;
            editText.setPadding((int)Utils.convertDpToPixel(negPaddingHor), (int)Utils.convertDpToPixel(negPaddingVer), (int)Utils.convertDpToPixel(negPaddingHor), (int)Utils.convertDpToPixel(negPaddingVer));

            // Rejects the whole insertion by returning "" if any character is not a letter, digit,
            // underscore or hyphen; returning null keeps the text as typed.
            InputFilter filter = new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-")) {
                            return "";
                        }
                    }
                    return null;
                }
            };

            // LengthFilter(1) caps each field at one character; InputFilter.AllCaps is appended
            // only when allCaps is set, giving two or three filters.
            InputFilter[] inputFilters = new InputFilter[allCaps ? 3 : 2];
            inputFilters[0] = new InputFilter.LengthFilter(1);
            inputFilters[1] = filter;
            if (allCaps) inputFilters[2] = new InputFilter.AllCaps();

            editText.setFilters(inputFilters);

            // Tapping any field sends focus to the first empty field, not to the tapped one.
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    focus();
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // One character in a field before the last moves focus forward; the current
                    // field is made unfocusable first so only the next one can hold focus.
                    if (s.length() == 1 && (currPos + 1) < pinInputs.length) {
                        pinInputs[currPos].setFocusable(false);
                        pinInputs[currPos].setFocusableInTouchMode(false);
                        pinInputs[currPos+1].setFocusableInTouchMode(true);
                        pinInputs[currPos+1].setFocusable(true);
                        pinInputs[currPos+1].requestFocus();
                    } else if (s.length() == 1 && currPos == pinInputs.length-1 && pinCompleteListener != null) {
                        pinCompleteListener.onPinComplete(getPinInput());
                    }


                }
            });

            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Acts only on delete key-down. A filled field is cleared in place; an empty
                    // field clears the previous field and moves focus back to it. With "1", "2"
                    // and an empty focused third field, delete clears "2" and focuses the second
                    // field.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                        if (!pinInputs[currPos].getText().toString().isEmpty()) {
                            pinInputs[currPos].setText("");
                        } else if (((currPos - 1) >= 0) && !pinInputs[currPos-1].getText().toString().isEmpty()) {
                            pinInputs[currPos].setFocusable(false);
                            pinInputs[currPos].setFocusableInTouchMode(false);
                            pinInputs[currPos-1].setText("");
                            pinInputs[currPos-1].setFocusableInTouchMode(true);
                            pinInputs[currPos-1].setFocusable(true);
                            pinInputs[currPos-1].requestFocus();
                        }
                    }
                    // Returning false lets the event continue to the field's default key handling.
                    return false;
                }
            });

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Masks off the flag bits so that only the action id is compared.
                    int result = actionId & EditorInfo.IME_MASK_ACTION;
                    if (result == EditorInfo.IME_ACTION_DONE){
                        Utils.hideKeyboard(textView, context, 0);
                    }
                    // Next moves forward the same way typing does, but only when a following field
                    // exists.
                    if (result == EditorInfo.IME_ACTION_NEXT && (currPos + 1) < pinInputs.length) {
                        pinInputs[currPos].setFocusable(false);
                        pinInputs[currPos].setFocusableInTouchMode(false);
                        pinInputs[currPos+1].setFocusableInTouchMode(true);
                        pinInputs[currPos+1].setFocusable(true);
                        pinInputs[currPos+1].requestFocus();
                    }
                    return false;
                }
            });
            pinInputs[i] = editText;
            this.addView(editText);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!validCreation) throw new RuntimeException("invalid PinView creation! Use xml or the builder!");
        if (focusOnAttached) {
            focus();
        }
    }

    /**
     * set focus to the pin edit text fields
     */
    private void focus() {
        if (pinInputs.length > 0) {
            EditText pinToFocus = null;
            // Walks from the left, making each visited field unfocusable, and stops at the first
            // empty one; fields after it keep their state.
            for (final EditText pin : pinInputs) {
                pin.setFocusableInTouchMode(false);
                pin.setFocusable(false);
                if (pin.getText().toString().length() == 0) {
                    pinToFocus = pin;
                    break;
                }
            }
            // When every field is filled, the last one takes focus.
            if (pinToFocus == null) {
                pinToFocus = pinInputs[pinInputs.length-1];
            }

            pinToFocus.setFocusableInTouchMode(true);
            pinToFocus.setFocusable(true);
            pinToFocus.requestFocus();

            final EditText pin = pinToFocus;
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Handler() binds to the calling thread's looper; the keyboard request runs 100 ms
                // after requestFocus, and is skipped if no InputMethodManager is returned.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        imm.showSoftInput(pin, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
            }
        }
    }
}
