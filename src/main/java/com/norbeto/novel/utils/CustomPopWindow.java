/*
 * Settings popup for the reader: a font size pair, four line-spacing buttons and four background
 * buttons in one inflated layout. Focus changes swap each button between its plain drawable and
 * its highlighted "_b" drawable, so the focused choice stands out when moving with keys. Clicks
 * are passed on as the view id to the listener set through setOnItemClickListener. The popup is
 * focusable so its buttons can receive focus, and its size is fixed in dp through dip2px.
 */
package com.norbeto.novel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.norbeto.novel.R;
import com.norbeto.novel.callback.PopWindowOnItemClickListener;

public class CustomPopWindow extends PopupWindow implements View.OnFocusChangeListener, android.view.View.OnClickListener {

	/**
	 * Root view inflated from pop_layout; init looks up every button inside it.
	 */
	private View mMenuView;
	private Button linespacingextra1, linespacingextra2, linespacingextra3,
			linespacingextra4, bg_setting1, bg_setting2, bg_setting3,
			bg_setting4;

	private Context mContext;
	/**
	 * Receives clicked view ids; it stays null until setOnItemClickListener is called, and clicks
	 * are ignored until then.
	 */
	private PopWindowOnItemClickListener itemClickListener;
	
	private ImageButton size_down,size_up;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public CustomPopWindow(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's root size attributes do not apply; width and
		// height are set explicitly below.
		mMenuView = inflater.inflate(R.layout.pop_layout, null);
        init(mMenuView);
		
		this.setContentView(mMenuView);
		// 960 by 240 dp converted to pixels for the current screen, for example 1920 by 480 px at
		// density 2.0.
		this.setWidth(dip2px(mContext,960));
		this.setHeight(dip2px(mContext,240));
		// Focusable so the buttons can take focus, which is what drives onFocusChange.
		this.setFocusable(true);
		// Color 0 is fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		MessageUtil.logi("CustomPopWindow init!");
	}

