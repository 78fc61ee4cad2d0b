/*
 * Adds channel logo images to a RelativeLayout, one for each row. Each logo sits at a vertical
 * offset computed from its row index. Picasso loads the image from the given URL into a new
 * ImageView.
 */
package com.evberex.TV;

import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

public class ChannelLogoBuilder {
    RelativeLayout layout;
    Context context;
    int rowHeight=80;
    int topOffset = 0;

    public ChannelLogoBuilder(RelativeLayout layout,Context context){
        this.layout=layout;
        this.context=context;

    }
    public void addChannelLogo(int row,final String url){
        if (android.os.Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With topOffset 0 and rowHeight 80, row 3 starts 240 pixels down; the left margin of -5
        // pulls the logo slightly past the layout's left edge.
        int topPos = topOffset+rowHeight*row;
        lp.setMargins(-5,topPos,0,0);
        final ImageView imageView = new ImageView(context);

        // An empty or null url skips both the margins and the load, so a blank ImageView is still
        // added but without this row position.
        if(!TextUtils.isEmpty(url))
        {
            imageView.setLayoutParams(lp);
            Picasso.with(context).load(url).into(imageView);

        }
        layout.addView(imageView);
    }
}
