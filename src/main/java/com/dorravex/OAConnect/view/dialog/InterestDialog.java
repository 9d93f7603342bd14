/*
 * Shows the people-you-may-know list from ContactInterestDao in a grid with a checkbox for each
 * person, all ticked at the start. The selection state lives on the model objects themselves:
 * tapping a cell flips its flag and redraws the grid. On confirm, the optional listener runs first
 * and the dialog then closes. The caller reads the choices through getDataList.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.ContactInterestDao;
import com.dorravex.OAConnect.Model.ContactInterestModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 你可能认识的人：宫格勾选，确认后由调用方发送选中的 userId
 */
public class InterestDialog extends BaseDialog {
    /**
     * Backs the adapter and is returned to callers; it is never null after construction.
     */
    private List<ContactInterestModel> dataList;
    private View.OnClickListener confirmListener;

    public InterestDialog(Context context) {
        super(context, R.style.PhotoSelectDialog);
        rootView = inflater.inflate(R.layout.dialog_interest, null);
        // A null result is replaced by an empty list, so the adapter reports zero items.
        dataList = ContactInterestDao.getInstance().getAll();
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        for (ContactInterestModel model : dataList) {
            // Marks every loaded model as selected, which changes the objects the DAO returned.
            model.setUserSelected(true);
        }
        GridView grid = (GridView) rootView.findViewById(R.id.interest_grid);
        final InterestAdapter adapter = new InterestAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactInterestModel model = dataList.get(position);
                // Flips the flag and refreshes the grid so the checkbox shows the new state.
                model.setUserSelected(!model.isUserSelected());
                adapter.notifyDataSetChanged();
            }
        });
        rootView.findViewById(R.id.interest_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // Runs before dismiss, so the listener can read getDataList while the dialog
                    // is still open.
                    confirmListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public List<ContactInterestModel> getDataList() {
        // Returns the live list, unselected entries included; callers filter on isUserSelected.
        return dataList;
    }

    private class InterestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated only when there is no recycled view to reuse.
                convertView = inflater.inflate(R.layout.dialog_interest_item, parent, false);
            }
            ContactInterestModel model = dataList.get(position);
            ImageLoader.displayImage(model.getUserIcon(), R.drawable.contacts_user_default, (ImageView) convertView.findViewById(R.id.interest_item_icon));
            ((TextView) convertView.findViewById(R.id.interest_item_name)).setText(model.getUserName());
            ((CheckBox) convertView.findViewById(R.id.interest_item_check)).setChecked(model.isUserSelected());
            return convertView;
        }
    }
}
