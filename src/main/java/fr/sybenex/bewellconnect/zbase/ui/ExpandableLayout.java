/*
 * A vertical layout whose rows expand and collapse when their headers are tapped. After the first
 * global layout pass it scans its direct children once for ExpandableLayoutRow views. It pairs
 * each row's header with its container in a map and installs a click listener on the header. A
 * click toggles the container between shown and GONE, then tells the header the new state so it
 * can update its indicator and listener. Rows added after that first pass are not registered.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ExpandableLayout extends LinearLayout{

    /**
     * Header-to-container pairs filled by registerRows; init makes it a LinkedHashMap, so
     * insertion order is kept.
     */
    private HashMap<ExpandableLayoutRowHeader, ExpandableLayoutRowContainer> headerToContainer;

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ExpandableLayout(Context context) {
        super(context);

        init();
    }

    /**
     * Only direct children that are rows are scanned. If a row holds several headers or
     * containers, the last of each wins because later matches overwrite earlier ones.
     */
    private void registerRows(){
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            if(childView instanceof ExpandableLayoutRow){
                ExpandableLayoutRow expRow = (ExpandableLayoutRow) childView;
                ExpandableLayoutRowHeader expHeader = null;
                ExpandableLayoutRowContainer expContainer = null;

                for (int j = 0; j < expRow.getChildCount(); j++) {
                    View rowChildView = expRow.getChildAt(j);

                    if(rowChildView instanceof ExpandableLayoutRowHeader){
                        expHeader =(ExpandableLayoutRowHeader)rowChildView ;
                    }
                    if(rowChildView instanceof ExpandableLayoutRowContainer){
                        expContainer = (ExpandableLayoutRowContainer)rowChildView;

                    }
                }

                // A row lacking either part is skipped, so its header gets no click handling.
                if(expHeader == null || expContainer == null){
                    continue;
                }
                headerToContainer.put(expHeader,expContainer);
                setupHeaderClick(expHeader);
            }
        }
    }

    private void setupHeaderClick(final ExpandableLayoutRowHeader header){
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container is looked up at click time from the shared map.
                LinearLayout container = headerToContainer.get(header);



                if(container != null){
                    // VISIBLE becomes GONE; GONE or INVISIBLE become VISIBLE.
                    container.setVisibility(container.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                    header.updateIndicator(container.getVisibility()==View.VISIBLE);
                }
            }
        });
    }

    private void init(){
        this.setOrientation(LinearLayout.VERTICAL);
        headerToContainer = new LinkedHashMap<ExpandableLayoutRowHeader, ExpandableLayoutRowContainer>();

        // Registration waits for layout because children inflated from XML are not yet attached
        // while the constructor runs.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the scan run only once rather than on every
                // later layout pass.
                ExpandableLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                registerRows();
            }
        });
    }



}
