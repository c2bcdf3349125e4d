/*
 * Checks that EditTextFont's mask formats typed digits and regroups them after an edit in the
 * middle of the text. getRawText returns only the digits, without the mask's separator.
 */
package com.telmelio.heroesdelaeducacion.customViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditTextFontTest {

    @Test
    public void laMascaraAcomodaLoEscritoYLoBorradoEnMedio() {
        EditTextFont campo = new EditTextFont(RuntimeEnvironment.getApplication());
        campo.setMask("###-####");

        campo.setText("5551234");
        assertEquals("555-1234", campo.getText().toString());

        // Deleting index 1 (the second 5) of "555-1234" leaves the digits 551234, and the mask
        // regroups them as 551-234.
        campo.getText().delete(1, 2);
        assertEquals("551-234", campo.getText().toString());
        assertEquals("551234", campo.getRawText());

        campo.getText().insert(1, "9");
        assertEquals("595-1234", campo.getText().toString());
        assertEquals("5951234", campo.getRawText());
    }
}