	public void setOnItemClickListener(PopWindowOnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Looks up all ten buttons, registers this object for both focus and click events on each,
	 * then sets starting drawables from stored preferences.
	 */
	private void init(View view) {
		/* 0 向下调节字体大小 */
		size_down = (ImageButton)view.findViewById(R.id.size_down);
		size_down.setOnFocusChangeListener(this);
		/* 0 向上调节字体大小 */
		size_up = (ImageButton)view.findViewById(R.id.size_up);
		size_up.setOnFocusChangeListener(this);
		
        /* 1 特小行间距 */
		linespacingextra1 = (Button) view.findViewById(R.id.linespacingextra1);
		linespacingextra1.setOnFocusChangeListener(this);
		/* 2 小行间距 */
		linespacingextra2 = (Button) view.findViewById(R.id.linespacingextra2);
		linespacingextra2.setOnFocusChangeListener(this);
		/* 3 中等行间距 */
		linespacingextra3 = (Button) view.findViewById(R.id.linespacingextra3);
		linespacingextra3.setOnFocusChangeListener(this);
		/* 4 大行间距 */
		linespacingextra4 = (Button) view.findViewById(R.id.linespacingextra4);
		linespacingextra4.setOnFocusChangeListener(this);
		/* 5 背景颜色1 */
		bg_setting1 = (Button) view.findViewById(R.id.bg_setting1);
		bg_setting1.setOnFocusChangeListener(this);
		/* 6 背景颜色2 */
		bg_setting2 = (Button) view.findViewById(R.id.bg_setting2);
		bg_setting2.setOnFocusChangeListener(this);
		/* 7 背景颜色3 */
		bg_setting3 = (Button) view.findViewById(R.id.bg_setting3);
		bg_setting3.setOnFocusChangeListener(this);
		/* 8 背景颜色4 */
		bg_setting4 = (Button) view.findViewById(R.id.bg_setting4);
		bg_setting4.setOnFocusChangeListener(this);
		
		size_down.setOnClickListener(this);
		size_up.setOnClickListener(this);
		linespacingextra1.setOnClickListener(this);
		linespacingextra2.setOnClickListener(this);
		linespacingextra3.setOnClickListener(this);
		linespacingextra4.setOnClickListener(this);
		bg_setting1.setOnClickListener(this);
		bg_setting2.setOnClickListener(this);
		bg_setting3.setOnClickListener(this);
		bg_setting4.setOnClickListener(this);
		
		// Reads the stored line-spacing level, X_SMALL when absent, and gives the four spacing
		// buttons their starting drawables for it.
		int line_space = PreferenceUtil.getInt(mContext, "", Constant.LINE_SPACE, Constant.X_SMALL);
		if (line_space == Constant.X_SMALL) {
			linespacingextra1.setBackgroundResource(R.drawable.format_1);
			linespacingextra2.setBackgroundResource(R.drawable.format_2);
			linespacingextra3.setBackgroundResource(R.drawable.format_3);
			linespacingextra4.setBackgroundResource(R.drawable.format_4);
		} else if (line_space == Constant.SMALL) {
			linespacingextra1.setBackgroundResource(R.drawable.format_1);
			linespacingextra2.setBackgroundResource(R.drawable.format_2);
			linespacingextra3.setBackgroundResource(R.drawable.format_3);
			linespacingextra4.setBackgroundResource(R.drawable.format_4);
		} else if (line_space == Constant.MID) {
			linespacingextra1.setBackgroundResource(R.drawable.format_1);
			linespacingextra2.setBackgroundResource(R.drawable.format_2);
			linespacingextra3.setBackgroundResource(R.drawable.format_3);
			linespacingextra4.setBackgroundResource(R.drawable.format_4);
		} else {
			linespacingextra1.setBackgroundResource(R.drawable.format_1);
			linespacingextra2.setBackgroundResource(R.drawable.format_2);
			linespacingextra3.setBackgroundResource(R.drawable.format_3);
			linespacingextra4.setBackgroundResource(R.drawable.format_4);
		}

		// Reads the stored background choice, 1 when absent, and sets the four background buttons'
		// starting drawables the same way.
		int bgIndex = PreferenceUtil.getInt(mContext, "", Constant.BG_INDEX,1);
		if (bgIndex == 1) {
			bg_setting1.setBackgroundResource(R.drawable.pop_setting_bg_1);
			bg_setting2.setBackgroundResource(R.drawable.pop_setting_bg_2);
			bg_setting3.setBackgroundResource(R.drawable.pop_setting_bg_3);
			bg_setting4.setBackgroundResource(R.drawable.pop_setting_bg_4);
		} else if (bgIndex == 2) {
			bg_setting1.setBackgroundResource(R.drawable.pop_setting_bg_1);
			bg_setting2.setBackgroundResource(R.drawable.pop_setting_bg_2);
			bg_setting3.setBackgroundResource(R.drawable.pop_setting_bg_3);
			bg_setting4.setBackgroundResource(R.drawable.pop_setting_bg_4);
		} else if (bgIndex == 3) {
			bg_setting1.setBackgroundResource(R.drawable.pop_setting_bg_1);
			bg_setting2.setBackgroundResource(R.drawable.pop_setting_bg_2);
			bg_setting3.setBackgroundResource(R.drawable.pop_setting_bg_3);
			bg_setting4.setBackgroundResource(R.drawable.pop_setting_bg_4);
		} else {
			bg_setting1.setBackgroundResource(R.drawable.pop_setting_bg_1);
			bg_setting2.setBackgroundResource(R.drawable.pop_setting_bg_2);
			bg_setting3.setBackgroundResource(R.drawable.pop_setting_bg_3);
			bg_setting4.setBackgroundResource(R.drawable.pop_setting_bg_4);
		}
	}

	/**
	 * Acts only when a button gains focus: that button gets its "_b" drawable and the others in
	 * its group are reset. Losing focus changes nothing, so a highlight clears only when another
	 * button takes focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.size_up:
			if (hasFocus) {
				size_up.setBackgroundResource(R.drawable.font_plus_b);
				size_down.setBackgroundResource(R.drawable.font_reduce);
			}
			break;
		// Besides its own group, this resets linespacingextra1, the first button of the next
		// group, so its highlight is cleared when focus moves from it to here.
		case R.id.size_down:
			if (hasFocus) {
				size_up.setBackgroundResource(R.drawable.font_plus);
				size_down.setBackgroundResource(R.drawable.font_reduce_b);
				
				linespacingextra1.setBackgroundResource(R.drawable.format_1);
			}
			break;
		// Also resets size_down, clearing its highlight when focus arrives from that button.
		case R.id.linespacingextra1:
			if (hasFocus) {
				size_down.setBackgroundResource(R.drawable.font_reduce);
				linespacingextra1.setBackgroundResource(R.drawable.format_1_b);
				linespacingextra2.setBackgroundResource(R.drawable.format_2);
				linespacingextra3.setBackgroundResource(R.drawable.format_3);
				linespacingextra4.setBackgroundResource(R.drawable.format_4);
			}
			break;
		case R.id.linespacingextra2:
			if (hasFocus) {
				linespacingextra1.setBackgroundResource(R.drawable.format_1);
				linespacingextra2.setBackgroundResource(R.drawable.format_2_b);
				linespacingextra3.setBackgroundResource(R.drawable.format_3);
				linespacingextra4.setBackgroundResource(R.drawable.format_4);
			}
			break;
		case R.id.linespacingextra3:
			if (hasFocus) {
				linespacingextra1.setBackgroundResource(R.drawable.format_1);
				linespacingextra2.setBackgroundResource(R.drawable.format_2);
				linespacingextra3.setBackgroundResource(R.drawable.format_3_b);
				linespacingextra4.setBackgroundResource(R.drawable.format_4);
			}
			break;
		// Also resets bg_setting1, the first button of the background group, for focus moving
		// across groups.
		case R.id.linespacingextra4:
			if (hasFocus) {
				linespacingextra1.setBackgroundResource(R.drawable.format_1);
				linespacingextra2.setBackgroundResource(R.drawable.format_2);
				linespacingextra3.setBackgroundResource(R.drawable.format_3);
				linespacingextra4.setBackgroundResource(R.drawable.format_4_b);
				bg_setting1.setBackgroundResource(R.drawable.pop_setting_bg_1);
			}
			break;
		// Also resets linespacingextra4, the last button of the spacing group, for focus moving
		// across groups.
		case R.id.bg_setting1:
			if (hasFocus) {
				linespacingextra4.setBackgroundResource(R.drawable.format_4);
				bg_setting1.setBackgroundResource(R.drawable.pop_setting_bg_1_b);
				bg_setting2.setBackgroundResource(R.drawable.pop_setting_bg_2);
				bg_setting3.setBackgroundResource(R.drawable.pop_setting_bg_3);
				bg_setting4.setBackgroundResource(R.drawable.pop_setting_bg_4);
			}
			break;
		case R.id.bg_setting2:
			if (hasFocus) {
				bg_setting1.setBackgroundResource(R.drawable.pop_setting_bg_1);
				bg_setting2.setBackgroundResource(R.drawable.pop_setting_bg_2_b);
				bg_setting3.setBackgroundResource(R.drawable.pop_setting_bg_3);
				bg_setting4.setBackgroundResource(R.drawable.pop_setting_bg_4);
			}
			break;
		case R.id.bg_setting3:
			if (hasFocus) {
				bg_setting1.setBackgroundResource(R.drawable.pop_setting_bg_1);
				bg_setting2.setBackgroundResource(R.drawable.pop_setting_bg_2);
				bg_setting3.setBackgroundResource(R.drawable.pop_setting_bg_3_b);
				bg_setting4.setBackgroundResource(R.drawable.pop_setting_bg_4);
			}
			break;
		case R.id.bg_setting4:
			if (hasFocus) {
				bg_setting1.setBackgroundResource(R.drawable.pop_setting_bg_1);
				bg_setting2.setBackgroundResource(R.drawable.pop_setting_bg_2);
				bg_setting3.setBackgroundResource(R.drawable.pop_setting_bg_3);
				bg_setting4.setBackgroundResource(R.drawable.pop_setting_bg_4_b);
			}
			break;
		}
	}

	/**
	 * Passes the clicked view's id straight to the listener; the caller tells the buttons apart by
	 * their ids.
	 */
	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			itemClickListener.itemClick(v.getId());
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive input to the nearest pixel: 15 dp at
		// density 1.5 is 22.5, plus 0.5 gives 23.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 45 px at density 2.0 is 22.5, plus 0.5 gives 23.
		return (int) (pxValue / scale + 0.5f);
	}
}
