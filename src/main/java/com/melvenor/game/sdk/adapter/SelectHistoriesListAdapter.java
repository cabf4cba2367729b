/*
 * List adapter for saved login accounts: each row shows the account name and, when the adapter was
 * built with isRemove true, a delete area. Rows are recycled through a ViewHolder stored in the
 * view tag. Tapping delete removes the entry from the same list object the caller passed in. It
 * then refreshes the list and deletes the matching record through LoginHistoryService by its
 * history id.
 */
package com.melvenor.game.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.data.LoginHistoryService;
import com.melvenor.game.sdk.data.bean.LoginHistory;

import java.util.List;

public class SelectHistoriesListAdapter extends BaseAdapter {
    private Context context;

    private List<LoginHistory> contentList;
    private boolean isRemove;

    public SelectHistoriesListAdapter(Context context, List<LoginHistory> contentList, boolean isRemove) {
        this.context = context;

        this.contentList = contentList;
        this.isRemove = isRemove;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        if (this.contentList == null) {
            return 0;
        } else {
            return this.contentList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return this.contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginHistory loginHistory = this.contentList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, UtilResources.getLayoutId("melvenor_select_account_item"), null);
            holder = new ViewHolder();

            holder.txtName = (TextView) convertView.findViewById(UtilResources.getId("ll_name"));
            holder.layDelete = (LinearLayout) convertView.findViewById(UtilResources.getId("ll_delete"));

            // isRemove never changes after construction, so setting visibility only when a row is
            // first inflated also covers recycled rows.
            if (this.isRemove) {
                holder.layDelete.setVisibility(View.VISIBLE);
            } else {
                holder.layDelete.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtName.setText(loginHistory.getAccount());

        // A new listener is attached on every bind because a recycled row may now show a different
        // entry; the listener captures this entry and its position.
        holder.layDelete.setOnClickListener(new DeleteClick(loginHistory, position));

        return convertView;
    }

    private class DeleteClick implements View.OnClickListener {
        private int position;
        private LoginHistory loginHistory;

        public DeleteClick(LoginHistory loginHistory, int position) {
            this.position = position;
            this.loginHistory = loginHistory;
        }

        @Override
        public void onClick(View v) {

            // The in-memory list is changed and the view refreshed first; the stored record is
            // removed afterwards.
            SelectHistoriesListAdapter.this.contentList.remove(position);
            SelectHistoriesListAdapter.this.notifyDataSetChanged();

            // 删除SQLite历史数据
            new LoginHistoryService(SelectHistoriesListAdapter.this.context).delete(loginHistory.getHistoryId());
        }
    }

    // ViewHolder静态类
    static class ViewHolder {
        TextView txtName;
        LinearLayout layDelete;
    }

}
