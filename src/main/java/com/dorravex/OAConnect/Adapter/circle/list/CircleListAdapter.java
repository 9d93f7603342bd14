/*
 * Renders circle posts. A private CircleListItemBinder subclass binds the parts shared with other
 * post rows; the constructor gives it the context and circle id, and setListener gives it the
 * CircleListAdapterListener. getView creates a Holder on first inflate, lets the binder fill the
 * base view references, adds the body views, then calls bindItem, setItemClickListeners and
 * bindBody in that order. bindBody fills the content text and summary line according to the post's
 * style number.
 */
package com.dorravex.OAConnect.Adapter.circle.list;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Adapter.circle.list.listener.CircleListAdapterListener;
import com.dorravex.OAConnect.Adapter.circle2.CircleListItemBinder;
import com.dorravex.OAConnect.Manager.bll.circle.SalaryLookup;
import com.dorravex.OAConnect.Manager.bll.circle.WorkYearsLookup;
import com.dorravex.OAConnect.Manager.circleparse.CircleNoteParser;
import com.dorravex.OAConnect.Manager.circleparse.CircleUrlParser;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostBuy;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostInquiry;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostJob;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostPigDisease;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostRecruit;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostSupply;
import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.circle.circle_note_normal_model;
import com.dorravex.OAConnect.Model.circle.circle_note_url_model;
import com.dorravex.OAConnect.Model.circle.viewholder.CircleListBaseViewHolder;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子帖子列表；行的头部、图片、点赞评论由 CircleListItemBinder 绑定，正文按帖子样式绑定
 */
public class CircleListAdapter extends ListBaseAdapter<circle_list_model> {
    /**
     * One binder per adapter, so context, circleId and replyHandler are shared by every row.
     */
    private final Binder binder = new Binder();

    public CircleListAdapter(Context context, String circleId) {
        super(context, new ArrayList<circle_list_model>());
        binder.setup(context, circleId);
    }

    public void setData(List<circle_list_model> list) {
        replaceList(list, true);
    }

    public void setListener(CircleListAdapterListener listener) {
        // replyHandler stays null until this is called.
        binder.setReplyHandler(listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.circle_list_item, null);
            holder = new Holder();
            // The binder fills the inherited CircleListBaseViewHolder fields before the adapter
            // looks up its own body views on the same row.
            binder.bindViewRefs(convertView, holder);
            holder.content = (TextView) convertView.findViewById(R.id.circle_list_item_content_textView);
            holder.summary = (TextView) convertView.findViewById(R.id.circle_list_item_summary_textView);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.circle_list_item_share_layout);
            holder.shareIcon = (ImageView) convertView.findViewById(R.id.circle_list_item_share_icon);
            holder.shareSummary = (TextView) convertView.findViewById(R.id.circle_list_item_share_summary);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        circle_list_model model = list.get(position);
        binder.bindItem(holder, model, binder.getCircleId());
        // position goes to the click listeners so listener callbacks can name the row.
        binder.setItemClickListeners(holder, model, position);
        bindBody(holder, model);
        return convertView;
    }

    /** 按样式绑定正文：1 普通，9 分享，2-8 各类帖子的标题与摘要 */
    private void bindBody(Holder holder, circle_list_model model) {
        // Defaults: empty content and no summary. An unknown style or a parse failure that happens
        // before assignment leaves the row with blank text and a hidden summary.
        String text = "";
        String summary = null;
        // Hidden before the switch because rows are recycled; only style 9 shows it again.
        holder.shareLayout.setVisibility(View.GONE);
        // A parse exception is logged and swallowed. Anything assigned before it stays; for
        // example, in style 4, text is already the product name if building the summary throws.
        try {
            switch (model.getStyle()) {
                case 1:
                    circle_note_normal_model normal = CircleNoteParser.getInstance().parseNote(model.getContent());
                    text = normal.getContent();
                    break;
                case 9:
                    final circle_note_url_model url = CircleUrlParser.getInstance().parseUrl(model.getContent());
                    text = url.getSummary();
                    holder.shareLayout.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(url.getShareIcon(), R.drawable.image_defalut, holder.shareIcon);
                    holder.shareSummary.setText(url.getShareSummary());
                    // The share click opens WebViewActivity with the share site URL and "from" set
                    // to 2. url is captured per bind, so a recycled row opens its current post's
                    // link.
                    holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", url.getShareSite());
                            intent.putExtra("from", 2);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    PostPigDisease pig = new PostPigDisease().getPostJsonObject(model.getContent());
                    // Example: sick phase title X and summary Y give "【X】Y"; style 2 sets no
                    // separate summary.
                    text = "【" + pig.getSickPhaseTitle() + "】" + pig.summary;
                    break;
                case 3:
                // Styles 3 and 6 are both parsed as PostInquiry.
                case 6:
                    PostInquiry inquiry = new PostInquiry().getPostJsonObject(model.getContent());
                    text = inquiry.getTitle();
                    summary = inquiry.summary;
                    break;
                case 4:
                    PostBuy buy = new PostBuy().getPostJsonObject(model.getContent());
                    text = buy.getProductName();
                    // Each summary is a label string resource followed by the value, here the
                    // quantity label plus getTotal().
                    summary = context.getString(R.string.collect_shuliang) + buy.getTotal();
                    break;
                case 5:
                    PostSupply supply = new PostSupply().getPostJsonObject(model.getContent());
                    text = supply.getProductName();
                    summary = context.getString(R.string.collect_danjia) + supply.getUnitPrice();
                    break;
                case 7:
                    PostJob job = new PostJob().getPostJsonObject(model.getContent());
                    text = job.getExpectPositionName();
                    // The raw work year value is turned into display text by WorkYearsLookup, as
                    // the salary range is by SalaryLookup below.
                    summary = context.getString(R.string.collect_workyear) + WorkYearsLookup.getInstance().getJobWorkYears(job.getWork_year());
                    break;
                case 8:
                    PostRecruit recruit = new PostRecruit().getPostJsonObject(model.getContent());
                    text = recruit.getJobName();
                    summary = context.getString(R.string.collect_salary) + SalaryLookup.getInstance().getSalary(recruit.getSalaryRange());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parsed model can yield null text; it is replaced with "" so both display paths below
        // get a non-null string.
        if (text == null) {
            text = "";
        }
        // Posts whose getJing() is true are shown through the binder's setTextWithIndent; all
        // others go through ContentFormatter.
        if (model.getJing()) {
            binder.setTextWithIndent(holder.content, text);
        } else {
            holder.content.setText(ContentFormatter.getInstance().format(text));
        }
        // The summary is hidden when null or empty, yet setText still runs, so a recycled row's
        // old summary text is replaced.
        holder.summary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        holder.summary.setText(summary);
    }

    /**
     * Adds the body views to the shared holder; one is created per inflated row and kept in the
     * row's tag.
     */
    static class Holder extends CircleListBaseViewHolder {
        TextView content;
        TextView summary;
        LinearLayout shareLayout;
        ImageView shareIcon;
        TextView shareSummary;
    }

    /** 复用 CircleListItemBinder 的行绑定 */
    private static class Binder extends CircleListItemBinder {
        void setup(Context context, String circleId) {
            this.context = context;
            this.circleId = circleId;
        }

        void setReplyHandler(CircleListAdapterListener replyHandler) {
            this.replyHandler = replyHandler;
        }

        String getCircleId() {
            return circleId;
        }
    }
}
