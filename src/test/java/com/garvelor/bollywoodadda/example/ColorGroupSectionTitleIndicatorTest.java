/*
 * Builds the indicator from an empty attribute set and sets its text color to black. It then
 * expects setSection(42) to show "42" in white, so setSection must set the color itself.
 */
package com.garvelor.bollywoodadda.example;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import com.garvelor.bollywoodadda.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorGroupSectionTitleIndicatorTest {

    @Test
    public void setSectionShowsTheItemsTextInWhite() {
        ColorGroupSectionTitleIndicator indicator = new ColorGroupSectionTitleIndicator(
                RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // Black first, so a white result can only come from setSection and not from a default
        // color.
        indicator.setIndicatorTextColor(Color.BLACK);

        indicator.setSection(42);

        TextView title = indicator.findViewById(R.id.section_indicator_text);
        assertEquals("42", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }
}
