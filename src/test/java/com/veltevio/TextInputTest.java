/*
 * Checks the text input panel through BaseActivity's static entry points. Showing the panel
 * applies the text, hint, length cap and line mode, and the return and input types can be changed
 * while it is open. Finishing sends the text to the game and closes the panel. With no panel open,
 * the calls do nothing and the return type reads as TYPE_NULL.
 */
package com.veltevio;

import static com.veltevio.GameTestSupport.gameReceived;
import static com.veltevio.GameTestSupport.idleMainLooper;
import static com.veltevio.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.veltevio.view.textinput.TextInputPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

    private static EditText showPanel(String text, String hint, int maxLength, boolean isMultiLine) {
        // The panel is built on the main looper, so the looper runs before the newest dialog is
        // taken as the panel.
        BaseActivity.showTextInput(text, hint, maxLength, isMultiLine);
        idleMainLooper();
        TextInputPanel panel = (TextInputPanel) ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // The content frame's first child is the EditText that the panel set as its content view.
        return (EditText) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void textGoesToTheGameWhenTheUserFinishes() {
        startGame();
        EditText field = showPanel("hello", "your name", 8, false);
        assertEquals("hello", field.getText().toString());
        assertEquals("your name", field.getHint().toString());
        // A max length of 8 yields one LengthFilter, at index 0, with a limit of 8.
        assertEquals(8, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());
        // Single-line mode means the multi-line flag is clear.
        assertEquals(0, field.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        BaseActivity.setTextInputReturnType(EditorInfo.IME_ACTION_GO);
        // The getter reads the live field, so it must return what was just set.
        assertEquals(EditorInfo.IME_ACTION_GO, BaseActivity.getTextInputReturnType());
        BaseActivity.setTextInputInputType(InputType.TYPE_CLASS_NUMBER);
        // The new input type replaces the old one whole, so the field reports exactly
        // TYPE_CLASS_NUMBER.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());

        field.setText("Li 42");
        // Fires the editor action the keyboard's Go key would send, which must pass the text to
        // the game and close the panel.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(gameReceived("nativeSetInputText(Li 42)"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closeTextInputClosesAMultiLinePanel() {
        startGame();
        // Empty text and hint, a 100 character cap and multi-line mode, which must set the
        // multi-line flag.
        EditText field = showPanel("", "", 100, true);
        assertNotEquals(0, field.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        BaseActivity.closeTextInput();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withNoPanelTheReturnTypeIsNull() {
        startGame();
        // Clearing the reference means no panel is open; the setter and close must then do nothing
        // rather than fail.
        BaseActivity.mTextInput = null;
        BaseActivity.setTextInputReturnType(EditorInfo.IME_ACTION_SEND);
        BaseActivity.closeTextInput();
        // TYPE_NULL is 0, the value read when no panel exists.
        assertEquals(InputType.TYPE_NULL, BaseActivity.getTextInputReturnType());
    }
}
