/*
 * Lets the user type a text sticker's text, starting from defaultText with the cursor at its end
 * and the field focused. Done ignores text that is blank after trimming; otherwise it passes the
 * untrimmed text and the sticker to onTextConfirmed and closes. Cancel and done both hide the
 * keyboard and pop the back stack. onTextInputClosed comes from onDestroyView, so it also fires on
 * back or any other removal, after onTextConfirmed when done was pressed.
 */
package core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.TextSticker;

import app.core.BaseEditFragment;

/**
 * Full-screen text entry for a text sticker (a new one when the sticker is null). Done with some text
 * hands it to the listener; leaving in any way tells the listener the input closed.
 */
public class TextInputFragment extends BaseEditFragment {
    private String defaultText;
    private TextSticker sticker;
    private Listener listener;
    private EditText input;

    public static TextInputFragment newInstance(String defaultText, TextSticker sticker) {
        TextInputFragment fragment = new TextInputFragment();
        fragment.defaultText = defaultText;
        fragment.sticker = sticker;
        return fragment;
    }

    public TextInputFragment setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_input, container, false);
    }

    @Override
    public void onViewReady() {
        input = (EditText) findView(R.id.et_text_input);
        input.setText(defaultText);
        // Puts the cursor after the prefilled text, so typing appends to it.
        input.setSelection(input.getText().length());
        input.requestFocus();
        findView(R.id.btn_text_input_cancel).setOnClickListener(v -> close());
        findView(R.id.btn_text_input_done).setOnClickListener(v -> {
            String text = input.getText().toString();
            // Text such as "   " leaves the screen open and calls no listener; the text passed on
            // keeps its spaces.
            if (text.trim().isEmpty()) return;
            if (listener != null) listener.onTextConfirmed(text, sticker);
            close();
        });
    }

    private void close() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden with the input's window token while the view is still attached,
        // before the pop removes it.
        if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // Called before super so the listener hears of the close while the fragment's view still
        // exists.
        if (listener != null) listener.onTextInputClosed();
        super.onDestroyView();
    }

    public interface Listener {
        void onTextConfirmed(String text, TextSticker sticker);

        void onTextInputClosed();
    }
}
