/*
 * Builds the emoji picker for an input field. Each FaceGridAdapter serves one page of facesPerPage
 * emoji cells taken in order from DateUtil.faceResIds, plus a final delete cell. setupFacePager
 * makes one seven-column GridView per page and hands them to ChatFacePageAdapter on the ViewPager.
 * Tapping an emoji reads its drawable id from the cell tag, finds the name at the same index in
 * the emoji_name_ch array and inserts its formatted form at the cursor. Tapping delete removes a
 * whole bracketed emoji name, or else one character, before the cursor.
 */
package com.dorravex.OAConnect.Adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.Util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表情面板的一页；最后一格为删除键。每格的 tag 是其 drawable id
 */
public class FaceGridAdapter extends BaseAdapter {
    /** 删除键图标 */
    private static final int DELETE_RES = R.drawable.emoji_delete;

    private Context context;
    private int pageIndex;
    private int facesPerPage;

    public FaceGridAdapter(Context context, int pageIndex, int facesPerPage) {
        this.context = context;
        this.pageIndex = pageIndex;
        this.facesPerPage = facesPerPage;
    }

    @Override
    public int getCount() {
        // One cell more than the faces, for the delete key: 20 faces per page gives 21 cells.
        return facesPerPage + 1;
    }

    @Override
    public Object getItem(int position) {
        return getRes(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Cells past the end of faceResIds on the last page have resource 0 and cannot be clicked.
        return getRes(position) != 0;
    }

    private int getRes(int position) {
        // The last cell is delete; other cells index faceResIds continuously across pages, so with
        // 20 per page, page 2 position 3 is index 43, and an index past the list gives 0.
        if (position == facesPerPage) {
            return DELETE_RES;
        }
        int index = pageIndex * facesPerPage + position;
        return index < DateUtil.faceResIds.size() ? DateUtil.faceResIds.get(index) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep their size and padding and only get a new image and tag.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(40)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int padding = DensityUtil.dipToPx(6);
            imageView.setPadding(padding, padding, padding, padding);
        }
        int res = getRes(position);
        if (res != 0) {
            imageView.setImageResource(res);
        } else {
            // Empty cells clear the image so a recycled view does not keep an old emoji.
            imageView.setImageDrawable(null);
        }
        // The tag carries the drawable id, 0 for empty cells, which the click handler maps back to
        // a name.
        imageView.setTag(res);
        return imageView;
    }

    /** 给输入框装上表情面板（同 PostCircleActivity 的插入与回删规则） */
    public static void setupFacePager(ViewPager pager, final EditText editText, int facesPerPage) {
        final Context context = pager.getContext();
        final String[] emojiNames = context.getResources().getStringArray(R.array.emoji_name_ch);
        // A list view of the names, used by the delete key's contains check.
        final List<String> emojiNameList = Arrays.asList(emojiNames);
        List<GridView> pages = new ArrayList<>();
        // Ceiling division: 45 faces at 20 per page gives 3 pages; facesPerPage must be above zero
        // or this division throws.
        int pageCount = (DateUtil.faceResIds.size() + facesPerPage - 1) / facesPerPage;
        for (int i = 0; i < pageCount; i++) {
            GridView grid = new GridView(context);
            grid.setNumColumns(7);
            grid.setSelector(android.R.color.transparent);
            grid.setAdapter(new FaceGridAdapter(context, i, facesPerPage));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int start = editText.getSelectionStart();
                    // The last cell is delete because getCount is facesPerPage plus one.
                    if (position == parent.getCount() - 1) {
                        // Nothing is deleted at the very start of the text or when
                        // getSelectionStart reports -1.
                        if (start > 0) {
                            String before = editText.getText().toString().substring(0, start);
                            int i = before.lastIndexOf("[");
                            // If the text before the cursor ends with one of the names counted
                            // from its last "[", for example "ok[name]" where "[name]" is in the
                            // array, that whole name is removed; otherwise one character.
                            if (i != -1 && emojiNameList.contains(before.substring(i))) {
                                editText.getEditableText().delete(i, start);
                            } else {
                                editText.getEditableText().delete(start - 1, start);
                            }
                        }
                    } else {
                        // indexOf finds the first position of this drawable id, and the name at
                        // the same position is used, so emoji_name_ch must list names in
                        // faceResIds order.
                        int index = DateUtil.faceResIds.indexOf((Integer) view.getTag());
                        if (index >= 0 && index < emojiNames.length) {
                            // Math.max turns a -1 cursor into an insert at the start of the text.
                            editText.getEditableText().insert(Math.max(start, 0), ContentFormatter.getInstance().formatEmoji(emojiNames[index]));
                        }
                    }
                }
            });
            pages.add(grid);
        }
        pager.setAdapter(new ChatFacePageAdapter(pages));
    }
}
