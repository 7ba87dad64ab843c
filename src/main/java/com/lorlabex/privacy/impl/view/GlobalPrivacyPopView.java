/*
 * Themed privacy dialog that replaces the parent's layout with image-backed panels built in
 * initView, filling the inherited fields tv_title, rl_btns, scrollView, scrollLp, tv_message,
 * tv_first, tv_second and iv_close. Each pixel size passes through realSize, so the numbers are
 * design units. The first setter to touch a button creates its view, createBtnView styles it, its
 * click handler ignores repeat taps, and layoutViews places it into rl_btns. Text setters fit the
 * text into the view's layout-param box, and background setters load fixed assets.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class GlobalPrivacyPopView extends KGLocalPrivacyPopView {

    /**
     * Loaded in initView. It stays null when the font asset fails to load, and setTypeface(null)
     * then falls back to the default face.
     */
    private Typeface mTypeface;

    @Override
    protected int getTitleHeight() {
        // initView reads the title height through this method, so an override resizes the title
        // box and shifts everything laid out below it.
        return realSize(45);
    }

    @Override
    protected void initView() {
        try {
            mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/butter.otf");
        } catch (Exception e) {
            KGLog.w("GlobalPrivacyPopView", "initView.createFromAsset.catch", e);
        }

        // Panel background of 804x532, centred, that the other views are positioned against.
        // Vertically they take 45 margin + 45 title + 20 + 280 message + 15 + 68 buttons = 473 of
        // its 532 units.
        ImageView iv_bg = new ImageView(getContext());
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(804), realSize(532));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iv_bg, lp);
        ImgLoader.load("android_asset://sdk-privacy-policy/privacy_bg.png")
                .skipMemoryCache()
                .size(lp.width, lp.height)
                .into(iv_bg);

        int titleMargin = realSize(45);
        int titlePadding = realSize(60);
        int titleHeight = getTitleHeight();
        // The title spans the panel's full width and starts 45 units below the panel's top, with
        // 60 units of horizontal padding.
        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTypeface(mTypeface);
        tv_title.setTextColor(Color.rgb(197, 208, 147));
        tv_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_title.setPadding(titlePadding, 0, titlePadding, 0);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(lp.width, titleHeight);
        lp1.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        lp1.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        lp1.topMargin = titleMargin;
        addView(tv_title, lp1);

        ImageView iv_msgBg = new ImageView(getContext());
        iv_msgBg.setId(VTools.getId());
        iv_msgBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(realSize(668), realSize(280));
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp2.addRule(RelativeLayout.BELOW, tv_title.getId());
        lp2.topMargin = realSize(20);
        addView(iv_msgBg, lp2);
        ImgLoader.load("android_asset://sdk-privacy-policy/msg_bg.png")
                .skipMemoryCache()
                .size(lp2.width, lp2.height)
                .into(iv_msgBg);

        // The button row is as wide as the message area (668), and layoutViews splits its leftover
        // width between the two buttons.
        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(lp2.width, realSize(68));
        lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp3.addRule(RelativeLayout.BELOW, iv_msgBg.getId());
        lp3.topMargin = realSize(15);
        addView(rl_btns, lp3);

        // The scroll view lies exactly over iv_msgBg (same size, aligned top-left) rather than
        // inside it, so the image shows behind the scrolling text.
        scrollView = new ScrollView(getContext());
        scrollView.setId(VTools.getId());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        int padding = realSize(10);
        scrollView.setPadding(0, padding, 0, padding);
        scrollLp = new RelativeLayout.LayoutParams(lp2.width, lp2.height);
        scrollLp.addRule(RelativeLayout.ALIGN_TOP, iv_msgBg.getId());
        scrollLp.addRule(RelativeLayout.ALIGN_LEFT, iv_msgBg.getId());
        addView(scrollView, scrollLp);

        // LinkMovementMethod makes ClickableSpans in the message text respond to taps; the view
        // starts at the scroll area's size.
        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setLineSpacing(0f, 1.15f);
        tv_message.getPaint().setTextSize(realSizeF(24));
        tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(255, 255, 222));
        int horizontalPadding = realSize(20);
        int verticalPadding = realSize(10);
        tv_message.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        FrameLayout.LayoutParams flLp = new FrameLayout.LayoutParams(scrollLp.width, scrollLp.height);
        scrollView.addView(tv_message, flLp);
    }

    @Override
    protected void createCloseButton() {
        // The close button is only instantiated here and never added to this layout, so this
        // dialog shows no close button.
        iv_close = new ImageView(getContext());
    }

    @Override
    protected TextView createBtnView() {
        // Each button is 328x68 units, and its height matches the 68-unit button row.
        TextView textView = new TextView(getContext());
        textView.setId(VTools.getId());
        textView.setSingleLine();
        textView.setTypeface(mTypeface);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.rgb(56, 62, 55));
        int padding = realSize(10);
        textView.setPadding(padding, 0, padding, realSize(5));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realSize(328), realSize(68));
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    @Override
    public KGHintView setTitleText(String text) {
        // Text size starts at 24 units and TvUtil then fits the text into the title's layout-param
        // box; tv_title must already exist, so initView has to run first.
        tv_title.getPaint().setTextSize(realSizeF(24));
        ViewGroup.LayoutParams layoutParams = tv_title.getLayoutParams();
        TvUtil.autoFitTextWithNoPadding(tv_title, text, layoutParams.width, layoutParams.height);
        return this;
    }

    @Override
    public KGHintView setFirstBtnText(String text) {
        // Any of the three first-button setters may run first, since each creates the view on
        // demand, so their call order does not matter.
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        tv_first.getPaint().setTextSize(realSizeF(32));
        ViewGroup.LayoutParams layoutParams = tv_first.getLayoutParams();
        TvUtil.autoFitTextWithNoPadding(tv_first, text, layoutParams.width, layoutParams.height);
        return this;
    }

    @Override
    public KGHintView setFirstBtnBackground(String bg) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        // Loads the fixed cancel-button asset as the button's background drawable, whatever bg is
        // passed.
        ImgLoader.load("android_asset://sdk-privacy-policy/cancel_btn.png")
                .skipMemoryCache()
                .asDrawable()
                .into(tv_first);
        return this;
    }

    /**
     * Time of the last accepted first-button tap; it starts at 0, so the first tap always passes.
     */
    private long lastClickFirstBtn;

    @Override
    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> clickListener) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        tv_first.setOnClickListener(view -> {
            long now = System.currentTimeMillis();
            // Taps within 800 ms of the last accepted one are dropped. For example, a tap at 1000
            // is accepted, one at 1500 is ignored (500 < 800) and one at 1900 is accepted (900);
            // ignored taps do not reset the timer.
            if ((now - lastClickFirstBtn) < 800) {
                return;
            } else {
                lastClickFirstBtn = now;
            }
            clickListener.onClick(this, view);
        });
        return this;
    }

    @Override
    public KGHintView setSecondBtnText(String text) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }
        tv_second.getPaint().setTextSize(realSizeF(32));
        ViewGroup.LayoutParams layoutParams = tv_second.getLayoutParams();
        TvUtil.autoFitTextWithNoPadding(tv_second, text, layoutParams.width, layoutParams.height);
        return this;
    }

    @Override
    public KGHintView setSecondBtnBackground(String bg) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }
        // Same as the first button, but with the confirm-button asset.
        ImgLoader.load("android_asset://sdk-privacy-policy/confirm_btn.png")
                .skipMemoryCache()
                .asDrawable()
                .into(tv_second);
        return this;
    }

    private long lastClickSecondBtn;

    @Override
    public KGHintView setSecondBtnClickListener(OnKGClickListener<KGHintView> clickListener) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }
        // Same 800 ms debounce, with its own timestamp, so taps on one button never block the
        // other.
        tv_second.setOnClickListener(view -> {
            long now = System.currentTimeMillis();
            if ((now - lastClickSecondBtn) < 800) {
                return;
            } else {
                lastClickSecondBtn = now;
            }
            clickListener.onClick(this, view);
        });
        return this;
    }

    @Override
    public KGHintView setMessage(CharSequence message) {
        tv_message.setText(message);
        return this;
    }

    @Override
    public KGHintView setMessageGravity(int gravity) {
        // The message keeps the start, vertically centred gravity set in initView; the argument
        // has no effect.
        return this;
    }

    /**
     * With both buttons present, they are pinned to the row's left and right edges. With one, it
     * is centred. With none, the row stays empty.
     */
    @Override
    protected void layoutViews() {
        if (tv_first != null && tv_second != null) {
            RelativeLayout.LayoutParams firstLp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams secondLp = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();

            // Half the width left over in the row, in design units (668 - 328 - 328) / 2 = 6. It
            // is read from the actual layout widths, so other sizes change the gap automatically.
            int margin = (rl_btns.getLayoutParams().width - firstLp.width - secondLp.width) / 2;

            firstLp.rightMargin = margin;
            firstLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl_btns.addView(tv_first, firstLp);

            secondLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            secondLp.leftMargin = margin;
            rl_btns.addView(tv_second, secondLp);

        } else if (tv_first != null) {
            RelativeLayout.LayoutParams firstLp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            firstLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_first, firstLp);

        } else if (tv_second != null) {
            RelativeLayout.LayoutParams secondLp = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            secondLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_second, secondLp);
        }
    }

}
