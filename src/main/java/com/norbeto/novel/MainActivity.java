/*
 * Runs a key- and focus-driven home screen whose tab strip switches one shared RecyclerView grid
 * between recommended books, novels by category, free books by category, and a saved shelf.
 * onCreate loads the category list first. That answer builds the novel and free side lists and
 * then requests goods for their first category, while a separate request fills the recommend tab
 * and its header. Each network answer is stored in its tab's list and pushed into the grid only
 * while top_index still names that tab. The shelf is kept as JSON in preferences and rebuilt on
 * every COLLECTION_ACTION broadcast. A background thread ticks the clock through mHandler, and a
 * UDP connection opened in onCreate is closed in onDestroy.
 */
package com.norbeto.novel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amt.servercontrol.utils.UDPServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.StringCallback;
import com.norbeto.novel.OkHttpUtils.model.RequestParams;
import com.norbeto.novel.adapter.ListViewAdapter;
import com.norbeto.novel.adapter.RecycleViewAdapter;
import com.norbeto.novel.adapter.TopAdapter;
import com.norbeto.novel.callback.CollectionSelectCallBack;
import com.norbeto.novel.callback.MyOnItemClickListener;
import com.norbeto.novel.callback.RecyclerOnKeyListener;
import com.norbeto.novel.model.CollectionItem;
import com.norbeto.novel.model.Goods;
import com.norbeto.novel.model.Type;
import com.norbeto.novel.model.TypeModel;
import com.norbeto.novel.net.ApiHelper;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.CustomProgressDialog;
import com.norbeto.novel.utils.DeleteDialog;
import com.norbeto.novel.utils.MyListView;
import com.norbeto.novel.utils.PreferenceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private MyListView left_listview,app_left_listview,free_left_listview;
    private GridView  gridview;
    /**
     * Both stay null until the category answer arrives; the side lists and their adapters are
     * built only then, from these lists.
     */
    private List<Type> leftListViewType;
    private List<Type> freeListViewType;
    /**
     * Per-tab goods lists. Each is null until its first answer, or until its tab is first
     * selected, which replaces null by an empty list.
     */
    private List<Goods> RecommendGoodsList;
    private List<Goods> StacksGoodsList;
    private List<Goods> FreeGoodsList;
    /**
     * collectionItems is parsed from the preference string. CollectionList is derived from it,
     * with one Goods for each saved item, and is what the grid shows on the shelf tab.
     */
    private List<CollectionItem> collectionItems;
    private List<Goods> CollectionList;
    private RecycleViewAdapter recycleViewAdapter;
    private ListViewAdapter listViewAdapter,applistViewAdapter,freelistViewAdapter;
    /**
     * top_index is the current tab, 0 to 3, and is read by every answer callback. left_index and
     * free_left_index hold the last selected category for the focus listeners. app_left_index
     * picks the grid type on the shelf tab: 0 gives NORMAL and 1 gives SPECIAL.
     */
    private int left_index = 0,top_index = 0,app_left_index = 0,free_left_index = 0;
    private String [] topArrays;
    private TextView time,recomment_desc,recomment_name;
    private ImageView recomment_imageview;
    private LinearLayout recomment_layout,listview_layout,app_listview_layout,free_listvie_layout;
    private RecyclerView recyclerView;
    private GridLayoutManager mgr;
    private CustomProgressDialog dialog;
    private DeleteDialog delete_dialog;
    private boolean flag;
    /**
     * Labels of the shelf tab's side list, at positions 0 and 1. Their order is what the
     * app_left_index checks rely on.
     */
    private List<String> minesStrings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.COLLECTION_ACTION);
        // The receiver rebuilds the collection list on every COLLECTION_ACTION broadcast,
        // including the one this activity sends after a delete. It stays registered until
        // onDestroy, so books saved in the reader also reach the shelf.
        registerReceiver(collectionBroad,intentFilter);
        // Opens the UDP connection through the shared instance. onDestroy closes it through the
        // same getInstance call.
        UDPServer.getInstance(this).createConnect();

        minesStrings = new ArrayList<>();
        minesStrings.add("我的书架");
        minesStrings.add("热门应用");

        dialog = new CustomProgressDialog(this);
        // This runs before initView, so recycleViewAdapter is still null here. top_index is 0 at
        // this point, which keeps the refresh from touching the adapter.
        refreshCollectionData();

        recomment_layout = (LinearLayout) findViewById(R.id.recomment_layout);
        listview_layout = (LinearLayout) findViewById(R.id.left_listview_layout);
        app_listview_layout = (LinearLayout) findViewById(R.id.app_left_listview_layout);
        free_listvie_layout = (LinearLayout) findViewById(R.id.free_left_listview_layout);

        // The tab listener uses mgr and recycleViewAdapter. Both are set by initView, before the
        // strip's first layout selects a tab.
        initTop();
        initRecommend();
        initListViewData();
        initAppLeftListView();
        initView();
    }

    /**
     * Fills the tab strip from the top_array resource. Its selection listener is the single place
     * that reconfigures the grid for a tab.
     */
    private void initTop() {
        topArrays = getResources().getStringArray(R.array.top_array);
        gridview = (GridView) findViewById(R.id.top_gridview);

        TopAdapter adapter = new TopAdapter(topArrays);
        gridview.setAdapter(adapter);
        gridview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    gridview.requestFocus();
                    gridview.setSelection(top_index);
                    // On gaining focus the strip reselects the stored tab, so focus comes back to
                    // the last chosen tab, and that tab's cell is painted with the focused
                    // background and text colours.
                    gridview.getChildAt(top_index).setBackgroundResource(R.drawable.top_btn_bg);
                    TextView textView = (TextView) gridview.getChildAt(top_index).findViewById(R.id.mine);
                    textView.setTextColor(getResources().getColorStateList(R.color.top_btn_tx_bg));
                }else {
                    // On losing focus the current tab's cell gets another background and gray
                    // text, so the chosen tab stays marked while focus is elsewhere.
                    View view = gridview.getChildAt(top_index);
                       view.setBackgroundResource(R.drawable.test_select);
                        TextView textView = (TextView) gridview.getChildAt(top_index).findViewById(R.id.mine);
                        textView.setTextColor(getResources().getColor(android.R.color.darker_gray));

                }
            }
        });

        gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored first, so that answers arriving later can tell which tab is showing.
                top_index = position;
                // Each case sets the span count, the adapter offset and type, which side layout is
                // visible, and the data. For example, tab 0 shows 3 columns with offset 1 and no
                // side list, while tabs 1 to 3 show 4 columns with offset 0 and their own side
                // list.
                switch (position){
                    case 0://精选
                        mgr.setSpanCount(3);
                        recycleViewAdapter.setOffset(1);
                        recycleViewAdapter.setType(Constant.NORMAL);
                        recycleViewAdapter.notifyDataSetChanged();

                        listview_layout.setVisibility(View.GONE);
                        app_listview_layout.setVisibility(View.GONE);
                        free_listvie_layout.setVisibility(View.GONE);

                        recomment_layout.setVisibility(View.VISIBLE);

                        // Until the recommend answer arrives, an empty list is used, as on the
                        // other tabs.
                        if (RecommendGoodsList == null)
                            RecommendGoodsList = new ArrayList<>();
                        recycleViewAdapter.setData(RecommendGoodsList);
                        recycleViewAdapter.notifyDataSetChanged();
                        break;
                    case 1://小说
                        mgr.setSpanCount(4);
                        recycleViewAdapter.setOffset(0);
                        recycleViewAdapter.setType(Constant.NORMAL);
                        recycleViewAdapter.notifyDataSetChanged();

                        listview_layout.setVisibility(View.VISIBLE);

                        if (StacksGoodsList == null)
                            StacksGoodsList = new ArrayList<>();
                        recycleViewAdapter.setData(StacksGoodsList);
                        recycleViewAdapter.notifyDataSetChanged();

                        recomment_layout.setVisibility(View.GONE);
                        free_listvie_layout.setVisibility(View.GONE);
                        app_listview_layout.setVisibility(View.GONE);

                        break;
                    case 2://免费
                        mgr.setSpanCount(4);
                        recycleViewAdapter.setOffset(0);
                        recycleViewAdapter.setType(Constant.NORMAL);
                        recycleViewAdapter.notifyDataSetChanged();

                        listview_layout.setVisibility(View.GONE);

                        recomment_layout.setVisibility(View.GONE);
                        free_listvie_layout.setVisibility(View.VISIBLE);

                        if (FreeGoodsList == null)
                            FreeGoodsList = new ArrayList<>();
                        recycleViewAdapter.setData(FreeGoodsList);
                        recycleViewAdapter.notifyDataSetChanged();

                        app_listview_layout.setVisibility(View.GONE);
                        break;
                    case 3: //收藏
                        mgr.setSpanCount(4);
                        recycleViewAdapter.setOffset(0);
                        // On the shelf tab the grid type follows the side list. The hot-apps entry
                        // (index 1) gives SPECIAL and the shelf entry gives NORMAL, the same rule
                        // that app_left_listview's listener applies.
                        if(app_left_index == 1){
                            recycleViewAdapter.setType(Constant.SPECIAL);
                            recycleViewAdapter.notifyDataSetChanged();
                        }else{
                            recycleViewAdapter.setType(Constant.NORMAL);
                            recycleViewAdapter.notifyDataSetChanged();
                        }

                        listview_layout.setVisibility(View.GONE);
                        recomment_layout.setVisibility(View.GONE);
                        free_listvie_layout.setVisibility(View.GONE);
                        app_listview_layout.setVisibility(View.VISIBLE);

                        // CollectionList is never null here, because refreshCollectionData creates
                        // it in onCreate.
                        recycleViewAdapter.setData(CollectionList);
                        recycleViewAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Only looks up the header views. initData fills them from the first recommended item.
     */
    public void initRecommend(){// 精选
        recomment_imageview = (ImageView) findViewById(R.id.recomment_imageView);
        recomment_desc = (TextView) findViewById(R.id.recomment_desc);
        recomment_name = (TextView) findViewById(R.id.recommnt_name);
    }

    /**
     * Called from the category answer only, because the adapter needs leftListViewType to be
     * non-null.
     */
    private void initLeftListView() {// 小说
        left_listview = (MyListView) findViewById(R.id.left_listview);
        left_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                left_index = position;
                // Clears every choice flag, so no category carries the marker while focus is in
                // the list. The focus listener sets the flag again for left_index when focus
                // leaves.
                for (Type type : leftListViewType){
                    type.setChoice(false);
                }
                listViewAdapter.notifyDataSetChanged();

                // The chosen category's ic_id starts a new goods request. Every selection,
                // including the first one made when the list fills, sends its own request.
                Type type = (Type) parent.getAdapter().getItem(position);
                initLeftListViewTypeData(type.getIc_id());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        left_listview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves, the last selected category is marked again so it stays
                // visible. Example: select item 2, move right, and item 2 gets choice true.
                if (!hasFocus)
                    leftListViewType.get(left_index).setChoice(true);
                listViewAdapter.notifyDataSetChanged();
            }
        });

        listViewAdapter = new ListViewAdapter(leftListViewType);
        left_listview.setAdapter(listViewAdapter);
    }

    /**
     * Requests the category list with fixed sp_id and source values, and shows the progress dialog
     * until success or error.
     */
    private void initListViewData() {//小说分类
        dialog.show();
        final RequestParams params = new RequestParams();
        params.put("sp_id", "9");
        params.put("source", "2");

        OkHttpUtils.getInstance();
        OkHttpUtils.post(ApiHelper.getType())
                    .params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            dialog.hide();
                            Gson gson = new Gson();
                            // The same string is parsed twice, so the two lists hold separate Type
                            // objects, and choice flags set in one list never show in the other.
                            leftListViewType = gson.fromJson(s,TypeModel.class).getContent();
                            freeListViewType = gson.fromJson(s,TypeModel.class).getContent();

                            // Both side lists are built only after the categories arrive, because
                            // their adapters need these lists. The first category of each, when
                            // there is one, is marked and loaded.
                            initLeftListView();
                            initFreeLeftListView();

                            // With no categories, no goods are requested, and the novel and free
                            // tabs keep an empty grid.
                            if (leftListViewType.size() != 0){
                                leftListViewType.get(0).setChoice(true);
                                initLeftListViewTypeData(leftListViewType.get(0).getIc_id());
                            }

                            if (freeListViewType.size() != 0) {
                                freeListViewType.get(0).setChoice(true);
                                initFreeListViewTypeData(freeListViewType.get(0).getIc_id());
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            dialog.hide();
                            showToast(msg);
                        }

                        @Override
                        public void onTokenInvalid() {

                        }
                    });

    }

    /**
     * Loads the goods of one novel category. ic_id is the only parameter that varies between
     * calls.
     */
    public void initLeftListViewTypeData(String ic_id) {
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("ic_id",ic_id);
        params.put("sp_id","9");
        params.put("page","1");
        params.put("num","30");

        OkHttpUtils.getInstance();
        OkHttpUtils.post(ApiHelper.getGoods())
                    .params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            dialog.hide();
                            GsonBuilder gsonb = new GsonBuilder().serializeNulls();
                            Gson gson = gsonb.create();

                            // Each response replaces the list, and the grid data while the novel tab
                            // is current.
                            StacksGoodsList = gson.fromJson(s,new TypeToken<List<Goods>>(){}.getType());
                            if (top_index == 1) {
                                recycleViewAdapter.setData(StacksGoodsList);
                                recycleViewAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            dialog.hide();
                            showToast(msg);
                        }

                        @Override
                        public void onTokenInvalid() {

                        }
                    });

        }

    /**
     * Same request as initLeftListViewTypeData, with the added ig_paytype parameter, and the
     * answer goes to FreeGoodsList.
     */
    private void initFreeListViewTypeData(String ic_id) {//免费
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("ic_id",ic_id);
        params.put("sp_id","9");
        params.put("ig_paytype","1");//1 为免费
        params.put("page","1");
        params.put("num", "30");

        OkHttpUtils.getInstance();
        OkHttpUtils.post(ApiHelper.getGoods())
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        dialog.hide();
                        GsonBuilder gsonb = new GsonBuilder().serializeNulls();
                        Gson gson = gsonb.create();

                        // Each response replaces FreeGoodsList, and the grid data while the free tab
                        // is current.
                        FreeGoodsList = gson.fromJson(s,new TypeToken<List<Goods>>(){}.getType());
                        if (top_index == 2) {
                            recycleViewAdapter.setData(FreeGoodsList);
                            recycleViewAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        dialog.hide();
                        showToast(msg);
                    }

                    @Override
                    public void onTokenInvalid() {

                    }
                });
    }

    /**
     * Side list for the shelf tab, built from minesStrings with only the names set. Selecting an
     * entry changes only the grid type; the data stays CollectionList.
     */
    private void initAppLeftListView() {//我的书架以及热门应用
        app_left_listview = (MyListView) findViewById(R.id.app_left_listview);

        List<Type> list = new ArrayList<>();
        for (String str : minesStrings){
            Type type = new Type();
            type.setIc_name(str);
            list.add(type);
        }
        applistViewAdapter = new ListViewAdapter(list);

        app_left_listview.setAdapter(applistViewAdapter);
        app_left_listview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){//获得焦点
                    // On gaining focus the selected entry gets the focused background and the
                    // state-list text colour.
                    app_left_listview.getChildAt(app_left_index).setBackgroundResource(R.drawable.left_item_bg);
                    TextView textView = (TextView) app_left_listview.getChildAt(app_left_index).findViewById(R.id.type);
                    textView.setTextColor(getResources().getColorStateList(R.color.top_btn_tx_bg));

                }else {//失去焦点，要设置原来的背景
                    // On losing focus the selected entry keeps a blue background and white text,
                    // so the chosen entry stays marked.
                    app_left_listview.getChildAt(app_left_index).setBackgroundResource(R.mipmap.left_item_focus_blue);
                    TextView textView = (TextView) app_left_listview.getChildAt(app_left_index).findViewById(R.id.type);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        app_left_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                app_left_index = position;


                // Position 0, the shelf, draws the grid as NORMAL, and position 1 as SPECIAL, even
                // when another tab is showing.
                if(position == 0){
                    recycleViewAdapter.setType(Constant.NORMAL);
                    recycleViewAdapter.notifyDataSetChanged();
                }else {
                    recycleViewAdapter.setType(Constant.SPECIAL);
                    recycleViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Same pattern as initLeftListView, over freeListViewType. It is called only from the category
     * answer, for the same reason.
     */
    private void initFreeLeftListView() {// 免费
        free_left_listview = (MyListView) findViewById(R.id.free_left_listview);
        freelistViewAdapter = new ListViewAdapter(freeListViewType);
        free_left_listview.setAdapter(freelistViewAdapter);
        free_left_listview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    freeListViewType.get(free_left_index).setChoice(true);
                freelistViewAdapter.notifyDataSetChanged();
            }
        });
        free_left_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears all flags while focus is inside the list. The focus listener above marks
                // free_left_index again when focus leaves.
                free_left_index = position;
                for (Type type : freeListViewType){
                    type.setChoice(false);
                }
                freelistViewAdapter.setData(freeListViewType);
                freelistViewAdapter.notifyDataSetChanged();


                // Each selection requests the goods of that category, and the answer replaces
                // FreeGoodsList.
                Type type = (Type) parent.getAdapter().getItem(position);
                initFreeListViewTypeData(type.getIc_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Sets up the shared grid with its click, key and focus handling, then starts the recommend
     * request and the clock.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
           // Starts with 3 columns, which matches tab 0, the tab selected first.
           mgr = new GridLayoutManager(this,3);
          recyclerView.setLayoutManager(mgr);
        // The grid adapter and all of its listeners are created before any answer, so every
        // tab works whichever comes first, the strip's first selection or an answer.
        recycleViewAdapter = new RecycleViewAdapter(MainActivity.this,Constant.NORMAL,new ArrayList<Goods>());
        recyclerView.setAdapter(recycleViewAdapter);
        recycleViewAdapter.setOnItemClickListener(new MyOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
               // On the shelf tab the grid rows are Goods built from saved items, so the click is
               // resolved against collectionItems to recover the reading position.
               if(top_index == 3){
                   Goods goods = recycleViewAdapter.getGoods(position);
                   // refreshCollectionData copies each bookid into the Goods url, so the ids
                   // match. The first match opens ContentActivity with its chapters, index, cover,
                   // name and pay type. With no match, nothing starts.
                   for (CollectionItem item : collectionItems){
                       if (goods.getUrl().equals(item.getBookid())){
                           Intent intent = new Intent(MainActivity.this,ContentActivity.class);
                           intent.putExtra(Constant.BOOKID,item.getBookid());
                           intent.putExtra(Constant.CHAPTERINFO, (Serializable) item.getChapterids());
                           intent.putExtra(Constant.INDEX, item.getIndex());
                           intent.putExtra(Constant.BOOKICON, item.getCover());
                           intent.putExtra(Constant.BOOKNAME,item.getName());
                           intent.putExtra(Constant.PAYTYPE,item.getPayType());
                           intent.putExtra(Constant.FROMCOLLECTION,true);
                           startActivity(intent);
                           break;
                       }
                   }
               }else {
                   //进入到小说目录页面
                   Goods goods = recycleViewAdapter.getGoods(position);

                   // Every other tab opens the chapter list and passes the whole Goods as the
                   // "goods" extra.
                   Intent intent = new Intent(MainActivity.this, ChapterActivity.class);
                   intent.putExtra("goods",goods);
                   startActivity(intent);
               }

            }
        });

        // The key listener acts only on the shelf tab, where it offers to delete the book in that
        // row.
        recycleViewAdapter.setOnKeyListener(new RecyclerOnKeyListener() {
            @Override
            public void onKeyListener(View v, final int position) {
               if (top_index == 3){
                   // The dialog is created once and reused. Its listener is replaced on each
                   // press, so sure() acts on the position of the latest press.
                   if (delete_dialog == null) {
                       delete_dialog = new DeleteDialog(MainActivity.this);
                   }
                   delete_dialog.setOnCollectionListener(new CollectionSelectCallBack() {
                       @Override
                       public void sure() {
                           // The book of the row the menu key was pressed on.
                           String id = recycleViewAdapter.getGoods(position).getUrl();

                           // Removes only the first entry whose bookid matches. The broadcast goes
                           // out only when an entry was removed, and the receiver rebuilds
                           // CollectionList from preferences.
                           for (int i=0;i<collectionItems.size();i++){
                               if (id.equals(collectionItems.get(i).getBookid())){
                                   collectionItems.remove(i);
                                   sendBroadcast(new Intent(Constant.COLLECTION_ACTION));
                                   break;
                               }
                           }

                           // The remaining list is written back whether or not a match was found.
                           // Example: three saved books, one deleted, gives a two-element JSON
                           // array under Constant.COLLECTION.
                           Gson gson = new Gson();
                           String result = gson.toJson(collectionItems);

                           PreferenceUtil.setString(MainActivity.this,"",Constant.COLLECTION,result);
                       }

                       @Override
                       public void cancel() {
                           delete_dialog.dismiss();
                       }
                   });

                   delete_dialog.show();
               }

            }
        });

        // Gaining focus passes it on to the first visible child. With no children, focus stays on
        // the RecyclerView itself.
        recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {//获得焦点时交给第一个子项
                    int childcount = recyclerView.getChildCount();
                    if (childcount > 0) {
                        recyclerView.getChildAt(0).requestFocus();
                    }
                }
            }
        });

          // Runs after recycleViewAdapter exists, because the answer may push data into it.
          initData();

        time = (TextView) findViewById(R.id.time);
        // Shows the time at once, so the clock is not blank during the first second. "hh:mm" is
        // 12-hour with a leading zero; for example, 14:05 shows as 02:05.
        long sysTime = System.currentTimeMillis();
        CharSequence sysTimeStr = DateFormat.format("hh:mm", sysTime);
        time.setText(sysTimeStr);
        new TimeThread().start();
    }

    /**
     * Requests the recommend list with fixed es_id and pageNum values.
     */
    private void initData(){
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("es_id","9");
        params.put("pageNum","10");
        OkHttpUtils.getInstance();
        OkHttpUtils.post(ApiHelper.getRecommend()).params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            dialog.hide();
                            Gson gson = new Gson();
                            RecommendGoodsList = gson.fromJson(s,new TypeToken<List<Goods>>(){}.getType());
                            // The grid shows the answer only while the recommend tab is current.
                            if (top_index == 0) {
                                recycleViewAdapter.setData(RecommendGoodsList);
                                recycleViewAdapter.notifyDataSetChanged();
                            }
                            // The header shows the first recommended item, when there is one.
                            if (RecommendGoodsList.size() == 0)
                                return;
                            // Name, description and cover all come from item 0. Glide caches the
                            // image on disk and shows the launcher icon until it loads.
                            recomment_name.setText(RecommendGoodsList.get(0).getName());
                            recomment_desc.setText(RecommendGoodsList.get(0).getDesc());
                            Glide.with(MainActivity.this)
                                    .load(RecommendGoodsList.get(0).getCover())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.mipmap.ic_launcher)
                                    .centerCrop()
                                    .into(recomment_imageview);


                        }

                        @Override
                        public void onError(String msg) {
                            dialog.hide();
                            showToast(msg);
                        }

                        @Override
                        public void onTokenInvalid() {

                        }
                    });

    }

    /**
     * Each broadcast reparses the preference string, so the shelf reflects whatever was last
     * saved.
     */
    private BroadcastReceiver collectionBroad = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                refreshCollectionData();
        }
    };

    private void showToast(String des){
        Toast.makeText(this,des,Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs off the main thread and changes no views itself. Each tick only sends a message for
     * mHandler to handle.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {
            // The loop ends once the activity is destroyed. An interrupt is only printed.
            do {
                try {
                    Thread.sleep(1000);
                    // what 0 is the only code that mHandler handles; any other value is ignored.
                    Message msg = new Message();
                    msg.what = 0;  //消息(一个整型值)
                    mHandler.sendMessage(msg);// 每隔1秒发送一个msg给mHandler
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!isDestroyed());
        }
    }
    //在主线程里面处理消息并更新UI界面
    private Handler mHandler = new Handler() {
        // Created during field initialisation on the main thread, so the clock text is set on that
        // thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    long sysTime = System.currentTimeMillis();
                    CharSequence sysTimeStr = DateFormat.format("hh:mm", sysTime);
                    time.setText(sysTimeStr);
                    break;
            }
        }
    };

    private void requestFocus(View view){
        view.requestFocus();
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocusFromTouch();
    }

    /**
     * Rebuilds collectionItems and CollectionList from the saved JSON string. It runs in onCreate
     * and on every COLLECTION_ACTION broadcast.
     */
    private void refreshCollectionData(){//动态刷新数据
        String collection = PreferenceUtil.getString(this,"",Constant.COLLECTION,"");
        // A missing or empty preference gives an empty list, so the rest of the method never sees
        // null.
        if(!TextUtils.isEmpty(collection)){  //初始化收藏的数据
            Gson gson = new Gson();
            collectionItems = gson.fromJson(collection,new TypeToken<List<CollectionItem>>(){}.getType());
        }else {
            collectionItems = new ArrayList<>();
        }

        // The same CollectionList object is cleared and refilled rather than replaced.
        if(CollectionList == null)
            CollectionList = new ArrayList<>();
        else
            CollectionList.clear();

        if(collectionItems.size() != 0){ //初始化收藏页面 刷新
            for(CollectionItem collectionItem : collectionItems){
                // Example: a saved item with bookid B, name N and cover C becomes a Goods with url
                // B, name N and cover C, plus its pay type.
                Goods goods = new Goods();
                goods.setCover(collectionItem.getCover());
                goods.setName(collectionItem.getName());
                goods.setUrl(collectionItem.getBookid());
                goods.setPaytype(collectionItem.getPayType());

                CollectionList.add(goods);
            }
        }

        // Only the shelf tab shows this list now. Other tabs read CollectionList when they switch
        // to tab 3.
        if(top_index == 3){
            recycleViewAdapter.setData(CollectionList);
            recycleViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // collectionBroad is set at field initialisation and registered in onCreate, so it is
        // unregistered here.
        if(collectionBroad != null){
            unregisterReceiver(collectionBroad);
        }

        UDPServer.getInstance(this).closeConnect();

        super.onDestroy();
    }
}
