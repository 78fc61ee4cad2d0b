/*
 * Places clickable programme buttons on a grid inside a RelativeLayout. Each button is positioned
 * by row and column and sized by span, both measured in columnWidth units. Clicking a button
 * stores the programme's id, built from row and start, in a static field of
 * GrilleDesProgrammesActivity and then opens ProgrammeDetailPresentationActivity. Focus changes
 * swap the grey background for white so the focused button stands out.
 */
package com.evberex.TV;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ProgrammeButtonBuilder {
    RelativeLayout layout;
    Context context;
    int topMargin = 20;
    int leftMargin=40;
    int rowHeight=80;
    int columnWidth=6;

    public ProgrammeButtonBuilder(RelativeLayout layout, Context context){
        this.layout=layout;
        this.context=context;

    }

    public void addProgrammeButton(final int row, int column, int span, String title, final int start){

        // Height is fixed at 70 and width is columnWidth*span less 5, which leaves a small gap
        // between neighbours; for example, span 20 gives a width of 115.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(columnWidth*span-5,70);
        // With topMargin 20 and rowHeight 80, row 2 starts at 180; the left margin is 40 plus 6
        // per column, so column 10 starts at 100.
        int topPos = topMargin+rowHeight*row;
        // Set button layout margin
        lp.setMargins(leftMargin+(columnWidth*column),topPos,0,0);

        final Button button = new Button(context);
        button.setText(title);
        button.setMaxHeight(10);
        button.setTextSize(10);
        button.setLayoutParams(lp);
        button.setWidth(columnWidth*span);
        button.setBackgroundColor(0xff878787);

        layout.addView(button);
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen reads the programme id, "row-start", from this static
                        // field, so it must be set before the activity starts.
                        GrilleDesProgrammesActivity.selectedProgrammeId=row+"-"+start;
                        // The detail activity is started from the static appContext held by
                        // GrilleDesProgrammesActivity, not from the context given to this builder.
                        Context appContext = GrilleDesProgrammesActivity.appContext;
                        Intent presentationGrilleProgramme = new Intent(appContext, ProgrammeDetailPresentationActivity.class);
                        appContext.startActivity(presentationGrilleProgramme);
                    }
                });

        // Restoring the same grey used at creation on focus loss keeps only the focused button
        // white.
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    button.setBackgroundColor(Color.WHITE);
                } else {
                    button.setBackgroundColor(0xff878787);
                }

            }
        });
    }
}
