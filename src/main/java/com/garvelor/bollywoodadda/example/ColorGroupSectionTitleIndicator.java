/*
 * Shows a fast-scroller section title for a RecyclerView: each section item's string form becomes
 * the title, and the indicator text is set to the app's white color every time a section is shown.
 */
package com.garvelor.bollywoodadda.example;

import android.content.Context;
import android.util.AttributeSet;

import com.garvelor.bollywoodadda.R;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class ColorGroupSectionTitleIndicator extends SectionTitleIndicator<Object> {

    public ColorGroupSectionTitleIndicator(Context context) {
        super(context);
    }

    public ColorGroupSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorGroupSectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(Object item) {
        // String.valueOf never throws here; a null section shows the literal text "null".
        setTitleText(String.valueOf(item));
        setIndicatorTextColor(getResources().getColor(R.color.white));
    }
}
