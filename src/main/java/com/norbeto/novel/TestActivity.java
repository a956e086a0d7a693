/*
 * Screen that fills a top GridView from a string-array resource and a main GridView with goods
 * fetched page by page, and also requests the column list. onCreate runs initTop, then initView,
 * which starts the first goods request, then getListTypeData. Both requests are asynchronous POSTs
 * through OkHttpUtils with StringCallback handlers. Each successful goods reply is appended to
 * StacksNovelData, advances page, and installs a new Adapter over the accumulated list. Errors
 * from either request are shown as a short toast.
 */
package com.norbeto.novel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.StringCallback;
import com.norbeto.novel.OkHttpUtils.model.RequestParams;
import com.norbeto.novel.adapter.TopAdapter;
import com.norbeto.novel.model.Goods;
import com.norbeto.novel.model.TypeModel;
import com.norbeto.novel.net.ApiHelper;
import com.norbeto.novel.utils.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity {

    private Context context;
    private String[] topArrays;
    private GridView topgridview;
    private GridView gridview;

    /**
     * Next page to request, starting at 1; it changes only in a successful goods callback, so a
     * failed request leaves it unchanged.
     */
    private int page = 1;
    private Adapter adapter;
    /**
     * Goods accumulated over every loaded page; created on the first successful reply and handed
     * to each new Adapter by reference.
     */
    private List<Goods> StacksNovelData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        context = this;

        initTop();
        initView();

        // The column request runs alongside the goods request started in initView, so their
        // callbacks may arrive in either order.
        getListTypeData();

    }

    private void initTop(){

        topArrays = getResources().getStringArray(R.array.top_array);
        topgridview = (GridView) findViewById(R.id.top_gridview);
        TopAdapter adapter = new TopAdapter(topArrays);
        topgridview.setAdapter(adapter);
    }

    private void initView(){
        gridview = (GridView) findViewById(R.id.gridview);
        initNovelData();
    }



    /**
     * Posts the goods query with fixed ic_id and sp_id values, the current page and num 12; the
     * reply is handled in onSuccess below.
     */
    public void initNovelData() {

        RequestParams params = new RequestParams();
        params.put("ic_id", "57");
        params.put("sp_id", "9");
        params.put("page",page + "");
        params.put("num","12");
        OkHttpUtils.getInstance()
                .post(ApiHelper.getGoods())
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onTokenInvalid() {

                    }

                    @Override
                    public void onSuccess(String json) {
                        GsonBuilder gsonbuilder=new GsonBuilder().serializeNulls();
                        Gson gson=gsonbuilder.create();
                        // page advances before the body is parsed.
                        page++;
                        // Parses the body as a JSON array of Goods.
                        List<Goods> goodses = gson.fromJson(json, new TypeToken<List<Goods>>(){
                        }.getType());
                        if(StacksNovelData == null) {
                            StacksNovelData = new ArrayList<Goods>();
                        }
                        StacksNovelData.addAll(goodses);

                        // A fresh Adapter is set over the whole accumulated list each time, so
                        // after the second page of 12 the grid is rebuilt with up to 24 items.
                        adapter = new Adapter(TestActivity.this.context, StacksNovelData);
                        gridview.setAdapter(adapter);

                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }
                });
    }
    //栏目
    private void getListTypeData() {

        // Requests the column list for the same sp_id as the goods query, with source 2, and
        // parses the reply into a TypeModel.
        RequestParams params = new RequestParams();
        params.put("sp_id", "9");
        params.put("source","2");
        OkHttpUtils.getInstance()
                .post(ApiHelper.getType())
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onTokenInvalid() {

                    }

                    @Override
                    public void onSuccess(String json) {
                        Gson gson=new Gson();
                        TypeModel typeModel = gson.fromJson(json,TypeModel.class);

                    }

                    @Override
                    public void onError(String msg) {

                        showToast(msg);
                    }
                });
    }


    private void showToast(String des){
        Toast.makeText(context, des, Toast.LENGTH_SHORT).show();
    }


    /**
     * Grid adapter over a list it holds by reference; each cell shows a cover image and a name.
     */
    private class Adapter extends BaseAdapter{
        private List<Goods> mGoods;
        private Context mContext;
        private Adapter(Context context, List<Goods> goods){
            this.mGoods = goods;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return  mGoods.size();
        }

        @Override
        public Goods getItem(int position) {
            return mGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // New cells inflate the item layout and store a ViewHolder in the tag; recycled cells
            // take it back from the tag and skip findViewById.
            if(view == null){
                // context here is the outer activity's field, the same object passed in as
                // mContext.
                view = LayoutInflater.from(context).inflate(R.layout.novel_recycler_item_view, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);

                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            Goods goods = getItem(position);
            // Cover and name are set on every bind because a recycled cell still holds the values
            // of the item it showed before.
            ImageTool.down(mContext,goods.getCover(),holder.icon);
            holder.name.setText(goods.getName());

            return view;
        }

        private class ViewHolder{
            ImageView icon;
            TextView name;
        }
    }


}
