/*
 * Shows praise records, each with an avatar, name, remark and date, and opens the
 * Contacts_UserInfo_V2 screen with the tapped row's archiveId. praiseType is fixed at construction
 * and decides how anonymous records look. Type 1 hides the sender behind an anonymous image and
 * label. Type 2 shows the sender and puts the anonymous label before the date. setPraises swaps
 * the backing list and refreshes the view, and rows are recycled through a ViewHolder kept as each
 * row's tag.
 */
package com.dorravex.OAConnect.Adapter.blacklist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.me.MyPraiseListInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.List;

/**
 * 点赞列表适配器
 */
public class PraiseAdapter extends BaseAdapter {

    private Context context;
    /**
     * Only the values 1 and 2 are handled for anonymous records; with any other value, bindPraise
     * sets just the remark text on such rows.
     */
    private int praiseType;
    private List<MyPraiseListInfo.PraiseListInfo> praises;
    private LayoutInflater inflater;

    public PraiseAdapter(Context context, int type, List<MyPraiseListInfo.PraiseListInfo> mDataList) {
        this.context = context;
        this.praiseType = type;
        this.praises = mDataList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPraises(List<MyPraiseListInfo.PraiseListInfo> mDataList) {
        this.praises = mDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so setPraises(null) empties the view without throwing
        // here.
        return praises == null ? 0 : praises.size();
    }

    @Override
    public Object getItem(int position) {
        return praises.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyPraiseListInfo.PraiseListInfo info = praises.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_praise_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // bindClick runs before bindPraise because setOnClickListener makes the avatar clickable
        // again; the anonymous branch's setClickable(false) must come after it to take effect.
        bindClick(holder, position);
        bindPraise(holder, info);
        return convertView;
    }

    private void bindClick(ViewHolder holder, int position) {
        // A new listener is attached on every bind so it carries the current position, not the one
        // a recycled row first showed.
        holder.imageView.setOnClickListener(new ProfileClickListener(position));
    }

    private void bindPraise(ViewHolder holder, MyPraiseListInfo.PraiseListInfo info) {
        // Putting the constant first means a null anonymous flag is treated as not anonymous
        // instead of throwing.
        if ("1".equals(info.getAnonymous())) {
            if (praiseType == 1) {
                holder.imageView.setImageResource(R.drawable.image_anonymous_praise);
                // Only type 1 anonymous avatars ignore taps; the next bind of this row restores
                // clickability through bindClick.
                holder.imageView.setClickable(false);
                holder.nicknameView.setText(context.getString(R.string.my_praise_list_anonymous_praise));
                holder.dateView.setText(info.getDate());
            } else if (praiseType == 2) {
                ImageLoader.loadImage(info.getHeadIcon(), R.drawable.contacts_user_default, holder.imageView);
                holder.nicknameView.setText(info.getName());
                // The label and date are joined by a tab, so the row reads as the anonymous label,
                // a tab, then the date.
                holder.dateView.setText(context.getString(R.string.my_praise_list_anonymous_praise) + "\t" + info.getDate());
            }
        } else {
            ImageLoader.loadImage(info.getHeadIcon(), R.drawable.contacts_user_default, holder.imageView);
            holder.nicknameView.setText(info.getName());
            holder.dateView.setText(info.getDate());
        }
        // The remark is set for every record, whichever branch ran above.
        holder.contentView.setText(info.getRemark());
    }

    static class ViewHolder {

        ImageView imageView;
        TextView nicknameView;
        TextView contentView;
        TextView dateView;

        public ViewHolder(View view) {
            this.imageView = (ImageView) view.findViewById(R.id.iv_praise_image);
            this.nicknameView = (TextView) view.findViewById(R.id.tv_praise_nickname);
            this.contentView = (TextView) view.findViewById(R.id.tv_praise_content);
            this.dateView = (TextView) view.findViewById(R.id.tv_praise_date);
        }
    }

    /**
     * Stores the position rather than the item, so onClick reads from whatever list praises holds
     * at tap time.
     */
    class ProfileClickListener implements View.OnClickListener {
        private int position;

        ProfileClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is not
            // set here, so this expects the adapter's context to be an Activity.
            Intent intent = new Intent(context, Contacts_UserInfo_V2.class);
            intent.putExtra("archiveId", praises.get(position).getArchiveId());
            context.startActivity(intent);
        }
    }

}
