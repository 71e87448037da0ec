/*
 * The clickable header of an expandable row. It swaps an indicator image between open and closed
 * drawables and forwards each visibility change to an optional listener. ExpandableLayout calls
 * updateIndicator after every toggle.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.sybenex.bewellconnect.R;

public class ExpandableLayoutRowHeader extends LinearLayout {

    /**
     * Lets outside code react when this header's container is shown or hidden.
     */
    public interface ContainerVisibilityListener{
        void onContainerVisibilityChanged(boolean visible);
    }

    private ContainerVisibilityListener containerListener;

    public ExpandableLayoutRowHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableLayoutRowHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateIndicator(boolean open){
        // The indicator is looked up by id among this header's descendants on each call. A header
        // without that view still notifies the listener.
        ImageView img = (ImageView) this.findViewById(R.id.img_expandable_header_image_indicator);
        if(img!=null){
            img.setImageResource(open?R.drawable.ic_collapse_indicator_open:R.drawable.ic_collapse_indicator_close);
        }

        if(containerListener != null){
            containerListener.onContainerVisibilityChanged(open);
        }
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setOnContainerVisibilityChangedListener(ContainerVisibilityListener listener){
        this.containerListener = listener;
    }
}
