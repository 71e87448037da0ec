package com.dralerio.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Inflates a custom action bar and numbers its buttons, so one listener can tell them apart.
 */
public class BaseActionBar
{
    private ViewGroup parentView;

    /**
     *
     * @param inflater
     * @param resId
     * @param parent the parent of the custom actionbar
     * @param rootLayId a View.getId() of the root parent of the custom actionbar, which should hold
     *                  the programmer-added custom titleView and buttons. THis will not be used as
     *                  a parent but only for indicating a sub path within the
     *                  inflated navbar resId
     */
    public BaseActionBar(LayoutInflater inflater,
                         int resId,
                         ViewGroup parent,
                         int rootLayId)
    {
        // Passing parent with attachToRoot false applies the parent's layout params; the view is
        // then added explicitly.
        parentView = (ViewGroup) inflater.inflate(resId, parent, false);
        parent.addView(parentView);//used root while inflating so that the 'set' properties takes
        // parent in account
        parentView = (ViewGroup) parentView.findViewById(rootLayId);
    }

    /**
     * Numbers Button descendants depth-first in child order, starting at order, and returns the
     * next free number. Example: Button, a group holding two Buttons, then Button gives 0, 1, 2,
     * 3.
     */
    public int assignListenerToViewGroup(ActionBarClickListener listener,
                                         ViewGroup group,
                                         int order)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View v = group.getChildAt(i);
            if (v instanceof Button)
            {
                v.setOnClickListener(new OrderListener(order++, listener));
            }
            if (v instanceof ViewGroup)
            {
                order = assignListenerToViewGroup(listener, (ViewGroup) v, order);
            }

        }
        return order;
    }

    public void setButtonsListeners(ActionBarClickListener listener)
    {
        assignListenerToViewGroup(listener, parentView, 0);
    }

    /**
     * resId is a view id searched under the root layout; a missing view is ignored.
     */
    public void setTitle(int resId, String title)
    {
        TextView titleView = (TextView) parentView.findViewById(resId);
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    class OrderListener implements android.view.View.OnClickListener
    {
        public ActionBarClickListener innerListener;
        public int orderId;

        public OrderListener(int order, ActionBarClickListener listener)
        {
            innerListener = listener;
            orderId = order;
        }

        @Override
        public void onClick(View v)
        {
            innerListener.onButtonClick(orderId);
        }
    }

}
