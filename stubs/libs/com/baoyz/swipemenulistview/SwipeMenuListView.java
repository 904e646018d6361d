// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows (not its
// headers) have a menu from the SwipeMenuCreator. A swipe left on a row shows the menu's items as
// buttons at the row's end (a swipe right hides them); a long press on a row shows them as the
// buttons of a dialog (android:id/button1, button2, button3 for items 0, 1, 2). A tapped item goes
// to the listener as (row position without headers, menu, item index); unless it returns true,
// the menu closes.
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuAdapter menuAdapter;
    private int openPosition = -1;
    private float downX;
    private float downY;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            int row = position - getHeaderViewsCount();
            if (menuCreator == null || menuAdapter == null || row < 0 || row >= menuAdapter.getCount()) {
                return false;
            }
            showMenuDialog(row);
            return true;
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        openMenu(-1);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        openPosition = -1;
        super.setAdapter(menuAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Unlike the library, where the row slides open under the finger, nothing moves during
            // the drag here. When the finger lifts after a mostly horizontal move of more than
            // twice the touch slop, a leftward move opens the pressed row's menu (if it is a menu
            // row and a creator is set), and any other such move closes whatever menu is open. The
            // cancel passed to ListView then ends the gesture.
            if (Math.abs(dx) > 2 * slop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                int row = pointToPosition((int) downX, (int) downY) - getHeaderViewsCount();
                boolean onRow = menuAdapter != null && row >= 0 && row < menuAdapter.getCount();
                openMenu(dx < 0 && onRow && menuCreator != null ? row : -1);
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void openMenu(int row) {
        openPosition = row;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private SwipeMenu newMenu() {
        SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        return menu;
    }

    private void clickItem(int row, SwipeMenu menu, int index) {
        if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(row, menu, index)) {
            openMenu(-1);
        }
    }

    private void showMenuDialog(final int row) {
        final SwipeMenu menu = newMenu();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog has only three buttons, so items after the third are left out of it.
        for (int i = 0; i < Math.min(3, menu.items.size()); i++) {
            final int index = i;
            DialogInterface.OnClickListener click = (dialog, which) -> clickItem(row, menu, index);
            String title = menu.items.get(i).title;
            if (i == 0) {
                builder.setPositiveButton(title, click);
            } else if (i == 1) {
                builder.setNegativeButton(title, click);
            } else {
                builder.setNeutralButton(title, click);
            }
        }
        builder.show();
    }

    /** The app's adapter, each row wrapped with room for its menu's buttons. */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = convertView == null ? new LinearLayout(getContext()) : (LinearLayout) convertView;
            View content = adapter.getView(position, convertView == null ? null : row.getChildAt(0), parent);
            row.removeAllViews();
            ViewGroup.LayoutParams params = content.getLayoutParams();
            row.addView(content, new LinearLayout.LayoutParams(0, params == null ? LayoutParams.WRAP_CONTENT : params.height, 1));
            if (position == openPosition && menuCreator != null) {
                final SwipeMenu menu = newMenu();
                for (int i = 0; i < menu.items.size(); i++) {
                    SwipeMenuItem item = menu.items.get(i);
                    TextView button = new TextView(getContext());
                    button.setText(item.title);
                    button.setTextColor(item.titleColor);
                    if (item.titleSize > 0) {
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                    }
                    if (item.background != 0) {
                        button.setBackgroundResource(item.background);
                    }
                    button.setGravity(Gravity.CENTER);
                    final int index = i;
                    button.setOnClickListener(v -> clickItem(position, menu, index));
                    row.addView(button, new LinearLayout.LayoutParams(item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
