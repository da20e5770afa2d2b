/*
 * Opens the start screen from a reset state and checks its first view: the money field reads 0 and
 * the prompt shows the txt_prompt_1 text, before any money has been typed or any button pressed.
 */
package com.rentevel.ydt;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.rentevel.ydt.activity.GameStartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Reset first so the start screen sees no players or settings left by another test.
        TestSupport.reset();
    }

    @Test
    public void startShowsZeroAndThePromptToAddPlayers() {
        GameStartActivity home = Robolectric.buildActivity(GameStartActivity.class).setup().get();
        assertEquals("0", ((TextView) home.findViewById(R.id.input_money)).getText().toString());
        assertEquals(home.getString(R.string.txt_prompt_1),
                ((TextView) home.findViewById(R.id.prompt)).getText().toString());
    }
}
