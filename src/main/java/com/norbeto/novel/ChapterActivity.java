/*
 * Shows one book's detail screen: cover, author, pay tag, status, a clock, a paged chapter catalog
 * and a grid driven by the account's query state. onCreate reads the Goods extra, and initView
 * binds the views and starts two independent requests. initData fetches the catalog and builds one
 * CatalogFragment per 14-chapter page in the ViewPager, while query() fetches a QueryModel for the
 * grid and the fragments. Either request may finish first, so model is passed when fragments are
 * created and also pushed later through setModel. A catalog page calls click() through
 * ChapterItemOnclick to fetch and show a payment QR dialog, and a POLLING_SERVER broadcast then
 * dismisses it and spreads the new model.
 */
package com.norbeto.novel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amt.servercontrol.utils.UDPServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.StringCallback;
import com.norbeto.novel.OkHttpUtils.model.RequestParams;
import com.norbeto.novel.adapter.ChapterAdapter;
import com.norbeto.novel.callback.ChapterItemOnclick;
import com.norbeto.novel.fragment.CatalogFragment;
import com.norbeto.novel.model.Goods;
import com.norbeto.novel.model.QRCode;
import com.norbeto.novel.model.QueryModel;
import com.norbeto.novel.model.QueryValue;
import com.norbeto.novel.model.Volume;
import com.norbeto.novel.net.ApiHelper;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.PreferenceUtil;
import com.norbeto.novel.utils.QRCodeDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterActivity extends AppCompatActivity implements ChapterItemOnclick {




    /**
     * Book passed in the launching intent; its url, cover, name, paytype and progress drive every
     * request and label on this screen.
     */
    private Goods goods;

    /**
     * Grid whose adapter is built from the query result; selecting item 0 or 2 switches between
     * the description and the catalog.
     */
    private GridView gridview;

    /**
     * Catalog split into pages of at most 14 chapters, in the order the server lists volumes and
     * chapters.
     */
    private List<List<Volume.Chapter>> data;

    /**
     * Position most recently selected in the grid.
     */
    private int grid_index = 0;

    private ViewPager mViewPager;


    /**
     * One CatalogFragment per entry of data, in the same order; query() and the broadcast walk
     * this list to push a new model.
     */
    private LinkedList<Fragment> mDatas;

    private FragmentPagerAdapter mAdapter;
    /**
     * Every chapter of every volume, flattened in order before paging.
     */
    private List<Volume.Chapter> chapterItems;

    private RecyclerView recyclerView;

    private ImageView tag, icon;

    private TextView name, author, status, time, desc;

    /**
     * Latest account state, from query() or the polling broadcast; it is still null at fragment
     * creation if query() has not answered yet.
     */
    private QueryModel model;

    private ChapterAdapter adapter;

    private RelativeLayout desc_layout;

    /**
     * Built from the first QR response and reused afterwards, so later calls show the code from
     * that first response.
     */
    private QRCodeDialog qrCodeDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter_layout);
        // Registered before anything else and unregistered in onDestroy; the two calls must stay
        // paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.POLLING_SERVER);
        registerReceiver(broadcastReceiver, filter);
        // The launching intent must carry a Serializable Goods under "goods"; with no extras at
        // all, getExtras() returns null and this line throws.
        goods = (Goods) getIntent().getExtras().getSerializable("goods");
        initView();

    }

    private void initView() {

        gridview = (GridView) findViewById(R.id.griview);
        gridview.setGravity(Gravity.BOTTOM);
        gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 2 switch between description and catalog; any other position
                // only updates grid_index and leaves visibility as it was.
                grid_index = position;
                switch (position) {
                    case 0:
                        mViewPager.setVisibility(View.GONE);
                        desc_layout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        mViewPager.setVisibility(View.VISIBLE);
                        desc_layout.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        tag = (ImageView) findViewById(R.id.tag);
        icon = (ImageView) findViewById(R.id.icon);
        desc = (TextView) findViewById(R.id.desc);
        desc_layout = (RelativeLayout) findViewById(R.id.desc_layout);
        StringBuilder sb = new StringBuilder();
        // Prefixes the description with the R.string.space resource.
        sb.append(getResources().getString(R.string.space)).append(goods.getDesc());
        desc.setText(sb.toString());
        // Paytype "1" shows the free tag; otherwise the ISORDER preference, default false, picks
        // the paid tag over the charge tag.
        if (goods.getPaytype().equals("1")) {
            tag.setBackgroundResource(R.drawable.icon_free);
        } else if (PreferenceUtil.getBoolean(this,"",Constant.ISORDER,false)) {
            tag.setBackgroundResource(R.drawable.icon_paid);
        } else {
            tag.setBackgroundResource(R.drawable.icon_charge);
        }
        Glide.with(this).load(goods.getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ic_launcher)
                .centerCrop().into(icon);
        name = (TextView) findViewById(R.id.name);
        name.setText(goods.getName());

        author = (TextView) findViewById(R.id.author);
        author.setText(goods.getAuthor());
        status = (TextView) findViewById(R.id.status);

        // Progress "1" shows finished (已完结); other values show a fetching placeholder, which
        // initData replaces only when progress is "2".
        if (goods.getProgress().equals("1")) {
            status.setText("已完结");
        } else {
            status.setText("获取状态...");
        }
        // Runs after mViewPager and status are bound, because its success callback writes to both.
        initData();

        time = (TextView) findViewById(R.id.time);
        long sysTime = System.currentTimeMillis();
        // "hh" gives a 12-hour clock; TimeThread then refreshes this text every second through
        // mHandler.
        CharSequence sysTimeStr = DateFormat.format("hh:mm", sysTime);
        time.setText(sysTimeStr);
        new TimeThread().start();
        query();

    }

    /**
     * Fetches the book's detail JSON, flattens its volumes into chapters, pages them 14 at a time
     * and installs one CatalogFragment per page in the ViewPager.
     */
    private void initData() {

        OkHttpUtils.getInstance().get(ApiHelper.getDetailInfo(goods.getUrl()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {

                        data = new ArrayList<>();
                        chapterItems = new ArrayList<>();
                        GsonBuilder gsonbuilder = new GsonBuilder().serializeNulls();
                        Gson gson = gsonbuilder.create();
                        Volume volume;
                        try {
                            volume = gson.fromJson(s, Volume.class);
                            // An empty body, or one without volumes, is no catalog either.
                            if (volume == null || volume.getVolumes() == null) throw new JsonParseException(s);
                        }catch (Exception e){
                            // A parse failure only shows a toast (server returned an error); data
                            // stays empty and the pager gets no adapter.
                            Toast.makeText(ChapterActivity.this,"服务器返回出错",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        for (final Volume.VolumeItem item : volume.getVolumes()) {

                            for (Volume.Chapter it : item.getChapters()) {
                                chapterItems.add(it);
                            }

                        }

                        // split the chapters into pages of 14
                        int page = chapterItems.size() / 14;
                        // Full pages come first: 30 chapters give page = 2, covering indexes 0-13
                        // and 14-27, and the remainder block adds 28-29 as a third page. With 28
                        // chapters no remainder page is added, and with 0 there are no pages at
                        // all.
                        for (int i = 0; i < page; i++) {
                            List<Volume.Chapter> item = new ArrayList<>();
                            for (int j = 0; j < 14; j++) {
                                item.add(chapterItems.get(i * 14 + j));
                            }
                            data.add(item);
                        }
                        if (chapterItems.size() % 14 != 0) {
                            List<Volume.Chapter> items = new ArrayList<>();
                            for (int i = page * 14; i < chapterItems.size(); i++) {
                                items.add(chapterItems.get(i));
                            }
                            data.add(items);
                        }
                        // Ids of the whole book, not just one page, are handed to every fragment.
                        chapterids = new ArrayList<>();
                        for (Volume.Chapter chapter : chapterItems) {
                            chapterids.add(chapter.getChapterId());
                        }

                        mDatas = new LinkedList<>();
                        for (int i = 0; i < data.size(); i++) {
                            // model may still be null here; query() later pushes its result to
                            // these fragments with setModel.
                            mDatas.add(CatalogFragment.getInstance(ChapterActivity.this, data.get(i), goods.getUrl(),
                                    chapterids, goods.getCover(), goods.getName(), goods.getPaytype(), model,
                                    goods.getProgress(), ChapterActivity.this));
                        }

                        // Pages come straight from mDatas, so its order defines the page order.
                        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                            @Override
                            public int getCount() {
                                return mDatas.size();
                            }

                            @Override
                            public Fragment getItem(int position) {
                                return mDatas.get(position);
                            }
                        };

                        mViewPager.setAdapter(mAdapter);
                        // For progress "2" the status reads 更新至 plus the last volume's title and
                        // 第N章, so partNum 12 gives ...第12章. This assumes at least one volume and
                        // at least one chapter in the last volume.
                        if (goods.getProgress().equals("2")) {
                            StringBuilder sb = new StringBuilder();
                            Volume.VolumeItem lastItem = volume.getVolumes().get(volume.getVolumes().size() - 1);
                            Volume.Chapter lastChapter = lastItem.getChapters().get(lastItem.getChapters().size() - 1);
                            sb.append(lastItem.getVolumeTitle()).append("第").append(lastChapter.getPartNum()).append("章");
                            status.setText("更新至" + sb.toString());

                        }
                    }

                    @Override
                    public void onError(String msg) {
                        Toast.makeText(ChapterActivity.this,msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTokenInvalid() {

                    }
                });
    }

    /**
     * Chapter ids of the whole book in catalog order, filled by initData and shared by all
     * fragments.
     */
    List<String> chapterids;

    /**
     * Requests a payment code for this device and shows it in qrCodeDialog; the account is the id
     * from UDPServer.getSTBIDFromOSMD5, and goods_price and sp_id are fixed request values.
     */
    private void getQRcode() {
        String code = UDPServer.getInstance(this).getSTBIDFromOSMD5();
        RequestParams params = new RequestParams();
        params.put("account", code);
        params.put("goods_price", "10");
        params.put("sp_id", "9");
        OkHttpUtils.getInstance()
                .get(ApiHelper.getCode())
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {

                        try {

                            System.out.println("code " + s);
                            JSONObject object = new JSONObject(s);
                            // The "content" value, read as text, is parsed as a JSON list of
                            // QRCode; only its first element is used, so the list must not be
                            // empty.
                            String content = object.getString("content");
                            Gson gson = new Gson();
                            List<QRCode> list = gson.fromJson(content,
                                    new TypeToken<List<QRCode>>() {
                                    }.getType());

                            if (qrCodeDialog == null) {
                                qrCodeDialog = new QRCodeDialog(ChapterActivity.this, list.get(0).imageBase64QRCode, list.get(0).zxingcode_url,
                                        list.get(0).prePayId, getWindowManager());
                            }
                            qrCodeDialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        Toast.makeText(ChapterActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * Fetches the QueryModel for this device id, pushes it to any catalog pages already built, and
     * gives the grid a new ChapterAdapter.
     */
    public void query() {
        String code = UDPServer.getInstance(this).getSTBIDFromOSMD5();
        RequestParams params = new RequestParams();
        params.put("account", code);
        OkHttpUtils.getInstance()
                .get(ApiHelper.query())
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            GsonBuilder gsonbuilder = new GsonBuilder().serializeNulls().setPrettyPrinting().disableHtmlEscaping();
                            Gson gson = gsonbuilder.create();
                            model = gson.fromJson(s, QueryModel.class);
                            // mDatas stays null until initData succeeds; in that case the
                            // fragments receive model when initData creates them.
                            if (mDatas != null) {
                                for (Fragment fragment : mDatas) {
                                    ((CatalogFragment) fragment).setModel(model);
                                }
                            }

                            adapter = new ChapterAdapter(ChapterActivity.this, model);
                            gridview.setAdapter(adapter);
                        }catch (Exception e){
                            // Any parse or adapter error falls back to an empty model whose
                            // content has result code 100, so the grid still gets an adapter;
                            // onError leaves the grid without one.
                            model = new QueryModel();
                            QueryValue queryValue = new QueryValue();
                            queryValue.setResultCode(100);
                            model.setContent(queryValue);
                            adapter = new ChapterAdapter(ChapterActivity.this,model);
                            gridview.setAdapter(adapter);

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
     * On a POLLING_SERVER broadcast, closes the QR dialog and spreads the "model" extra to the
     * fragments and the grid adapter. It assumes the dialog, mDatas and adapter already exist,
     * that is, a QR code was shown after both requests succeeded.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            qrCodeDialog.dismiss();
            QueryModel m = (QueryModel) intent.getExtras().getSerializable("model");
            model = m;
            for (Fragment fragment : mDatas) {
                CatalogFragment catalogFragment = (CatalogFragment) fragment;
                catalogFragment.setModel(m);
            }

            adapter.setData(m);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Created on the main thread during construction, so messages from TimeThread update the clock
     * text on the UI thread; what 0 is the only code handled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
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

    // 实现一个时间的线程
    public class TimeThread extends Thread {
        /**
         * Posts a what-0 message every second until the activity is destroyed; an interrupt is
         * only logged, and the loop continues.
         */
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!isDestroyed());
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate; TimeThread stops by itself once isDestroyed()
        // turns true.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
