/*
 * Shows a string array as a dropdown list in a PopupWindow at a screen position and passes the
 * chosen string to a listener. The window and its list are built on the first showAt and reused,
 * so setListPosition and setDismissListener need showAt to have run first. Picking a row dismisses
 * the window, then reports that row's string.
 */
package com.quavalor.offer.widget.calendar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quavalor.offer.R;

public class PopHelper {

    private Activity mActivity;
    private String[] mList;
    private IDropdownItemClickListener mItemClickListener;
    public PopupWindow mPopupWindow;
    ListView listView;

    public PopHelper(Activity activity, String[] list) {
        mActivity = activity;
        mList = list;
    }

    /**
     * Only the first call's dpW and dpH are used, as the window's width and height unconverted;
     * later calls reuse that window and only reposition it.
     */
    public void showAt(int[] location, int dpW, int dpH) {
        if (mPopupWindow == null) {
            View popContent = mActivity.getLayoutInflater().inflate(
                    R.layout.pop_dropdown, null);
            listView = (ListView) popContent
                    .findViewById(R.id.lv_dropdown);
            listView.setAdapter(new ArrayAdapter<String>(mActivity,
                    R.layout.list_item_dropdown, mList));
            mPopupWindow = new PopupWindow(popContent, dpW,
                    dpH);
            // With a background set and outside touch enabled, a tap outside dismisses the window;
            // focusable lets it take key events such as back.
            mPopupWindow.setBackgroundDrawable(mActivity.getResources()
                    .getDrawable(R.drawable.bg_dropdown));
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.update();
            listView.setOnItemClickListener(mDropItemListener);
        }

        mPopupWindow.setAnimationStyle(R.style.TypeSelAnimationFade);
        // NO_GRAVITY makes the offsets relative to the window's top-left; x is moved 5 pixels
        // left, y is used as given.
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
                Gravity.NO_GRAVITY, location[0] - 5, location[1]);

    }

    public void setListPosition() {
        // Selects the last row, e.g. position 2 of 3 items.
        listView.setSelection(listView.getCount() - 1);
    }

    private AdapterView.OnItemClickListener mDropItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }

            if (mItemClickListener != null) {
                // Adding "" turns a null entry into the string "null".
                mItemClickListener.onItemClick(mList[position]+"");
            }
        }
    };

    public void setItemClickListener(IDropdownItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setDismissListener(PopupWindow.OnDismissListener d) {
        mPopupWindow.setOnDismissListener(d);
    }

    public interface IDropdownItemClickListener {
        public void onItemClick(String val);
    }
}
