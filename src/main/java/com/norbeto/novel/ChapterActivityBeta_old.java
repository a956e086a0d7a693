/*
 * Shows one book's detail screen. The header comes from the Goods passed in the intent, a
 * ViewPager holds the catalog pages built from the fetched chapter list, and a grid shows
 * recommended books. Whether the book is collected lives in a JSON list in preferences; it is
 * reread on resume, on the read click and on a recommendation click, and written back when
 * toggled. Purchase state is the model field, read by isBuy, set by query at start or by the
 * POLLING_SERVER broadcast that pollPayResult sends after a result code of 200. Reading or buying
 * without it asks getQRcode for a payment QR dialog. Loading runs initView, then initData, then
 * getRecommendListData, and picking a recommendation swaps goods and runs initView again.
 */
package com.norbeto.novel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amt.servercontrol.utils.UDPServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.StringCallback;
import com.norbeto.novel.OkHttpUtils.model.RequestParams;
import com.norbeto.novel.OkHttpUtils.request.GetRequest;
import com.norbeto.novel.OkHttpUtils.request.PostRequest;
import com.norbeto.novel.adapter.ChapterRecycleViewAdapter;
import com.norbeto.novel.app.App;
import com.norbeto.novel.callback.ChapterItemOnclick;
import com.norbeto.novel.callback.MyOnItemClickListener;
import com.norbeto.novel.fragment.CatalogFragment;
import com.norbeto.novel.model.CollectionItem;
import com.norbeto.novel.model.Goods;
import com.norbeto.novel.model.QRCode;
import com.norbeto.novel.model.QueryModel;
import com.norbeto.novel.model.Volume;
import com.norbeto.novel.net.ApiHelper;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.ImageTool;
import com.norbeto.novel.utils.PreferenceUtil;
import com.norbeto.novel.utils.QRCodeDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterActivityBeta_old extends AppCompatActivity implements AdapterView.OnItemSelectedListener, ChapterItemOnclick {

    /**
     * Grid of recommended books, laid out six columns wide by mgr.
     */
    private RecyclerView recyclerView;
    private ChapterRecycleViewAdapter recommendAdapter;
    /**
     * Last recommendation list parsed by getRecommendListData, handed to recommendAdapter.
     */
    private List<Goods> recommend_data;
    private GridLayoutManager mgr;
    /**
     * Header area that takes turns with mViewPager: start_read_btn focus shows it, mulu_btn focus
     * shows the catalog pager instead.
     */
    private RelativeLayout ll;
    private Button start_read_btn, mulu_btn;
    private Button collection_btn;
    private Button buy_vip_btn;
    /**
     * The book on screen; read from the intent in onCreate and replaced when a recommendation is
     * clicked, so every handler reads the current one.
     */
    private Goods goods;
    private ImageView tag, icon;
    private ImageView status;
    private TextView name;
    private TextView author;
    private TextView desc;
    private RelativeLayout content_layout;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * One CatalogFragment per catalog page, rebuilt on each successful initData; the receiver
     * casts every entry to CatalogFragment.
     */
    private LinkedList<Fragment> mDatas;
    /**
     * All chapters of all volumes flattened in volume order, the source of both the page lists and
     * chapterids.
     */
    private List<Volume.Chapter> chapterItems;
    /**
     * Parsed copy of the collection list from preferences; the collection click edits it and
     * writes the whole list back.
     */
    private List<CollectionItem> collectionItems;
    /**
     * Chapters per catalog page.
     */
    private int pageCount = 12;
    /**
     * Reading position passed as INDEX to ContentActivity and saved with a collected book; taken
     * from the matching stored entry, otherwise left as it was, except that a recommendation click
     * resets it to 0.
     */
    private int index = 0;
    /**
     * Chapter ids in the same order as chapterItems; null until initData succeeds, and passed to
     * ContentActivity and into new collection entries.
     */
    List<String> chapterids;
    private Gson gson;
    /**
     * Chapter lists split into pages of pageCount, one list per CatalogFragment.
     */
    private List<List<Volume.Chapter>> data;
    /**
     * True when the current book's url is found among the stored collection bookids; the
     * collection click uses it to choose between removing and adding.
     */
    private boolean hasSave = false;
    /**
     * Payment query result; null until query or the POLLING_SERVER broadcast sets it, and isBuy
     * treats null as not bought.
     */
    private QueryModel model;
    /**
     * Set to 1, 2, 3 or 4 by focus on start_read_btn, buy_vip_btn, mulu_btn and collection_btn in
     * that order.
     */
    private int top_index = 1;
    /**
     * Created by the first QR response, then reused and only given a new image and prepay id.
     */
    private QRCodeDialog qrCodeDialog;
    private boolean reFocus = false;
    /**
     * Holds the QR image string only from the response that created the dialog.
     */
    private String oldQr = "";

    /**
     * Runs on the POLLING_SERVER broadcast that pollPayResult sends once a poll returns result
     * code 200: closes the QR dialog, adopts the model from the extras, gives it to each catalog
     * page and refreshes the pager.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            qrCodeDialog.dismiss();
            QueryModel m = (QueryModel) intent.getExtras().getSerializable("model");
            model = m;
            for (Fragment fragment : mDatas) {
                CatalogFragment catalogFragment = (CatalogFragment) fragment;
                catalogFragment.setModel(model);
            }
            // Lets the pager pick up the pages' new model.
            mAdapter.notifyDataSetChanged();

            // Same check as isBuy, so the buy button hides only when the received model carries
            // result code 200.
            if (isBuy()) {
                buy_vip_btn.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Reloads the collection on every return to the screen, so changes saved elsewhere update
     * hasSave, index and the collect button; gson and goods are already set by onCreate, which
     * runs first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String collection_str = PreferenceUtil.getString(this, "", Constant.COLLECTION, "");
        if (!TextUtils.isEmpty(collection_str)) {
            collectionItems = gson.fromJson(collection_str, new TypeToken<List<CollectionItem>>() {
            }.getType());
        } else {
            collectionItems = new ArrayList<>();
        }
        hasSave = false;
        for (int i = 0; i < collectionItems.size(); i++) {
            // First stored entry whose bookid equals the book url wins; a stored index of "5", for
            // example, sets index to 5.
            if (goods.getUrl().equals(collectionItems.get(i).getBookid())) {
                index = Integer.valueOf(collectionItems.get(i).getIndex());
                hasSave = true;
                break;
            }
        }
        if (hasSave) {
            collection_btn.setBackgroundResource(R.drawable.already_shoucang_bg);
        } else {
            collection_btn.setBackgroundResource(R.drawable.shoucang_bg);
        }
    }

    /**
     * Registers the receiver first, reads goods from the extras (they must contain it), wires the
     * four header buttons and finally calls initView, which needs the header views found just
     * before it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter_layout_new);
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.POLLING_SERVER);//查表轮训
        registerReceiver(broadcastReceiver, filter);
        goods = (Goods) getIntent().getExtras().getSerializable("goods");

        gson = new Gson();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mgr = new GridLayoutManager(this, 6);
        recyclerView.setLayoutManager(mgr);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ll = (RelativeLayout) findViewById(R.id.ll);
        start_read_btn = (Button) findViewById(R.id.start_read_btn);
        // Focus on the read button brings back the header area and hides the catalog.
        start_read_btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    top_index = 1;
                    ll.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.GONE);
                }
            }
        });
        // Rereads the collection so the index passed on is the stored one at click time;
        // chapterids is still null here if initData has not succeeded.
        start_read_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String collection_str = PreferenceUtil.getString(ChapterActivityBeta_old.this, "", Constant.COLLECTION, "");
                if (!TextUtils.isEmpty(collection_str)) {
                    collectionItems = gson.fromJson(collection_str, new TypeToken<List<CollectionItem>>() {
                    }.getType());
                } else {
                    collectionItems = new ArrayList<>();
                }
                for (int i = 0; i < collectionItems.size(); i++) {
                    if (goods.getUrl().equals(collectionItems.get(i).getBookid())) {
                        index = Integer.valueOf(collectionItems.get(i).getIndex());
                        break;
                    }
                }
                // Paytype "1" opens ContentActivity directly; any other paytype opens it only when
                // model has content with result code 200, and a null model, null content or any
                // other code asks for a QR code.
                if (goods.getPaytype().equals("1")) {
                    Intent intent = new Intent(ChapterActivityBeta_old.this, ContentActivity.class);
                    intent.putExtra(Constant.BOOKID, goods.getUrl());
                    intent.putExtra(Constant.CHAPTERINFO, (Serializable) chapterids);
                    intent.putExtra(Constant.INDEX, index);
                    intent.putExtra(Constant.BOOKICON, goods.getCover());
                    intent.putExtra(Constant.BOOKNAME, goods.getName());
                    intent.putExtra(Constant.PAYTYPE, goods.getPaytype());
                    intent.putExtra(Constant.PROGRESS, goods.getProgress());
                    startActivity(intent);
                } else if (model == null) {
                    getQRcode();
                } else {
                    if (model.getContent() == null) {
                        getQRcode();
                    } else {
                        if (model.getContent().getResultCode() == 200) {
                            Intent intent = new Intent(ChapterActivityBeta_old.this, ContentActivity.class);
                            intent.putExtra(Constant.BOOKID, goods.getUrl());
                            intent.putExtra(Constant.CHAPTERINFO, (Serializable) chapterids);
                            intent.putExtra(Constant.INDEX, index);
                            intent.putExtra(Constant.BOOKICON, goods.getCover());
                            intent.putExtra(Constant.BOOKNAME, goods.getName());
                            intent.putExtra(Constant.PAYTYPE, goods.getPaytype());
                            intent.putExtra(Constant.PROGRESS, goods.getProgress());
                            startActivity(intent);
                        } else {
                            getQRcode();
                        }
                    }
                }
            }
        });
        buy_vip_btn = (Button) findViewById(R.id.buy_vip_btn);
        buy_vip_btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    top_index = 2;
                }
            }
        });
        // Asks for a QR code unless model already has result code 200, in which case the click
        // does nothing.
        buy_vip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model == null) {
                    getQRcode();
                } else {
                    if (model.getContent() == null) {
                        getQRcode();
                    } else {
                        if (model.getContent().getResultCode() != 200) {
                            getQRcode();
                        }
                    }
                }
            }
        });
        mulu_btn = (Button) findViewById(R.id.mulu_btn);
        // Focus on the catalog button hides the header area and shows the catalog pager.
        mulu_btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    top_index = 3;
                    ll.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);
                }
            }
        });
        collection_btn = (Button) findViewById(R.id.collection_btn);
        collection_btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    top_index = 4;
                }
            }
        });
        // Toggles the current book in collectionItems: removes the first entry with its url, or
        // appends a new entry with the current index, chapterids, cover, name, paytype and
        // progress. Then it writes the whole list to preferences and broadcasts COLLECTION_ACTION.
        // It relies on collectionItems having been loaded by onResume or a recommendation click.
        collection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSave) {
                    for (int i = 0; i < collectionItems.size(); i++) {
                        if (goods.getUrl().equals(collectionItems.get(i).getBookid())) {
                            collectionItems.remove(i);
                            break;
                        }
                    }
                    collection_btn.setBackgroundResource(R.drawable.shoucang_bg);
                    Toast.makeText(ChapterActivityBeta_old.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    hasSave = false;
                } else {
                    CollectionItem item = new CollectionItem();
                    item.setBookid(goods.getUrl());
                    item.setChapterids(chapterids);
                    item.setIndex(String.valueOf(index));
                    item.setCover(goods.getCover());
                    item.setName(goods.getName());
                    item.setPayType(goods.getPaytype());
                    item.setProgress(goods.getProgress());
                    collectionItems.add(item);
                    collection_btn.setBackgroundResource(R.drawable.already_shoucang_bg);
                    Toast.makeText(ChapterActivityBeta_old.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    hasSave = true;
                }
                String json = gson.toJson(collectionItems);
                PreferenceUtil.setString(ChapterActivityBeta_old.this, "", Constant.COLLECTION, json);
                sendBroadcast(new Intent(Constant.COLLECTION_ACTION));
            }
        });

        // At this point model is normally still null, so isBuy is false; query may hide the button
        // later when its answer arrives.
        if (goods.getPaytype().equals("1") || isBuy()) {
            buy_vip_btn.setVisibility(View.GONE);
        }
        tag = (ImageView) findViewById(R.id.tag);
        status = (ImageView) findViewById(R.id.status);
        name = (TextView) findViewById(R.id.name);
        author = (TextView) findViewById(R.id.author);
        desc = (TextView) findViewById(R.id.desc);
        icon = (ImageView) findViewById(R.id.icon);
        initView();
    }

    /**
     * Overridden with an empty body, so window focus changes do nothing here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Fills the header for the current goods and starts loading; it also runs after a
     * recommendation click, so all of it repeats for the new book. The purchase query runs only
     * when a PAYID is stored and paytype is "2". The tag uses icon_free for paytype "1", otherwise
     * icon_paid or icon_charge by the ISORDER preference, and the status icon is finish_icon when
     * progress is "1".
     */
    private void initView() {
        if (!TextUtils.isEmpty(PreferenceUtil.getString(this, "", Constant.PAYID, ""))) {
            if (goods.getPaytype().equals("2")) {
                query();
            }
        }
        if (goods.getPaytype().equals("1")) {
            tag.setBackgroundResource(R.drawable.icon_free);
        } else {
            if (PreferenceUtil.getBoolean(this, "", Constant.ISORDER, false)) {
                tag.setBackgroundResource(R.drawable.icon_paid);
            } else {
                tag.setBackgroundResource(R.drawable.icon_charge);
            }
        }

        if (goods.getProgress().equals("1")) {
            status.setBackgroundResource(R.drawable.finish_icon);
        } else {
            status.setBackgroundResource(R.drawable.series_icon);
        }
        name.setText(goods.getName());
        author.setText("作者：" + goods.getAuthor());
        desc.setText(goods.getDesc());
        ImageTool.down(this, goods.getCover(), icon);

        initData();
    }

    /**
     * Position 0 shows the header area. Position 1 shows the catalog for paytype "1" or for a
     * model with result code 200. Position 2 shows it only when the spinner adapter holds 4 items.
     * Other positions change nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                ll.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
                break;
            case 1:
                if (goods.getPaytype().equals("1")) {
                    ll.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);
                } else {
                    if (model != null) {
                        if (model.getContent() != null) {
                            if (model.getContent().getResultCode() == 200) {
                                ll.setVisibility(View.GONE);
                                mViewPager.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
            case 2:
                if (parent.getAdapter().getCount() == 4) {
                    ll.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fetches the book's catalog by its url and, on success, builds the pages, the chapter id list
     * and a new pager adapter, then requests recommendations.
     */
    private void initData() {
        OkHttpUtils.getInstance().get(ApiHelper.getDetailInfo(goods.getUrl()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        // Replaced before parsing, so a failed parse leaves these empty while
                        // chapterids, mDatas and the pager keep the previous book's values.
                        data = new ArrayList<>();
                        chapterItems = new ArrayList<>();
                        // serializeNulls affects only writing JSON, so parsing here works as with
                        // a plain Gson.
                        GsonBuilder gsonbuilder = new GsonBuilder().serializeNulls();
                        Gson gson = gsonbuilder.create();
                        Volume volume;
                        try {
                            volume = gson.fromJson(s, Volume.class);
                            // An empty body, or one without volumes, is no catalog either.
                            if (volume == null || volume.getVolumes() == null) throw new JsonParseException(s);
                        } catch (Exception e) {
                            Toast.makeText(ChapterActivityBeta_old.this, "服务器返回出错", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        for (Volume.VolumeItem item : volume.getVolumes()) {
                            for (Volume.Chapter chapter : item.getChapters()) {
                                chapterItems.add(chapter);
                            }
                        }

                        // Integer division counts the full pages: 30 chapters with pageCount 12
                        // give 2 pages, chapters 0–11 and 12–23.
                        int page = chapterItems.size() / pageCount;
                        for (int i = 0; i < page; i++) {
                            List<Volume.Chapter> item = new ArrayList<>();
                            for (int j = 0; j < pageCount; j++) {
                                item.add(chapterItems.get(pageCount * i + j));
                            }
                            data.add(item);
                        }

                        // The remainder becomes one shorter last page: for 30 chapters it holds
                        // chapters 24–29. For 24 chapters no extra page is added, and 0 chapters
                        // give no pages at all.
                        if (chapterItems.size() % pageCount != 0) {
                            List<Volume.Chapter> items = new ArrayList<>();
                            for (int i = pageCount * page; i < chapterItems.size(); i++) {
                                items.add(chapterItems.get(i));
                            }
                            data.add(items);
                        }

                        // Kept in flattened order so a position in the whole book maps to its
                        // chapter id.
                        chapterids = new ArrayList<>();
                        for (Volume.Chapter chapter : chapterItems) {
                            chapterids.add(chapter.getChapterId());
                        }

                        // Each page gets the model as it is now; a later model reaches the pages
                        // only through the receiver's setModel.
                        mDatas = new LinkedList<>();
                        for (int i = 0; i < data.size(); i++) {
                            CatalogFragment fragment = CatalogFragment.getInstance(ChapterActivityBeta_old.this, data.get(i),
                                    goods.getUrl(), chapterids, goods.getCover(), goods.getName(), goods.getPaytype(), model, goods.getProgress(), ChapterActivityBeta_old.this);
                            mDatas.add(fragment);
                        }

                        // A new adapter for each load, reading mDatas at call time.
                        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                            @Override
                            public int getCount() {
                                return mDatas.size();
                            }

                            @Override
                            public Fragment getItem(int position) {
                                return mDatas.get(position);
                            }

                            // Another book's pages are new fragments: ids of their own keep the pager
                            // from showing the last book's pages again.
                            @Override
                            public long getItemId(int position) {
                                return System.identityHashCode(mDatas.get(position));
                            }
                        };
                        mViewPager.setAdapter(mAdapter);

                        String icid;
                        // Recommendations use ic_id when set, otherwise the category id.
                        if (TextUtils.isEmpty(goods.getIc_id())) {
                            icid = goods.getCateId();
                        } else {
                            icid = goods.getIc_id();
                        }
                        getRecommendListData(icid);
                    }

                    @Override
                    public void onError(String msg) {
                        Toast.makeText(ChapterActivityBeta_old.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTokenInvalid() {

                    }
                });
    }

    /**
     * Prepay id that pollPayResult sends; set by sendPayUrlAndPoll.
     */
    private String mPayId;

    /**
     * Stores the prepay id, sends the pay url through UDPServer (failures are only printed) and
     * starts polling at once with message 0. Polling then repeats every 1000 ms until a result
     * code of 200 or onDestroy removes the pending message.
     */
    private void sendPayUrlAndPoll(final String prePayId, String mUrl) {
        mPayId = prePayId;
        // The returned id is not kept here.
        UDPServer.getInstance(this).getSTBIDFromOSMD5();
        try {
            UDPServer.getInstance(App.mContext).sendPayUrl(mUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Posts the device id from UDPServer as account, with fixed goods_price and sp_id, and shows
     * the returned QR code. The response's "content" field is a JSON string holding an array of
     * QRCode, and only the first element is used.
     */
    private void getQRcode() {
        String code = UDPServer.getInstance(this).getSTBIDFromOSMD5();
        RequestParams params = new RequestParams();
        params.put("account", code);
        params.put("goods_price", "10");
        params.put("sp_id", "9");
        OkHttpUtils.getInstance().post(ApiHelper.getCode())
                .params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    String content = jsonObject.getString("content");
                    Gson gson = new Gson();
                    QRCode qrCode = gson.fromJson(content, QRCode[].class)[0];
                    // The first response builds the dialog from the base64 image, url and prepay
                    // id. Later ones decode the base64 image to a Bitmap and put it and the new
                    // prepay id into the existing dialog.
                    if (qrCodeDialog == null) {
                        oldQr = qrCode.imageBase64QRCode;
                        qrCodeDialog = new QRCodeDialog(ChapterActivityBeta_old.this, qrCode.imageBase64QRCode, qrCode.zxingcode_url
                                , qrCode.prePayId, getWindowManager());
                    } else {
                        byte[] decode = Base64.decode(qrCode.imageBase64QRCode, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);

                        qrCodeDialog.setQr(bitmap, qrCode.prePayId);
                    }
                    qrCodeDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(ChapterActivityBeta_old.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTokenInvalid() {

            }
        });
    }


    /** The unpaid chapter click of a catalog page. */
    @Override
    public void click() {
        getQRcode();
    }

    /**
     * Asks the server about the prepay id stored as PAYID and keeps the answer as model, so isBuy
     * and the read checks see it. Parse failures are printed and leave model as it was, and
     * network errors are ignored.
     */
    public void query() {
        RequestParams params = new RequestParams();
        params.put("prePayId", PreferenceUtil.getString(this, "", Constant.PAYID, ""));
        OkHttpUtils.getInstance()
                .get(ApiHelper.query())
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            // The pretty printing and HTML escaping options affect only writing
                            // JSON, not this parse.
                            GsonBuilder gsonbuilder = new GsonBuilder().serializeNulls().setPrettyPrinting().disableHtmlEscaping();
                            Gson gson = gsonbuilder.create();
                            // Sets the field, not a local, unlike pollPayResult.
                            model = gson.fromJson(s, QueryModel.class);
                            if (isBuy()) {
                                buy_vip_btn.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * 支付结果的查表轮训
     */
    public void pollPayResult() {
        // Polls the same query endpoint with mPayId. On result code 200 it stops pending polls,
        // saves the first result's order code as PAYID (the id that query later reads) and the raw
        // response as PAYINFO, and broadcasts the model to the receiver. Any other code, a parse
        // or null failure, or a network error schedules another poll after 1000 ms.
        RequestParams params = new RequestParams();
        params.put("prePayId", mPayId);
        OkHttpUtils.getInstance()
                .get(ApiHelper.query())
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            System.out.println("polling  payid " + mPayId + s);
                            Gson gson = new Gson();
                            // Local variable; the field model is updated only when the receiver
                            // gets the broadcast.
                            QueryModel model = gson.fromJson(s, QueryModel.class);
                            if (model.getContent().getResultCode() == 200) {
                                Intent intent;
                                // Stops a poll that is already queued, so nothing follows the
                                // successful one.
                                handler.removeMessages(0);
                                PreferenceUtil.setString(App.mContext, "", Constant.PAYID, model.getContent().getResultData().get(0).getOrder_code() + "");
                                PreferenceUtil.setString(App.mContext, "", Constant.PAYINFO, s);
                                intent = new Intent();
                                intent.setAction(Constant.POLLING_SERVER);
                                intent.putExtra("model", model);
                                // Sent through the application context, so it reaches every
                                // receiver registered for POLLING_SERVER.
                                App.mContext.sendBroadcast(intent);
                            } else {
                                handler.sendEmptyMessageDelayed(0, 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }

                    @Override
                    public void onTokenInvalid() {
                    }
                });
    }

    /**
     * Created with no looper argument while the activity is built, so it uses the main thread's
     * looper. Message 0 runs one poll, and each poll queues the next only after its response
     * arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pollPayResult();
                    break;
            }
        }
    };

    /**
     * Unregisters the receiver that onCreate registered and drops a queued poll.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);// 移除广播接收器
        handler.removeMessages(0);
        super.onDestroy();
    }


    /**
     * Posts the category id and a count of 6 and shows the returned Goods list. The first answer
     * creates the adapter and its click handler and attaches it to the grid, and later answers
     * only swap its data.
     */
    private void getRecommendListData(String ic_id) {
        RequestParams params = new RequestParams();
        params.put("ic_id", ic_id);
        params.put("num", "6");
        OkHttpUtils.getInstance().post(ApiHelper.ChapterRecommend())
                .params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                // Uses the field gson created in onCreate.
                recommend_data = gson.fromJson(s, new TypeToken<List<Goods>>() {
                }.getType());
                if (recommendAdapter == null) {
                    recommendAdapter = new ChapterRecycleViewAdapter(ChapterActivityBeta_old.this, Constant.NORMAL, recommend_data);
                    recommendAdapter.setOnItemClickListener(new MyOnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Switches the whole screen to the picked book: resets hasSave and
                            // index, reloads the collection the way onResume does, sets the
                            // collect and buy buttons, then initView refetches the header, catalog
                            // and recommendations.
                            goods = recommendAdapter.getGoods(position);
                            hasSave = false;
                            index = 0;
                            String collection_str = PreferenceUtil.getString(ChapterActivityBeta_old.this, "", Constant.COLLECTION, "");
                            if (!TextUtils.isEmpty(collection_str)) {
                                collectionItems = gson.fromJson(collection_str, new TypeToken<List<CollectionItem>>() {
                                }.getType());
                            } else {
                                collectionItems = new ArrayList<>();
                            }
                            for (int i = 0; i < collectionItems.size(); i++) {
                                if (goods.getUrl().equals(collectionItems.get(i).getBookid())) {
                                    index = Integer.valueOf(collectionItems.get(i).getIndex());
                                    hasSave = true;
                                    break;
                                }
                            }
                            if (hasSave) {
                                collection_btn.setBackgroundResource(R.drawable.already_shoucang_bg);
                            } else {
                                collection_btn.setBackgroundResource(R.drawable.shoucang_bg);
                            }

                            // Unlike onCreate, this also shows the button again, since the
                            // previous book may have hidden it.
                            if (goods.getPaytype().equals("1") || isBuy()) {
                                buy_vip_btn.setVisibility(View.GONE);
                            } else {
                                buy_vip_btn.setVisibility(View.VISIBLE);
                            }
                            initView();
                        }
                    });

                    recyclerView.setAdapter(recommendAdapter);
                } else {
                    recommendAdapter.setData(recommend_data);
                    recommendAdapter.notifyDataSetChanged();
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
     * True only when model's content has result code 200; a null model or null content throws
     * inside the try and yields false.
     */
    private boolean isBuy() {
        boolean isBuy = false;
        try {
            if (model.getContent().getResultCode() == 200) {
                isBuy = true;
            } else {
                isBuy = false;
            }
        } catch (Exception e) {
            isBuy = false;
        }
        return isBuy;
    }

}
