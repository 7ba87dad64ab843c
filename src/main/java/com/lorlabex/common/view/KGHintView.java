/*
 * Builds a centered dialog box over a dimmed full-window backdrop, with a title strip, a scrolling
 * message and a button row, all sized from an 804x532 design grid through realSize. The
 * constructor builds the fixed views. The fluent setters fill those views and create each of the
 * two buttons the first time it is used. show() then places whichever buttons exist and hands the
 * window to KGTools. Every setter returns this so calls can chain, but all button setters must run
 * before show(), because a button created afterwards is never placed.
 */
package com.lorlabex.common.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindow;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * The SDK's dialog: an 804x532 box (design units, see realSize) with a title, a scrolling message,
 * up to two buttons and a close button. Subclasses may override initView and createCloseButton,
 * which run in that order while the view is built.
 */
public class KGHintView extends KGWindow {

    protected TextView tv_title;
    protected TextView tv_message;
    protected ScrollView scrollView;
    /**
     * Protected so subclasses can resize or move the message area; the button row copies its
     * width.
     */
    protected RelativeLayout.LayoutParams scrollLp;
    protected RelativeLayout rl_btns;
    protected ImageView iv_close;
    /**
     * Stays null until a first-button setter runs; layoutViews skips a null button.
     */
    protected TextView tv_first;
    protected TextView tv_second;

    // Design units to px, so that the 804x532 box with a margin fits the screen.
    private final float scale = Math.min(UIUtil.scWidth() / 860f, UIUtil.scHeight() / 580f);

    /**
     * initView and createCloseButton run inside this constructor, before a subclass's field
     * initializers and constructor body, so overrides must not rely on subclass fields; the close
     * button needs tv_title from initView.
     */
    public KGHintView() {
        super(KGTools.getActivity());
        initView();
        createCloseButton();
    }

    /**
     * Example: on a 1920x1080 screen scale is min(1920/860, 1080/580) = min(2.233, 1.862) = 1.862,
     * so realSize(804) = round(1497.1) = 1497 and realSize(532) = 991.
     */
    protected int realSize(int size) {
        return Math.round(realSizeF(size));
    }

    protected float realSizeF(int size) {
        return size * scale;
    }

    /**
     * The message area starts below this strip; at scale 1.862 it is round(167.6) = 168.
     */
    protected int getTitleHeight() {
        return realSize(90);
    }

    protected void initView() {
        // Dims the whole window; only the bg view below carries the box color.
        setBackgroundColor(Color.parseColor("#99000000"));
        View bg = new View(getContext());
        // Every child gets an id because the RelativeLayout rules below refer to siblings by id.
        bg.setId(VTools.getId());
        bg.setBackgroundColor(Color.parseColor("#2B2F36"));
        LayoutParams lp = new LayoutParams(realSize(804), realSize(532));
        lp.addRule(CENTER_IN_PARENT);
        addView(bg, lp);

        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(34));
        // As wide as the box and pinned to its top-left corner, so the title spans the box's top
        // edge.
        LayoutParams lp1 = new LayoutParams(lp.width, getTitleHeight());
        lp1.addRule(ALIGN_TOP, bg.getId());
        lp1.addRule(ALIGN_LEFT, bg.getId());
        addView(tv_title, lp1);

