/*
 * Builds the home screen of a novel reader with three top tabs: a recommendation page, a paged
 * book catalogue split by category, and the user's collection. onCreate registers two broadcast
 * receivers and opens the UDP connection, then wires the views and fires network requests whose
 * callbacks build adapters and fill the grids. One NovelRecycleViewAdapter is shared by the
 * catalogue and collection tabs, and top_index decides which list it shows and how clicks and key
 * presses act. The collection is stored as JSON in preferences, and refreshCollectionData rebuilds
 * collectionItems and CollectionList from it after broadcasts and page loads.
 */
package com.norbeto.novel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amt.servercontrol.utils.UDPServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.StringCallback;
import com.norbeto.novel.OkHttpUtils.model.RequestParams;
import com.norbeto.novel.adapter.ListViewAdapter;
import com.norbeto.novel.adapter.NovelRecycleViewAdapter;
import com.norbeto.novel.adapter.RecycleViewAdapter;
import com.norbeto.novel.adapter.TopAdapter;
import com.norbeto.novel.callback.CollectionSelectCallBack;
import com.norbeto.novel.callback.MyOnItemClickListener;
import com.norbeto.novel.callback.RecyclerOnKeyListener;
import com.norbeto.novel.model.CollectionItem;
import com.norbeto.novel.model.Goods;
import com.norbeto.novel.model.QueryModel;
import com.norbeto.novel.model.Type;
import com.norbeto.novel.model.TypeModel;
import com.norbeto.novel.model.VersionModel;
import com.norbeto.novel.net.ApiHelper;
import com.norbeto.novel.server.AutoCheckVersionService;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.DeleteDialog;
import com.norbeto.novel.utils.FocusGridLayoutManager;
import com.norbeto.novel.utils.ImageTool;
import com.norbeto.novel.utils.MyListView;
import com.norbeto.novel.utils.MyRecyclerView;
import com.norbeto.novel.utils.PreferenceUtil;
import com.norbeto.novel.utils.UpdateVersionDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Home activity; most state below is filled in by asynchronous request callbacks and read by
 * selection, click and key listeners, so many fields stay null until their request has succeeded.
 */
public class MainActivityFreeBeta extends AppCompatActivity {
    private GridView gridview;
    private DeleteDialog delete_dialog;
    private MyListView app_left_listview;

            private String[] topArrays;
    /**
     * Passed as the type argument of initNovelData for every catalogue load.
     */
    public static int STACKS = 1;
    /**
     * Position last selected in the category list; the load-more handler uses it to pick which
     * category's next page to fetch.
     */
    private int left_index = 0;
    /**
     * Selected top tab: 0 recommendations, 1 catalogue, 2 collection; read by the grid's click and
     * key handlers, by load-more and by refreshCollectionData.
     */
    private int top_index = 0;
    /**
     * Set to the position selected in the collection side list.
     */
    private int app_left_index = 0;
            /**
             * Next catalogue page to request; starts at 1, is reset to 1 on a category change and
             * is incremented after each successful response.
             */
            private int page = 1;
    /**
     * Holds the result last parsed by query.
     */
    private QueryModel model;
    private RecycleViewAdapter recom_recycleViewAdapter;
    private NovelRecycleViewAdapter novel_recyclerViewAdapter;
    private MyListView books_listview;
    private ListViewAdapter bookslistViewAdapter;
    private ListViewAdapter applistViewAdapter;
    private FocusGridLayoutManager mgr;
    private FocusGridLayoutManager recom_mgr;
    private MyRecyclerView recyclerView;
    private MyRecyclerView recommendRecycleView;
    private TextView recomment_name;
    private TextView author;
    private TextView browse;
    private TextView desc;
    private ImageView tag;
    private ImageView recomment_icon;
    private RelativeLayout rl;
    //data
    private List<Type> booksListViewType;
    /**
     * Null until the recommendation request succeeds; the header click checks for null and empty
     * before using the first item.
     */
    private List<Goods> RecommendGoodsList;

    /**
     * Catalogue books, grown by appending each loaded page and cleared when the category changes.
     */
    private List<Goods> StacksNovelData;
    /**
     * Goods built from collectionItems in the same order, so a grid position in the collection tab
     * indexes this list.
     */
    private List<Goods> CollectionList;
    /**
     * Parsed stored collection; after a delete it is serialized back to preferences.
     */
    private List<CollectionItem> collectionItems;
    /**
     * Labels of the collection side list; one entry is added in onCreate, and each becomes a Type
     * when the category request succeeds.
     */
    private ArrayList<String> minesStrings;

