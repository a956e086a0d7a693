/*
 * Shows a payment QR code decoded from a Base64 string and polls the server until the payment is
 * reported done. show sends the pay URL through UDPServer and queues message 0, and each message
 * runs query while the dialog is visible. A 200 result closes the dialog, saves the order code and
 * the raw JSON in the default preferences, and broadcasts the parsed model; dismiss drops any
 * queued poll.
 */
package com.norbeto.novel.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amt.servercontrol.utils.UDPServer;
import com.google.gson.Gson;
import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.StringCallback;
import com.norbeto.novel.OkHttpUtils.model.RequestParams;
import com.norbeto.novel.R;
import com.norbeto.novel.model.QueryModel;
import com.norbeto.novel.net.ApiHelper;

import java.io.IOException;

public class QRCodeDialog extends Dialog {

    private ImageView image;
    private Button cancel;
    private LinearLayout root_view;
    private String QR;
    private String mUrl;
    private Context mContext;
    private String mPayId;
    private WindowManager wm;

    public QRCodeDialog(Context context, String QRstr, String url, String payid, WindowManager wm) {
        super(context, R.style.DialogTransparent);
        QR = QRstr;
        mUrl = url;
        mContext = context;
        mPayId = payid;
        this.wm = wm;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_dialog_layout);
        image = (ImageView) this.findViewById(R.id.image);
        // Base64.decode throws IllegalArgumentException on malformed input, and bytes that are not
        // an image make decodeByteArray return null, which leaves the view empty.
        byte[] data = Base64.decode(QR, Base64.DEFAULT);
        System.out.println("QR--> " + QR);
        Bitmap qrBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        image.setImageBitmap(qrBitmap);
        cancel = (Button) this.findViewById(R.id.cancel);
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * image is only assigned in onCreate, so this must be called after the dialog has been
     * created; the new payid is used by the next query.
     */
    public void setQr(Bitmap bitmap, String payid) {
        image.setImageBitmap(bitmap);
        mPayId = payid;
    }

    @Override
    public void show() {
        // super.show comes first so that isShowing is already true when message 0 is handled; a
        // failed UDP send is only printed, and polling starts anyway.
        super.show();
        try {
            UDPServer.getInstance(mContext).sendPayUrl(mUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void dismiss() {
        System.out.println("dismiss");
        // Only a queued poll is removed here; a request already in flight is not cancelled.
        handler.removeMessages(0);
        super.dismiss();
    }

    public void query() {
        RequestParams params = new RequestParams();
        // mPayId is read at call time, so a setQr call changes the id sent on the next poll.
        params.put("prePayId", mPayId);
        OkHttpUtils.getInstance().get(ApiHelper.query()).params(params).execute(new StringCallback() {
            public void onSuccess(String jsonObject) {
                try {
                    System.out.println("polling  payid "+mPayId + jsonObject);
                    Gson gson = new Gson();
                    QueryModel model = gson.fromJson(jsonObject, QueryModel.class);
                    // Only 200 ends polling. Any other code, any exception while parsing (such as
                    // missing content or an empty result list) or a failed request retries after
                    // 1000 ms.
                    if (model.getContent().getResultCode() == 200) {
                        QRCodeDialog.this.dismiss();
                        handler.removeMessages(0);
                        // An empty file name makes PreferenceUtil use the default preferences, and
                        // only the first result entry's order code is stored.
                        PreferenceUtil.setString(mContext, "", Constant.PAYID,
                                String.valueOf(model.getContent().getResultData().get(0).getOrder_code()));
                        PreferenceUtil.setString(mContext, "", Constant.PAYINFO, jsonObject);
                        Intent intent = new Intent();
                        intent.setAction(Constant.POLLING_SERVER);
                        // putExtra accepts the model only as Serializable or Parcelable. The
                        // broadcast follows both commit writes, so receivers reading these
                        // preferences see the new values.
                        intent.putExtra("model", model);
                        mContext.sendBroadcast(intent);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }

            @Override
            public void onTokenInvalid() {

            }

            @Override
            public void onError(String e) {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so the dialog
     * must be created on a Looper thread. Message 0 means "poll now", while the dialog shows: an
     * answer that arrives after cancel schedules one more message, which then stops.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (isShowing()) query();
                    break;
            }
        }
    };
}
