/*
 * Shows one chapter of a book fetched over the network and lets the reader move between chapters
 * with the D-pad. A popup menu changes text size, line spacing and background. onCreate reads the
 * saved collection list and display preferences, takes the book and chapter list from the intent
 * extras, then calls initData to load the chapter at index. The scroll listener keeps two flags
 * that onKeyDown checks before Previous or Next changes index and reloads. Leaving goes through
 * onBackPressed, which may first ask whether to add the book, and then finish, which writes the
 * reading position into the stored collection JSON when save is set and sends the
 * COLLECTION_ACTION broadcast.
 */
package com.norbeto.novel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnezo.tvbook.GHCAclickAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.StringCallback;
import com.norbeto.novel.callback.CollectionSelectCallBack;
import com.norbeto.novel.callback.PopWindowOnItemClickListener;
import com.norbeto.novel.callback.ScrollViewListener;
import com.norbeto.novel.model.CollectionItem;
import com.norbeto.novel.model.Content;
import com.norbeto.novel.net.ApiHelper;
import com.norbeto.novel.utils.CollectionDialog;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.CustomPopWindow;
import com.norbeto.novel.utils.MessageUtil;
import com.norbeto.novel.utils.ObservableScrollView;
import com.norbeto.novel.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentActivity extends AppCompatActivity implements PopWindowOnItemClickListener{

    private TextView content_tv;

    /**
     * Text size in sp as a string, as stored under CONTENT_SIZE; "15" when no value has been
     * stored.
     */
    private String size;

    /**
     * Position in chapterids of the chapter shown. Previous and Next keep it between 0 and
     * chapterids.size() - 1, and finish saves it.
     */
    private int index;

    /**
     * Background choice from 1 to 4, as matched by getBgDrawable.
     */
    private int bgIndex;

    private CustomPopWindow menuWindow;

    private ImageView root_view;

    private String bookid;

    /**
     * Chapter ids in reading order, taken from the intent; initData requests
     * chapterids.get(index).
     */
    private List<String> chapterids;

    private ObservableScrollView scrollview;

    /**
     * Both flags are set only by the scroll listener. They start at the top, so an up press before
     * any scroll can already go back a chapter.
     */
    private boolean scrollBottomStatus = false;

    private boolean scrollTopStatus = true;

    private String collectionAction;//收藏刷新书籍架的广播

    /**
     * Saved books parsed from the COLLECTION JSON; finish updates or appends the entry for this
     * book and writes the whole list back.
     */
    private List<CollectionItem> collectionItems;

    private Gson gson;
    /**
     * True when bookid already has an entry in collectionItems; onBackPressed uses it to decide
     * whether to show the dialog.
     */
    private boolean hasCollection = false;

    /**
     * Set by onBackPressed just before finish; only when true does finish store the reading
     * position.
     */
    private boolean save = false;

    private CollectionDialog dialog;

    /**
     * When true, onCreate replaces the intent index with the index saved for this book.
     */
    private boolean from_collection = false;

    /**
     * Stored spacing level, passed to getLineSpace in onCreate.
     */
    private int lineSpace;

    /**
     * Current text size in sp as a number; itemClick steps it by one.
     */
    private float size_value;

    private ImageView line;

    private TextView title_tv;

    private String mCover;//小说封面

    private String mName;//小说名称

    private String payType;//支付类型

    private String progress;//进度显示

    @Override
    protected void onPause() {
        super.onPause();
        GHCAclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Book name, id and pay type go with the resume call. onCreate has filled these fields
            // by now, and any exception while building or sending is only printed.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key_book_name", mName);
            map.put("key_book_id", bookid);
            map.put("key_pay_type", payType);
            MessageUtil.logi("GHCAclickAgent",mName+"|"+bookid+"|"+payType);
            GHCAclickAgent.onResume(this,map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);
        gson = new Gson();
        //初始化数据
        String collection_str = PreferenceUtil.getString(this,"", Constant.COLLECTION,"");
        // An empty string means nothing has been saved yet, so an empty list is used and finish
        // creates the JSON later.
        if(!TextUtils.isEmpty(collection_str)){
            collectionItems = gson.fromJson(collection_str,new TypeToken<List<CollectionItem>>(){}.getType());
        }else {
            collectionItems = new ArrayList<>();
        }
        size = PreferenceUtil.getString(this,"", Constant.CONTENT_SIZE,"15");
        lineSpace = PreferenceUtil.getInt(this,"", Constant.LINE_SPACE, Constant.X_SMALL);
        bgIndex = PreferenceUtil.getInt(this,"", Constant.BG_INDEX, 1);
        // Every value comes from the intent extras. bookid must be present because the loop below
        // calls equals on it.
        from_collection = getIntent().getExtras().getBoolean(Constant.FROMCOLLECTION);
        index = getIntent().getExtras().getInt(Constant.INDEX);
        chapterids = (List<String>) getIntent().getExtras().getSerializable(Constant.CHAPTERINFO);
        bookid = getIntent().getExtras().getString(Constant.BOOKID);
        mCover = getIntent().getExtras().getString(Constant.BOOKICON);
        mName = getIntent().getExtras().getString(Constant.BOOKNAME);
        payType = getIntent().getExtras().getString(Constant.PAYTYPE);
        progress = getIntent().getExtras().getString(Constant.PROGRESS);
        // Only the first matching entry is used. Example: a saved index "12" with from_collection
        // true loads the chapter at position 12 instead of the one passed in the intent.
        for(int i = 0;i < collectionItems.size();i++){
            CollectionItem collectionItem = collectionItems.get(i);
            if(bookid.equals(collectionItem.getBookid())){
                hasCollection = true;
                if(from_collection){
                    index = Integer.valueOf(collectionItem.getIndex());
                }
                break;
            }
        }

        root_view = (ImageView) findViewById(R.id.root_view);
        line = (ImageView) findViewById(R.id.line);
        title_tv = (TextView) findViewById(R.id.title);
        content_tv = (TextView) findViewById(R.id.content_tv);
        // getBgDrawable sets colours on content_tv, title_tv and line, so those views must be
        // found before this call; it also writes BG_INDEX back.
        root_view.setImageResource(getBgDrawable(bgIndex));
        // getLineSpace matches the stored level against 1 to 4 and saves it again; any other value
        // gives the x_small dimension and saves nothing. The multiplier 1 keeps normal spacing and
        // adds the dimension in pixels.
        content_tv.setLineSpacing(getLineSpace(lineSpace), 1);
        // A stored size takes priority. Only an empty stored value makes the view's current text
        // size, in sp as setTextSize takes it, get written back. When no value is stored at all,
        // the default "15" applies.
        if(!TextUtils.isEmpty(size))
            content_tv.setTextSize(Float.valueOf(size));
        else {
            // getTextSize returns pixels, so dividing by scaledDensity gives sp; for example 45 px
            // at scaledDensity 3 gives "15.0".
            size = content_tv.getTextSize() / getResources().getDisplayMetrics().scaledDensity+"";
            PreferenceUtil.setString(this,"", Constant.CONTENT_SIZE,size);
        }
        scrollview = (ObservableScrollView) findViewById(R.id.scrollview);
        // The listener only reports whether the view sits at the top, at the bottom or in between.
        // onKeyDown reads the two flags to decide whether a D-pad press changes chapter.
        scrollview.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {

            }

            @Override
            public void scrollBottom() {
                scrollBottomStatus = true;
                scrollTopStatus = false;
            }

            @Override
            public void scrollTop() {
                scrollBottomStatus = false;
                scrollTopStatus = true;
            }

            @Override
            public void scrollMid() {
                scrollBottomStatus = false;
                scrollTopStatus = false;
            }
        });

        if(TextUtils.isEmpty(size)){
            size_value = content_tv.getTextSize();
        }else {
            // size_value starts from the stored string, e.g. "15" gives 15.0, so itemClick can
            // step it numerically.
            size_value = Float.valueOf(size);
        }
        initData();

    }

    /**
     * Requests the chapter chapterids.get(index) of bookid and, on success, parses the body as
     * Content and shows its text and title. index must lie inside chapterids, and Previous and
     * Next change it before calling here. The reply arrives asynchronously, so the old text stays
     * until then; onError and onTokenInvalid leave it in place.
     */
    public void initData(){
        OkHttpUtils.getInstance();
        OkHttpUtils.get(ApiHelper.getContent(bookid,chapterids.get(index)))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess( String s) {
                        Gson gson = new Gson();
                        Content content = gson.fromJson(s,Content.class);
                        content_tv.setText(content.getContent());
                        title_tv.setText(content.getTitle());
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
     * A new popup is built on every call, with this activity as its item listener, and shown at
     * the bottom centre over root_view. onKeyDown dismisses any earlier popup first.
     */
    private void showPopWindow() {
        //实例化CustomPopWindow
        menuWindow = new CustomPopWindow(ContentActivity.this);
        //显示窗口
        menuWindow.setOnItemClickListener(this);
        menuWindow.showAtLocation(root_view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }


    @Override
    public void itemClick(int id) {
        switch (id) {
            case R.id.size_up:
                // Upper limit 40 sp. A press at 40 or more only shows a toast; from 39, one press
                // gives 40.0 and saves "40.0".
                if (size_value >= 40) {
                    MessageUtil.toastshort("已放到最大字体!");
                    return;
                }
                size_value += 1f;
                PreferenceUtil.setString(this,"", Constant.CONTENT_SIZE,String.valueOf(size_value));
                content_tv.setTextSize(size_value);
                break;
            case R.id.size_down:
                // Lower limit 10 sp, checked the same way before stepping down.
                if (size_value <= 10) {
                    MessageUtil.toastshort("已放到最小字体!");
                    return;
                }
                size_value -= 1f;
                PreferenceUtil.setString(this,"", Constant.CONTENT_SIZE,String.valueOf(size_value));
                content_tv.setTextSize(size_value);
                break;
            case R.id.linespacingextra1:
                content_tv.setLineSpacing(getLineSpace(1), 1);
                break;
            case R.id.linespacingextra2:
                content_tv.setLineSpacing(getLineSpace(2), 1);
                break;
            case R.id.linespacingextra3:
                content_tv.setLineSpacing(getLineSpace(3), 1);
                break;
            case R.id.linespacingextra4:
                content_tv.setLineSpacing(getLineSpace(4), 1);
                break;
            case R.id.bg_setting1:
                bgIndex = 1;
                root_view.setImageResource(getBgDrawable(bgIndex));
                break;
            case R.id.bg_setting2:
                bgIndex = 2;
                root_view.setImageResource(getBgDrawable(bgIndex));
                break;
            case R.id.bg_setting3:
                bgIndex = 3;
                root_view.setImageResource(getBgDrawable(bgIndex));
                break;
            case R.id.bg_setting4:
                bgIndex = 4;
                root_view.setImageResource(getBgDrawable(bgIndex));
                break;
            default:
                break;
        }
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        MessageUtil.print("onKeyDown:kecode"+keycode+"||KeyEvent:"+event);
        // Every key ends in the super call, so the handling here never consumes the event on its
        // own.
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                try {
                    MessageUtil.print("onKeyDown:KEYCODE_MENU");
                    // Any open popup is dismissed and dropped, so only one is on screen.
                    if(menuWindow != null){
                        menuWindow.dismiss();
                        menuWindow = null;
                    }
                    showPopWindow();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up changes chapter only when the listener last reported the top; an up press in
                // mid-page does nothing here.
                if(scrollTopStatus){
                    Previous();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down changes chapter only when the listener last reported the bottom.
                if(scrollBottomStatus){
                    Next();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keycode, event);
    }

    @Override
    public void finish() {
        // When save is set, the entry for bookid is updated with the current index, chapter list
        // and book details, or a new entry is appended if none matches; the whole list is then
        // stored as JSON under COLLECTION. The broadcast is sent on every finish, whether saved or
        // not.
        if(save){
            boolean has = false;
            for(CollectionItem collectionItem:collectionItems){
                if(bookid.equals(collectionItem.getBookid())){
                    collectionItem.setBookid(bookid);
                    collectionItem.setChapterids(chapterids);
                    // index is stored as a string, and onCreate parses it back with
                    // Integer.valueOf.
                    collectionItem.setIndex(String.valueOf(index));
                    collectionItem.setCover(mCover);
                    collectionItem.setName(mName);
                    collectionItem.setPayType(payType);
                    collectionItem.setProgress(progress);
                    has = true;
                    break;
                }
            }

            if(!has){
                CollectionItem collectionItem = new CollectionItem();
                collectionItem.setBookid(bookid);
                collectionItem.setChapterids(chapterids);
                collectionItem.setIndex(String.valueOf(index));
                collectionItem.setCover(mCover);
                collectionItem.setName(mName);
                collectionItem.setPayType(payType);
                collectionItem.setProgress(progress);
                collectionItems.add(collectionItem);
            }
            String json = gson.toJson(collectionItems);
            PreferenceUtil.setString(this,"", Constant.COLLECTION,json);
        }
        collectionAction = Constant.COLLECTION_ACTION;
        Intent intent = new Intent(collectionAction);
        sendBroadcast(intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // A book not yet collected gets the dialog: sure saves, finishes and reports event "107"
        // with the book details, while cancel finishes without saving. A book already collected is
        // saved without asking, which updates its reading position.
        if(!hasCollection){          //没有就弹出对话框
            // The dialog is created once and reused; its callback is set again on each back press.
            if(dialog == null) dialog = new CollectionDialog(this);
            dialog.setOnCollectionSelectCallBack(new CollectionSelectCallBack() {
                @Override
                public void sure() {
                    save = true;
                    finish();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("key_book_name", mName);
                    map.put("key_book_id", bookid);
                    map.put("key_pay_type", payType);
                    MessageUtil.logi("GHCAclickAgent","107:"+mName+"|"+bookid);
                    GHCAclickAgent.onEvent(ContentActivity.this,"107",map);
                }

                @Override
                public void cancel() {
                    save = false;
                    finish();
                }
            });
            // The dialog is not shown while the activity is already finishing.
            if(!isFinishing()){
                dialog.show();
            }

        }else {
            save = true;
            finish();
        }

    }

    /**
     * At the first chapter only a toast appears. Otherwise index drops by one, the chapter reloads
     * and the view jumps back to the top.
     */
    private void Previous(){
        if(index == 0) {
            MessageUtil.toastshort("当前已是第一页!");
        }else {
            index --;
            initData();
            scrollview.scrollTo(0,0);
        }
    }

    private void Next(){
        // The last chapter is chapterids.size() - 1; with 20 chapters, index 19 shows the toast
        // and stays put.
        if(index == chapterids.size() - 1 ){
            MessageUtil.toastshort("当前已是最后一页!");
        }else {
            index ++;
            initData();
            scrollview.scrollTo(0,0);
        }
    }

    /**
     * Maps level 1 to 4 to the x_small, small, mid or large dimension in pixels and saves the
     * matching LINE_SPACE constant. Any other level returns x_small and saves nothing.
     */
    private float getLineSpace(int index){
        float line = getResources().getDimension(R.dimen.x_small);
        switch (index) {
            case 1:
                line = getResources().getDimension(R.dimen.x_small);
                PreferenceUtil.setInt(this,"", Constant.LINE_SPACE,Constant.X_SMALL);
                break;
            case 2:
                line = getResources().getDimension(R.dimen.small);
                PreferenceUtil.setInt(this,"", Constant.LINE_SPACE,Constant.SMALL);
                break;
            case 3:
                line = getResources().getDimension(R.dimen.mid);
                PreferenceUtil.setInt(this,"", Constant.LINE_SPACE,Constant.MID);
                break;
            case 4:
                line = getResources().getDimension(R.dimen.large);
                PreferenceUtil.setInt(this,"", Constant.LINE_SPACE,Constant.LARGE);
                break;
            default:
                break;
        }

        return line;
    }

    /**
     * Maps choice 1 to 4 to a background drawable, sets matching colours on the text, the title
     * and the divider, and saves the choice under BG_INDEX. Choice 4 uses white on the black
     * background, and the others use content_line_black. Any other value returns the first
     * drawable and leaves colours and preferences untouched.
     */
    private int getBgDrawable(int index){
        int bg = R.drawable.content_bg_new;
        switch (index) {
            case 1:
                bg = R.drawable.content_bg_new;
                content_tv.setTextColor(getResources().getColor(R.color.content_line_black));
                title_tv.setTextColor(getResources().getColor(R.color.content_line_black));
                line.setBackgroundColor(getResources().getColor(R.color.content_line_black));
                PreferenceUtil.setInt(this,"", Constant.BG_INDEX,1);
                break;
            case 2:
                bg = R.drawable.content_bg_new_yellow;
                content_tv.setTextColor(getResources().getColor(R.color.content_line_black));
                title_tv.setTextColor(getResources().getColor(R.color.content_line_black));
                line.setBackgroundColor(getResources().getColor(R.color.content_line_black));
                PreferenceUtil.setInt(this,"", Constant.BG_INDEX,2);
                break;
            case 3:
                bg = R.drawable.content_bg_new_gree;
                content_tv.setTextColor(getResources().getColor(R.color.content_line_black));
                title_tv.setTextColor(getResources().getColor(R.color.content_line_black));
                line.setBackgroundColor(getResources().getColor(R.color.content_line_black));
                PreferenceUtil.setInt(this,"", Constant.BG_INDEX,3);
                break;
            case 4:
                bg = R.drawable.content_bg_new_black;
                content_tv.setTextColor(getResources().getColor(R.color.white));
                title_tv.setTextColor(getResources().getColor(R.color.white));
                line.setBackgroundColor(getResources().getColor(R.color.white));
                PreferenceUtil.setInt(this,"", Constant.BG_INDEX,4);
                break;
            default:
                break;
        }

        return bg;
    }
}