    private LinearLayout recomment_layout_new_ll;
    private LinearLayout left_listview_layout;
    private LinearLayout app_left_listview_layout;
    private LinearLayout novel_layout_new_root;
    /**
     * Category id of the last catalogue request; 0 means none yet, so the first call only records
     * the id.
     */
    private int oldIcId = 0;
    /**
     * Created with the activity and bound to the thread that builds it; used to delay the version
     * service start.
     */
    private Handler mHandler = new Handler();
    /**
     * Reloads the collection whenever COLLECTION_ACTION arrives, including the broadcast this
     * activity sends after a delete.
     */
    private BroadcastReceiver collectionBroad = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCollectionData();
        }
    };

    /**
     * Expects a serializable VersionInfo under "info" and shows an update dialog whose install
     * callback hands the downloaded file to the system package installer.
     */
    private BroadcastReceiver versionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            VersionModel.VersionInfo info = (VersionModel.VersionInfo) intent.getSerializableExtra("info");
            UpdateVersionDialog dialog = new UpdateVersionDialog(MainActivityFreeBeta.this, 2, info.url, info.updateDesc, info.appFilename, new UpdateVersionDialog.InstallListener() {
                @Override
                public void install(File file) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the installer start as its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    };

    /**
     * Listens for BROADCAST_MY; must be paired with unregister, which onDestroy calls.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_MY);
        this.registerReceiver(versionReceiver, filter);
    }

    /**
     * Unregisters versionReceiver, which the field initializer always sets.
     */
    public void unregister() {
        if (versionReceiver != null)
            this.unregisterReceiver(versionReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.COLLECTION_ACTION);
        // Kept registered for the whole activity lifetime so collection changes made elsewhere
        // refresh the grid.
        this.registerReceiver(collectionBroad, filter);
        register();//注册广播
        // The connection opened here is closed in onDestroy.
        UDPServer.getInstance(this).createConnect();
        minesStrings = new ArrayList<>();
        minesStrings.add("我的书架");
        // onCreate already runs on the UI thread, so runOnUiThread executes this block at once
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // initTop's listener touches layouts that initLeftView looks up; it only does so
                // when a selection arrives, which happens after this block has run both.
                initTop();
                initRecommend();
                initLeftView();
                submitInfo();
                // After 500 ms the version check service is started; the application info lookup
                // before it has its result discarded.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        Intent launchIntent = new Intent(MainActivityFreeBeta.this, AutoCheckVersionService.class);
                        startService(launchIntent);
                    }
                }, 500);

            }
        });

    }

    /**
     * Builds the tab strip from free_top_array; selecting a tab swaps which root layout and side
     * list are visible and which list the shared grid adapter shows.
     */
    private void initTop() {
        topArrays = getResources().getStringArray(R.array.free_top_array);
        gridview = (GridView) findViewById(R.id.top_gridview);
        final TopAdapter adapter = new TopAdapter(topArrays);
        gridview.setAdapter(adapter);
        gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                top_index = position;
                switch (position) {
                    case 0:
                        recomment_layout_new_ll.setVisibility(View.VISIBLE);
                        novel_layout_new_root.setVisibility(View.GONE);
                        break;
                    case 1:
                        recomment_layout_new_ll.setVisibility(View.GONE);
                        novel_layout_new_root.setVisibility(View.VISIBLE);
                        left_listview_layout.setVisibility(View.VISIBLE);
                        app_left_listview_layout.setVisibility(View.GONE);
                        // Gives the catalogue tab a list to show even before any page has loaded.
                        if (StacksNovelData == null) {
                            StacksNovelData = new ArrayList<>();
                        }
                        // The adapter stays null until the first catalogue page arrives or the
                        // collection tab is opened.
                        if (novel_recyclerViewAdapter != null) {
                            novel_recyclerViewAdapter.setData(StacksNovelData);
                            novel_recyclerViewAdapter.notifyDataSetChanged();
                        }

                        break;
                    case 2:
                        recomment_layout_new_ll.setVisibility(View.GONE);
                        novel_layout_new_root.setVisibility(View.VISIBLE);
                        left_listview_layout.setVisibility(View.GONE);
                        app_left_listview_layout.setVisibility(View.VISIBLE);
                        if (novel_recyclerViewAdapter == null) {
                            // My books shown before any stacks page: the grid starts here.
                            initNovelAdapter();
                            refreshCollectionData();
                        }
                        // After initNovelAdapter and refreshCollectionData the adapter exists and
                        // CollectionList is filled, so both calls are safe here.
                        novel_recyclerViewAdapter.setData(CollectionList);
                        novel_recyclerViewAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Looks up the recommendation header views; clicking the header opens the first recommended
     * book, and does nothing until a non-empty list has loaded.
     */
    private void initRecommend() {
        recomment_icon = (ImageView) findViewById(R.id.recomment_icon);
        recomment_name = (TextView) findViewById(R.id.name);
        author = (TextView) findViewById(R.id.author);
        browse = (TextView) findViewById(R.id.browse);
        desc = (TextView) findViewById(R.id.desc);
        tag = (ImageView) findViewById(R.id.tag);
        rl = (RelativeLayout) findViewById(R.id.recommend_layout_new_rl);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecommendGoodsList == null || RecommendGoodsList.size() == 0) {
                    return;
                }
                startChapter(RecommendGoodsList.get(0));
            }
        });
    }

    /**
     * Looks up the tab layouts and both side lists, sets up the two grids and starts the
     * recommendation and category requests.
     */
    private void initLeftView() {
        recomment_layout_new_ll = (LinearLayout) findViewById(R.id.recomment_layout_new_root);
        novel_layout_new_root = (LinearLayout) findViewById(R.id.novel_layout_new_root);
        left_listview_layout = (LinearLayout) findViewById(R.id.left_listview_layout);
        app_left_listview_layout = (LinearLayout) findViewById(R.id.app_left_listview_layout);
        books_listview = (MyListView) findViewById(R.id.left_listview);
        books_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                left_index = position;
                // Page goes back to 1 on every selection; initNovelData also resets it when the
                // category id differs from the last one.
                page = 1;//书籍
                // The adapter items are the Type objects from the category response, so ic_id is
                // the category id sent to the server.
                Type type = (Type) parent.getAdapter().getItem(position);
                System.out.println("1");
                initNovelData(type.getIc_id(), STACKS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Position 0 switches the shared grid to NORMAL display, every other position to SPECIAL.
        app_left_listview = (MyListView) findViewById(R.id.app_left_listview);
        app_left_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                app_left_index = position;
                //0 表示我的藏书 ，其他表示我的应用
                if (position == 0) {
                    novel_recyclerViewAdapter.setType(Constant.NORMAL);
                    novel_recyclerViewAdapter.notifyDataSetChanged();
                } else {
                    novel_recyclerViewAdapter.setType(Constant.SPECIAL);
                    novel_recyclerViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        recommendRecycleView = (MyRecyclerView) findViewById(R.id.recomment_recyclerview);
        // Recommendations use a three-column grid, the book grid below uses four columns.
        recom_mgr = new FocusGridLayoutManager(this, 3);
        recommendRecycleView.setLayoutManager(recom_mgr);
        recyclerView = (MyRecyclerView) findViewById(R.id.novel_recyclerview);
        // Only the catalogue tab pages; it requests the next page of the category at left_index,
        // using page as advanced by the last success.
        recyclerView.setLoadingData(new MyRecyclerView.LoadingData() {
            @Override
            public void onLoadMore() {
                switch (top_index) {
                    case 1:
                        initNovelData(booksListViewType.get(left_index).getIc_id(), STACKS);
                        break;
                }
            }
        });

        // The grid itself is not focusable; when focus lands on it anyway, the listener below
        // passes it to the first visible child.
        recyclerView.setFocusable(false);

        recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (recyclerView.getChildCount() > 0) {
                        recyclerView.getChildAt(0).requestFocus();
                    }
                }
            }
        });
        mgr = new FocusGridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mgr);
        //初始化推荐
        initRecyclerRecommendData();
        getListTypeData();
    }

    /**
     * 获取推荐数据 *
     */
    private void initRecyclerRecommendData() {
        RequestParams params = new RequestParams();
        String sp_id = "9";
        params.put("es_id", sp_id);
        params.put("pageNum", "30");
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post(ApiHelper.getRecommend())
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Gson gson = new Gson();
                        RecommendGoodsList = gson.fromJson(s,
                                new TypeToken<List<Goods>>() {
                                }.getType());
                        // A fresh adapter is created on each success, and item clicks open the
                        // chapter screen for that position.
                        recom_recycleViewAdapter = new RecycleViewAdapter(MainActivityFreeBeta.this, Constant.NORMAL, RecommendGoodsList);
                        recom_recycleViewAdapter
                                .setOnItemClickListener(new MyOnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        startChapter(recom_recycleViewAdapter.getGoods(position));
                                    }
                                });
                        recommendRecycleView.setAdapter(recom_recycleViewAdapter);

                        // Hands focus from the grid to its first child, as the book grid does.
                        recommendRecycleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    if (recommendRecycleView.getChildCount() > 0) {
                                        recommendRecycleView.getChildAt(0).requestFocus();
                                    }
                                }
                            }
                        });
                        // The header shows the first recommended book, when there is one.
                        if (RecommendGoodsList.size() == 0)
                            return;
                        recomment_name.setText(RecommendGoodsList.get(0).getName());
                        recomment_name.setVisibility(View.VISIBLE);
                        author.setText("作者：" + RecommendGoodsList.get(0).getAuthor());
                        desc.setText(RecommendGoodsList.get(0).getDesc());
                        // Fixed text, not taken from the response.
                        browse.setText("32万人最近看过");
                        tag.setVisibility(View.VISIBLE);
                        // Paytype "1" shows the free badge; any other value shows the paid badge
                        // if the ISORDER preference is true, otherwise the charge badge.
                        if (RecommendGoodsList.get(0).getPaytype().equals("1")) {
                            tag.setBackgroundResource(R.drawable.icon_free);
                        } else {
                            if (PreferenceUtil.getBoolean(MainActivityFreeBeta.this, "", Constant.ISORDER, false)) {
                                tag.setBackgroundResource(R.drawable.icon_paid);
                            } else {
                                tag.setBackgroundResource(R.drawable.icon_charge);
                            }
                        }
                        ImageTool.down(MainActivityFreeBeta.this, RecommendGoodsList.get(0).getCover(), recomment_icon);
                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onTokenInvalid() {
                    }
                });
    }


    /**
     * 获取小说分类的数据 *
     */
    private void getListTypeData() {
        RequestParams params = new RequestParams();
        String sp_id = "9";
        params.put("sp_id", sp_id);
        params.put("source", "2");
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post(ApiHelper.getType())
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Gson gson = new Gson();
                        TypeModel model = gson.fromJson(s, TypeModel.class);
                        // This list is what the load-more handler indexes with left_index.
                        booksListViewType = model.getContent();
                        bookslistViewAdapter = new ListViewAdapter(
                                booksListViewType);
                        books_listview.setAdapter(bookslistViewAdapter);
                        List<Type> App_ListViewDatas = new ArrayList<>();
                        // Each label becomes a Type with only its name set, since that list never
                        // triggers a category request.
                        for (String string : minesStrings) {
                            Type type = new Type();
                            type.setIc_name(string);
                            App_ListViewDatas.add(type);
                        }
                        applistViewAdapter = new ListViewAdapter(
                                App_ListViewDatas);
                        app_left_listview.setAdapter(applistViewAdapter);
                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onTokenInvalid() {
                    }
                });
    }

    private void showToast(String des) {
        Toast.makeText(this, des, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取小说*
     */
    public void initNovelData(String ic_id, final int type) {
        //重新设置新数据时候 page 重置
        if (oldIcId == 0) {
            oldIcId = Integer.valueOf(ic_id);
        } else {
            // The Integer from valueOf is unboxed, so the ids are compared by value.
            if (oldIcId != Integer.valueOf(ic_id)) {
                page = 1;
                oldIcId = Integer.valueOf(ic_id);
                //清空数据
                if (StacksNovelData != null) {
                    StacksNovelData.clear();

                    novel_recyclerViewAdapter.setData(StacksNovelData);
                    novel_recyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
        RequestParams params = new RequestParams();
        params.put("ic_id", ic_id);
        params.put("sp_id", "9");
        // The page is sent as a string, with 12 books requested per page.
        params.put("page", page + "");
        params.put("num", "12");
        OkHttpUtils.getInstance();
        OkHttpUtils.post(ApiHelper.getGoods()).params(params).execute(
                new StringCallback() {

                    @Override
                    public void onSuccess(String s) {
                        GsonBuilder gsonbuilder = new GsonBuilder()
                                .serializeNulls();
                        Gson gson = gsonbuilder.create();
                        // The page advances on every success, before parsing, so an empty response
                        // still moves on.
                        page++;
                        List<Goods> goodses = gson.fromJson(s,
                                new TypeToken<List<Goods>>() {
                                }.getType());
                        if (StacksNovelData == null) {
                            StacksNovelData = new ArrayList<>();
                        }
                        //TODO 判断是否重复的同一页加载？
                        StacksNovelData.addAll(goodses);
                        // The first loaded page creates the adapter bound to StacksNovelData;
                        // later pages re-set the data and notify an insertion.
                        if (novel_recyclerViewAdapter == null) {
                            initNovelAdapter();
                        } else {
                            novel_recyclerViewAdapter.setData(StacksNovelData);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    novel_recyclerViewAdapter.notifyItemInserted(
                                            StacksNovelData.size() + 1);
                                }
                            });
                        }
                        // Reloaded after each page so collectionItems is ready for collection
                        // clicks.
                        refreshCollectionData();
                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onTokenInvalid() {
                    }
                });
    }

    /**
     * The adapter of the book grid, shared by the stacks and my books; it starts on StacksNovelData.
     */
    private void initNovelAdapter() {
        // Kept for serializing collectionItems after a delete.
        final Gson gson = new Gson();
        novel_recyclerViewAdapter = new NovelRecycleViewAdapter(
                MainActivityFreeBeta.this, Constant.NORMAL, StacksNovelData);
        novel_recyclerViewAdapter
                .setOnItemClickListener(new MyOnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // In the collection tab, paytype "2" goes through the subscription query
                        // first; other books open the reader for each collection item whose bookid
                        // equals the book's url.
                        if (top_index == 2) {
                            final Goods goods = novel_recyclerViewAdapter.getGoods(position);
                            if (goods.getPaytype().equals("2")) {
                                query(goods);
                            } else {
                                for (CollectionItem item : collectionItems) {
                                    if (item.getBookid().equals(goods.getUrl())) {
                                        startChapter(goods, item);
                                    }
                                }

                            }
                        } else {
                            startChapter(novel_recyclerViewAdapter.getGoods(position));
                        }

                    }
                });
        // A key press opens the delete dialog only in the collection tab; one dialog is created
        // lazily and reused.
        novel_recyclerViewAdapter.setOnKeyListener(new RecyclerOnKeyListener() {
            @Override
            public void onKeyListener(View v, final int position) {
                if (top_index == 2) {
                    if (delete_dialog == null) {
                        delete_dialog = new DeleteDialog(MainActivityFreeBeta.this);
                    }
                    // Set on every press, so that sure removes the book of this row.
                    delete_dialog.setOnCollectionListener(new CollectionSelectCallBack() {
                        @Override
                        public void sure() {
                            // The position indexes CollectionList, whose url holds the bookid; the
                            // first matching item is removed, a collection broadcast is sent and
                            // the dialog closes.
                            String bookid = CollectionList.get(position).getUrl();
                            for (int i = 0; i < collectionItems.size(); i++) {
                                if (bookid.equals(collectionItems.get(i).getBookid())) {
                                    collectionItems.remove(i);
                                    sendBroadcast(new Intent(Constant.COLLECTION_ACTION));
                                    delete_dialog.dismiss();
                                    break;
                                }
                            }
                            // The remaining items are written back whether or not a match was
                            // found; sendBroadcast delivers asynchronously, so the receiver's
                            // reload reads the updated preference.
                            String json = gson.toJson(collectionItems);
                            PreferenceUtil.setString(MainActivityFreeBeta.this, "", Constant.COLLECTION, json);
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

        recyclerView.setAdapter(novel_recyclerViewAdapter);
    }

    /**
     * Example: an empty preference gives empty lists; a stored array of two items gives two Goods
     * carrying cover, name, bookid as url, progress and pay type.
     */
    private void refreshCollectionData() {
        //刷新我的藏书
        String collection_str = PreferenceUtil.getString(this, "", Constant.COLLECTION, "");

        if (TextUtils.isEmpty(collection_str)) {
            collectionItems = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            collectionItems = gson.fromJson(collection_str, new TypeToken<List<CollectionItem>>() {
            }.getType());
        }

        if (CollectionList == null) {
            CollectionList = new ArrayList<>();
        } else {
            // Cleared in place so an adapter already holding this list sees the new contents.
            CollectionList.clear();
        }
        if (collectionItems.size() != 0) {
            for (CollectionItem item : collectionItems) {
                Goods goods = new Goods();
                goods.setCover(item.getCover());
                goods.setName(item.getName());
                goods.setUrl(item.getBookid());
                goods.setProgress(item.getProgress());
                goods.setPaytype(item.getPayType());
                CollectionList.add(goods);
            }
        }
        // Pushes the list to the grid only while the collection tab is shown.
        if (top_index == 2) {
            novel_recyclerViewAdapter.setData(CollectionList);
            novel_recyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        if (collectionBroad != null) {
            this.unregisterReceiver(collectionBroad);
        }
        UDPServer.getInstance(this).closeConnect();
        unregister();
        super.onDestroy();
    }

    /**
     * Opens the chapter list screen with the whole Goods object as the "goods" extra.
     */
    private void startChapter(Goods goods) {
        Intent intent = new Intent(this, ChapterActivityBeta_old.class);
        intent.putExtra("goods", goods);
        startActivity(intent);
    }

    /**
     * Time of the back press that last showed the exit hint; 0 at start, so the first press always
     * shows it.
     */
    private long oldtime;

    @Override
    public void onBackPressed() {
        // Example: a press at time t shows the hint; a second press before t + 3000 ms finishes
        // the activity, a later one shows the hint again and starts a new window.
        if (System.currentTimeMillis() - oldtime > 3000) {
            oldtime = System.currentTimeMillis();
            Toast.makeText(MainActivityFreeBeta.this, "再次点击，退出应用", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * Sends the stored prepay id; a parsed result code of 200 opens the reader for each matching
     * collection item, anything else shows a request to buy the monthly service.
     */
    public void query(final Goods goods) {
        RequestParams params = new RequestParams();
        params.put("prePayId", PreferenceUtil.getString(this, "", Constant.PAYID, ""));

        OkHttpUtils.getInstance();
        OkHttpUtils.get(ApiHelper.query()).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {

                    GsonBuilder gsonbuilder = new GsonBuilder()
                            .serializeNulls().setPrettyPrinting()
                            .disableHtmlEscaping();
                    Gson gson = gsonbuilder.create();
                    // A parse exception is only logged, leaving model as it was before this
                    // response.
                    model = gson.fromJson(s, QueryModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (model != null && model.getContent().getResultCode() == 200) {
                    //已订购本月内容
                    //跳转到选集界面
                    for (CollectionItem item : collectionItems) {
                        if (item.getBookid().equals(goods.getUrl())) {
                            startChapter(goods, item);
                        }
                    }
                } else {
                    //没订购
                    Toast.makeText(MainActivityFreeBeta.this, "请购买包月服务", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onTokenInvalid() {

            }
        });
    }

    /**
     * Opens the reader at the saved chapter; the item's index string is parsed to an int, and the
     * chapter list must be Serializable to travel in the intent.
     */
    private void startChapter(Goods goods, CollectionItem item) {
        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtra(Constant.BOOKID, goods.getUrl());
        intent.putExtra(Constant.CHAPTERINFO, (Serializable) item.getChapterids());
        intent.putExtra(Constant.INDEX, Integer.valueOf(item.getIndex()));
        intent.putExtra(Constant.BOOKICON, goods.getCover());
        intent.putExtra(Constant.BOOKNAME, goods.getName());
        intent.putExtra(Constant.PAYTYPE, goods.getPaytype());
        intent.putExtra(Constant.PROGRESS, goods.getProgress());
        startActivity(intent);
    }

    /**
     * 设备信息提交
     */
    public void submitInfo() {
        RequestParams params = new RequestParams();
        params.put("source", getString(R.string.channel_code));
        params.put("sp_id", "9");
        params.put("ip", getHostIP());
        params.put("code", UDPServer.getInstance(this).getSTBIDFromOSMD5());
        params.put("mac", getMac());
        params.put("account", "");
        params.put("boxtype", Build.MODEL);
        params.put("appversion", getVersion());
        OkHttpUtils.getInstance();
        OkHttpUtils.post(ApiHelper.submitInfo()).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onTokenInvalid() {

            }
        });
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /*获取当前设备的IP*/
    public String getHostIP() {

        String hostIp = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            // Stops scanning interfaces once an address has been found.
            while (hostIp == null && nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = (InetAddress) ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;// skip ipv6
                    }
                    String ip = ia.getHostAddress();
                    if (!"127.0.0.1".equals(ip)) {
                        hostIp = ia.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {

            e.printStackTrace();
        }
        return hostIp;
    }

    private String getMac() {
        // Reads the wlan0 address file through a cat process and returns its first line trimmed;
        // null when no line is read or an IOException occurs.
        String str = "";
        String macSerial = null;
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Loops until the first non-null line or the end of the stream, whichever comes first.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

}