        scrollView = new ScrollView(getContext());
        scrollView.setId(VTools.getId());
        // Vertically the box holds 90 title + 322 message + 10 gap + 80 buttons = 502 of its 532
        // units.
        scrollLp = new LayoutParams(realSize(724), realSize(322));
        scrollLp.addRule(CENTER_HORIZONTAL);
        scrollLp.addRule(BELOW, tv_title.getId());
        addView(scrollView, scrollLp);

        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setTextColor(Color.parseColor("#E8E8E8"));
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        // The ScrollView's only child; its wrap_content height lets long text scroll inside the
        // 322-unit area.
        scrollView.addView(tv_message, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());
        // As wide as the message area, so two 340-unit buttons at its ends leave 724 - 680 = 44
        // units between them.
        LayoutParams lp2 = new LayoutParams(scrollLp.width, realSize(80));
        lp2.addRule(CENTER_HORIZONTAL);
        lp2.addRule(BELOW, scrollView.getId());
        lp2.topMargin = realSize(10);
        addView(rl_btns, lp2);
    }

    /**
     * Top right of the title; hidden until a listener is set.
     */
    protected void createCloseButton() {
        // Pinned to tv_title's top-right corner, so this must run after initView has created
        // tv_title.
        iv_close = new ImageView(getContext());
        iv_close.setId(VTools.getId());
        iv_close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        iv_close.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(realSize(64), realSize(64));
        lp.addRule(ALIGN_TOP, tv_title.getId());
        lp.addRule(ALIGN_RIGHT, tv_title.getId());
        addView(iv_close, lp);
    }

    protected TextView createBtnView() {
        TextView textView = new TextView(getContext());
        textView.setId(VTools.getId());
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        // These must stay RelativeLayout params, because addButton casts them back and adds its
        // placement rule.
        textView.setLayoutParams(new LayoutParams(realSize(340), realSize(80)));
        return textView;
    }

    /**
     * Two buttons stand at the row's two ends, a single one in its middle.
     */
    protected void layoutViews() {
        // A button exists only if some setter created it; an untouched one stays null and is left
        // out of the row.
        if (tv_first != null) {
            addButton(tv_first, tv_second == null ? CENTER_IN_PARENT : ALIGN_PARENT_LEFT);
        }
        if (tv_second != null) {
            addButton(tv_second, tv_first == null ? CENTER_IN_PARENT : ALIGN_PARENT_RIGHT);
        }
    }

    private void addButton(TextView button, int rule) {
        LayoutParams lp = (LayoutParams) button.getLayoutParams();
        lp.addRule(rule);
        rl_btns.addView(button, lp);
    }

    private TextView firstBtn() {
        // Created on first use, so any setter for this button makes it appear.
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        return tv_first;
    }

    private TextView secondBtn() {
        if (tv_second == null) {
            tv_second = createBtnView();
        }
        return tv_second;
    }

    public KGHintView setWindowGroupId(String group) {
        setWindowGroup(group);
        return this;
    }

    public KGHintView setWindowId(String id) {
        setWindowIdentifier(id);
        return this;
    }

    public KGHintView setTitleText(String text) {
        tv_title.setText(text);
        return this;
    }

    public KGHintView setMessage(CharSequence message) {
        tv_message.setText(message);
        return this;
    }

    public KGHintView setMessageGravity(int gravity) {
        tv_message.setGravity(gravity);
        return this;
    }

    public KGHintView setFirstBtnText(String text) {
        firstBtn().setText(text);
        return this;
    }

    public KGHintView setFirstBtnBackground(String bg) {
        // Creates the first button if needed, so setting only a background is enough to show it.
        ImgLoader.load(bg).asDrawable().into(firstBtn());
        return this;
    }

    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> clickListener) {
        // The wrapper passes this dialog as the listener's first argument, so the listener can
        // close it through closeCurrentWindow.
        firstBtn().setOnClickListener(view -> clickListener.onClick(this, view));
        return this;
    }

    public KGHintView setSecondBtnText(String text) {
        secondBtn().setText(text);
        return this;
    }

    public KGHintView setSecondBtnBackground(String bg) {
        ImgLoader.load(bg).asDrawable().into(secondBtn());
        return this;
    }

    public KGHintView setSecondBtnClickListener(OnKGClickListener<KGHintView> clickListener) {
        secondBtn().setOnClickListener(view -> clickListener.onClick(this, view));
        return this;
    }

    public KGHintView setCloseBtnClickListener(OnKGClickListener<KGHintView> clickListener) {
        // The close button is GONE from construction; setting a listener makes it visible for
        // good.
        iv_close.setVisibility(VISIBLE);
        iv_close.setOnClickListener(view -> clickListener.onClick(this, view));
        return this;
    }

    public void show() {
        // Buttons are added to the row here, just before the window is handed to KGTools for
        // display.
        layoutViews();
        KGTools.showKGView(this);
    }
}
