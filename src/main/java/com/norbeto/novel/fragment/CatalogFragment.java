/*
 * Shows a book's chapters in a grid, and on a cell click either opens the reader screen or hands
 * off to a callback. getInstance packs the chapters, the ordered chapter ids, the book details and
 * the QueryModel into the arguments bundle. onAttach reads them back into fields on every attach,
 * so the bundle is the source of truth, and setModel updates both the field and the bundle. The
 * grid view is inflated once and cached, so later onCreateView calls reuse it. Each click logs an
 * analytics event before the open-or-callback decision is made.
 */
package com.norbeto.novel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solnezo.tvbook.GHCAclickAgent;
import com.norbeto.novel.ContentActivity;
import com.norbeto.novel.R;
import com.norbeto.novel.adapter.GridViewAdapter;
import com.norbeto.novel.callback.ChapterItemOnclick;
import com.norbeto.novel.model.QueryModel;
import com.norbeto.novel.model.Volume;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.MessageUtil;
import com.norbeto.novel.utils.PreferenceUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class CatalogFragment extends Fragment {

	private Context mContext;
	/**
	 * Chapters shown in the grid, in adapter order, which may differ from chapterids.
	 */
	private List<Volume.Chapter> mData;
	/**
	 * Ordered ids of the book's chapters; the reader receives this whole list and a position
	 * within it.
	 */
	private List<String> chapterids;
	private QueryModel model;
	private GridView gridview;
	private String mCover;
	private String bookid;
	private String payType;
	private String mName;
	private String progress;
	private ChapterItemOnclick chapterItemOnclick;
	/**
	 * Position of the last clicked chapter within chapterids. It is not reset between clicks, so
	 * if no id matches, the previous value is sent (0 on the first click).
	 */
	private int index = 0;

	/**
	 * The callback is kept only in this field, not in the arguments bundle. A page that the system
	 * rebuilt has none, and takes its host screen as the callback.
	 */
	private void setChapterItemOnclick(ChapterItemOnclick chapterItemOnclick) {
		this.chapterItemOnclick = chapterItemOnclick;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		// Unchecked casts: the keys and types must match those written by getInstance.
		mData = (List<Volume.Chapter>) bundle.getSerializable("data");
		chapterids = (List<String>) bundle.getSerializable("ids");
		model = (QueryModel) bundle.getSerializable("model");
		mCover = bundle.getString("cover");
		bookid = bundle.getString("bookid");
		payType = bundle.getString("type");
		mName = bundle.getString("name");
		progress = bundle.getString("progress");
		// A callback given to the factory takes precedence; the activity is used only when that
		// field is null. If neither applies, the field stays null.
		if (chapterItemOnclick == null && activity instanceof ChapterItemOnclick)
			chapterItemOnclick = (ChapterItemOnclick) activity;
	}

	public void setModel(QueryModel model) {
		this.model = model;
		// getArguments must be non-null here, which holds for instances built by getInstance.
		getArguments().putSerializable("model", model);
	}

	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the fragment's view is recreated, the cached view is returned, so initView runs
		// only once per instance.
		if (mView == null) {
			mView = inflater.inflate(R.layout.chapter_catalog_layout, container, false);
			mContext = getActivity();
			initView(mView);
		}
		return mView;
	}

	public static CatalogFragment getInstance(Context context, List<Volume.Chapter> data, String bookid,
			List<String> list, String cover, String name, String paytype, QueryModel model, String progress,
			ChapterItemOnclick chapterItemOnclick) {
		CatalogFragment frag = new CatalogFragment();
		frag.setChapterItemOnclick(chapterItemOnclick);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", (Serializable) data);
		bundle.putSerializable("ids", (Serializable) list);
		bundle.putSerializable("model", model);
		bundle.putString("bookid", bookid);
		bundle.putString("cover", cover);
		bundle.putString("name", name);
		bundle.putString("type", paytype);
		bundle.putString("progress", progress);
		frag.setArguments(bundle);
		return frag;
	}

	private void initView(View mView) {
		WindowManager wm = getActivity().getWindowManager();
		Display d = wm.getDefaultDisplay();
		// The cells are sized from the display. For example, a 1920x1080 screen gives a height of
		// (1080-100)*0.1 = 98 and a width of (1920-200)/3 = 573 after integer truncation.
		int item_height = (int) ((d.getHeight() - 100) * 0.1);
		int item_width = (d.getWidth() - 200) / 3;
		gridview = (GridView) mView.findViewById(R.id.catalog_gridview);
		GridViewAdapter madapter = new GridViewAdapter(mData, item_height, item_width);
		gridview.setAdapter(madapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key_book_name", mName);
				map.put("key_book_id", bookid);
				map.put("key_pay_type", payType);
				MessageUtil.logi("GHCAclickAgent", "mulu:" + mName + "|" + bookid + "|" + payType);
				GHCAclickAgent.onEvent(mContext, "108", map);
				// The reader opens when the order flag is set, payType is "1" or the pay status
				// answered result code 200. Otherwise the callback is invoked.
				boolean isorder = PreferenceUtil.getBoolean(mContext, "", Constant.ISORDER, false);
				boolean paid = model != null && model.isPaid();
				// payType must be non-null, because equals is called on it directly.
				if (isorder || payType.equals("1") || paid) {
					// The chapter is taken from the adapter, then matched to chapterids by its id
					// so the reader gets an index into the full list.
					Volume.Chapter chapter = (Volume.Chapter) parent.getAdapter().getItem(position);
					for (int i = 0; i < chapterids.size(); i++) {
						if (chapter.getChapterId().equals(chapterids.get(i))) {
							index = i;
							break;
						}
					}
					Intent intent = new Intent(mContext, ContentActivity.class);
					intent.putExtra(Constant.BOOKID, bookid);
					intent.putExtra(Constant.CHAPTERINFO, (Serializable) chapterids);
					intent.putExtra(Constant.INDEX, index);
					intent.putExtra(Constant.BOOKICON, mCover);
					intent.putExtra(Constant.BOOKNAME, mName);
					intent.putExtra(Constant.PAYTYPE, payType);
					intent.putExtra(Constant.PROGRESS, progress);
					startActivity(intent);
				} else {
					// This throws if no callback was set and the host activity does not implement
					// ChapterItemOnclick.
					chapterItemOnclick.click();
				}
			}
		});
	}

}
