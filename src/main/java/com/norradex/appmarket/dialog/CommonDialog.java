/*
 * A Dialog subclass whose window is centered, as wide as the screen and cancelled by BACK only
 * while its own cancelable flag is true, plus a static count of started dialogs. The nested
 * AlertDlgBuilder collects a title and icon, a message or custom body view, and text and listeners
 * for up to two buttons, then create() loads layout_alertdialog and fills the title, body and
 * button areas in that order. The builder itself is the click listener of both buttons: it
 * forwards each click to the matching listener and then dismisses the dialog when autoClose is
 * set.
 */
package com.norradex.appmarket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;

/**
 * <p> <b>description：</b>通用对话框，最多两个按钮 <br> </p>
 */
public class CommonDialog extends Dialog {

    private WindowFocusListener windowFoucusListener;

    /**
     * Raised in onStart and lowered in onStop across all instances; for example, two showing
     * dialogs give 2, and dismissing one gives 1.
     */
    public static int count = 0;

    /**
     * 为false时BACK键不取消对话框；
     */
    private boolean cancelable = true;

    /**
     * Uses the default theme and sets no content view; the builder uses the two-argument
     * constructor instead.
     */
    protected CommonDialog(Context context) {
        super(context);
    }

    protected CommonDialog(Context context, int layoutResId) {
        super(context, R.style.AlertDlgStyle);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        getWindow().setGravity(Gravity.CENTER);
        // Touching outside never closes the dialog; only BACK does, and only while cancelable is
        // true.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // BACK is consumed even when cancelable is false, so the dialog then stays open; repeats
        // of a held BACK key and all other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (cancelable)
                cancel();
        } else {
            res = false;
        }
        return res;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        //获取屏幕宽度
        int dlgWidth = display.getWidth();

        // For example, a 1080-pixel-wide screen gives a 1080-pixel-wide window whose height wraps
        // its content.
        getWindow().setLayout(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        count++;
    }

    @Override
    protected void onStop() {
        count--;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.windowFoucusListener != null) {
            this.windowFoucusListener.onWindowFoucs(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // cancelable只影响BACK键的取消事件；
        // 其它地方还需要自己加逻辑；
        this.cancelable = cancelable;
    }

    /**
     * <p> <b>description：</b>对话框构建器，按钮数为 0[omit] 1[ok] 2[cancel,ok] <br> </p>
     */
    public static class AlertDlgBuilder implements View.OnClickListener {

        /**
         * Has to be an Activity when setView(View) is used, because initBody casts it to read the
         * screen width.
         */
        private Context context;

        /**
         * Styles accepted by init; any other value leaves the icon and title unchanged.
         */
        public static final int NO_TITLE = 0;
        public static final int DEFAULT_TITLE = 1;
        public static final int SELECT_TITLE = 2;
        public static final int ERROR_TITLE = 3;

        /**
         * Holds a drawable resource id; any value of 0 or below hides the icon view.
         */
        private int icon; // 0表示no icon
        private String title;

        private View content;

        private LinearLayout layoutAlertDialog;
        private String message;
        private TextView contentTextView;

        /**
         * A resource id above 0 wins over the string in initButton: after
         * setPositiveButton(someId, l) followed by setPositiveButton("Go", l), the resource text
         * is still shown.
         */
        private int okbutTextId;
        private int cancelbutTextId; // 0表示no text
        private String okbutTextString;
        private String cancelbutTextString;
        private android.view.View.OnClickListener okbutListener;
        private android.view.View.OnClickListener cancelbutListener;

        private CommonDialog alertDialog;

        private int viewLayout;

        private ViewGroup titleVG;
        private ViewGroup bodyVG;
        private ViewGroup buttonVG;

        /**
         * 为true时，点击按钮并执行对应listener后自动关闭对话框；
         */
        private boolean autoClose = true;

        private boolean itemAutoClose;

        private TextView titleTextView;

        private TextView okbut;

        private TextView cancelbut;

        public AlertDlgBuilder(Context context) {
            this.context = context;
            // Every new builder starts with no icon and the default information title.
            init(DEFAULT_TITLE);
        }


        /**
         * Only resets the icon and title; buttons, message and body view keep their values.
         */
        public AlertDlgBuilder init(int style) {
            switch (style) {
                case NO_TITLE:
                    setIcon(0);
                    setTitle(null);
                    break;
                case DEFAULT_TITLE:
                    setIcon(0);
                    setTitle(R.string.dialogInfoTitle);
                    break;
                case SELECT_TITLE:
                    setIcon(0);
                    setTitle("警告");
                    break;
                case ERROR_TITLE:
                    setIcon(0);
                    setTitle("错误");
                    break;
                default:
                    break;
            }
            return this;
        }

        public AlertDlgBuilder setTitleAndIcon(int titleResId, int iconResId) {
            setTitle(titleResId);
            setIcon(iconResId);
            return this;
        }

        public AlertDlgBuilder setTitleAndIcon(String title, int iconResId) {
            setTitle(title);
            setIcon(iconResId);
            return this;
        }

        public AlertDlgBuilder setView(View content) {
            this.content = content;
            return this;
        }

        public AlertDlgBuilder setView(int viewLayout) {
            this.viewLayout = viewLayout;
            return this;
        }

        public AlertDlgBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDlgBuilder setTitle(int titleResid) {
            String title = null;
            // An id of 0 or below gives a null title, which initHeader treats as no title.
            if (titleResid > 0) {
                title = context.getResources().getString(titleResid);
            }
            setTitle(title);
            return this;
        }

        /**
         * 设置确定按钮的文字和监听
         */
        public AlertDlgBuilder setPositiveButton(int okbutTextId, android.view.View.OnClickListener okbutListener) {
            this.okbutTextId = okbutTextId;
            this.okbutListener = okbutListener;
            return this;
        }

        /**
         * A null or empty name hides this button unless a text id above 0 was set.
         */
        public AlertDlgBuilder setPositiveButton(String name, android.view.View.OnClickListener okbutListener) {
            this.okbutTextString = name;
            this.okbutListener = okbutListener;
            return this;
        }

        /**
         * 设置取消按钮的文字和监听
         */
        public AlertDlgBuilder setNegativeButton(int cancelbutTextId, android.view.View.OnClickListener cancelbutListener) {
            this.cancelbutTextId = cancelbutTextId;
            this.cancelbutListener = cancelbutListener;
            return this;
        }

        public AlertDlgBuilder setNegativeButton(String name, android.view.View.OnClickListener cancelbutListener) {
            this.cancelbutTextString = name;
            this.cancelbutListener = cancelbutListener;
            return this;
        }

        public AlertDlgBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDlgBuilder setMessage(int resid) {
            // The id must name an existing string resource, or getString throws
            // Resources.NotFoundException.
            return setMessage(context.getResources().getString(resid));
        }

        public AlertDlgBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        /**
         * 设置点击按钮后是否自动关闭
         */
        public AlertDlgBuilder setAutoClose(boolean autoClose) {
            this.autoClose = autoClose;
            return this;
        }

        /**
         * 设置点击列表项后是否自动关闭
         */
        public AlertDlgBuilder setItemAutoClose(boolean autoClose) {
            this.itemAutoClose = autoClose;
            return this;
        }

        /**
         * 构造title区域控件
         */
        private void initHeader(CommonDialog dialog) {
            // titleVG
            titleVG = (ViewGroup) dialog.findViewById(R.id.titleVG);
            if (titleVG != null) {
                // An empty but non-null title still counts as a title, so the header stays visible
                // with blank text.
                if (icon <= 0 && title == null) { // 都为空，隐藏titleVG
                    titleVG.setVisibility(View.GONE);
                } else {
                    // icon
                    ImageView icon_image_view = (ImageView) dialog.findViewById(R.id.icon);
                    if (icon <= 0) {
                        icon_image_view.setVisibility(View.GONE);
                    }
                    // title
                    titleTextView = (TextView) dialog.findViewById(R.id.title);
                    if (title != null) {
                        if (titleTextView != null)
                            titleTextView.setText(title);
                    } else {
                        titleTextView.setVisibility(View.GONE);
                    }
                }
            }
        }


        /**
         * 构造body区域控件
         */
        private void initBody(CommonDialog dialog) {
            bodyVG = (ViewGroup) dialog.findViewById(R.id.bodyVG);
            // When both are set, the View given to setView wins over the layout id.
            if (viewLayout > 0 || content != null) {
                // The layout must keep its built-in message view as the first child of bodyVG,
                // because that child is removed by index.
                bodyVG.removeViewAt(0); // 移除布局里自带的message，改用外部传入的view；
                if (content != null) {
                    Display defaultDisplay = ((Activity) context).getWindowManager()
                            .getDefaultDisplay();
                    // Integer arithmetic gives two thirds of the screen width; for example, 1080
                    // pixels gives a 720-pixel-wide body.
                    int contentWidth = defaultDisplay.getWidth() * 2 / 3;

                    bodyVG.addView(content, contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    // Passing bodyVG as root attaches the inflated views to it directly.
                    LayoutInflater.from(this.context).inflate(viewLayout, bodyVG);
                }
            } else {
                contentTextView = (TextView) dialog.findViewById(R.id.message);
                // A null or empty message hides the whole body area.
                if (contentTextView == null || TextUtils.isEmpty(message)) {
                    bodyVG.setVisibility(View.GONE);
                } else {
                    contentTextView.setText(message);
                }
            }
        }

        /**
         * 构造button区域控件
         */
        private void initButton(CommonDialog dialog) {
            buttonVG = (ViewGroup) dialog.findViewById(R.id.buttonVG);
            // 0=不显示任何按钮
            // 1=只显示OK按钮
            // 2=同时显示OK和cancel
            //
            // 4.0起，ok与cancel的视图位置互换

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.okbut = (TextView) dialog.findViewById(R.id.cancelbut);
                this.cancelbut = (TextView) dialog.findViewById(R.id.okbut);
            } else {
                this.okbut = (TextView) dialog.findViewById(R.id.okbut);
                this.cancelbut = (TextView) dialog.findViewById(R.id.cancelbut);
            }

            // 1.ok
            if (okbut != null) {
                // Each button is shown only with text: a resource id above 0 is checked first,
                // then a non-empty string, else the view is hidden.
                if (okbutTextId > 0) {
                    okbut.setOnClickListener(this);
                    okbut.setText(okbutTextId);
                } else if (okbutTextString != null && !okbutTextString.equals("")) {
                    okbut.setOnClickListener(this);
                    okbut.setText(okbutTextString);
                } else {
                    okbut.setVisibility(View.GONE);
                }
            }
            // 2.cancel
            if (cancelbut != null) {
                if (cancelbutTextId > 0) {
                    cancelbut.setOnClickListener(this);
                    cancelbut.setText(cancelbutTextId);
                } else if (cancelbutTextString != null && !cancelbutTextString.equals("")) {
                    cancelbut.setOnClickListener(this);
                    cancelbut.setText(cancelbutTextString);
                } else {
                    cancelbut.setVisibility(View.GONE);
                }
            }

            //
            //		 	3.buttonBar  最后处理，需要保证前两个赋值了，然后才能判断当前要不要显示按钮栏；
            //
            if ((okbutTextId > 0) || (cancelbutTextId > 0)
                    || (cancelbutTextString != null && !cancelbutTextString.equals(""))
                    || (okbutTextString != null && !okbutTextString.equals(""))
                    ) {
                buttonVG.setVisibility(View.VISIBLE);
                if ((titleVG.getVisibility() == View.VISIBLE) ||
                        (bodyVG.getVisibility() != View.VISIBLE))
                    ;
            }

        }

        /**
         * Each call builds a new dialog and replaces alertDialog, so onClick then checks and
         * dismisses only the newest dialog.
         */
        public CommonDialog create() {
            CommonDialog alertdialog = new CommonDialog(context, R.layout.layout_alertdialog);

            layoutAlertDialog = (LinearLayout) alertdialog.findViewById(R.id.alertdialog);

            // The button area is built last because its check reads the title and body groups
            // assigned here.
            initHeader(alertdialog);

            initBody(alertdialog);

            initButton(alertdialog);

            // 软键盘弹出时平移窗口
            alertdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            this.alertDialog = alertdialog;

            return this.alertDialog;
        }

        @Override
        public void onClick(View v) {
            if (!this.alertDialog.isShowing()) // 对话框未显示时忽略点击
                return;

            // The listener runs before any dismiss, and a button without a listener still closes
            // the dialog when autoClose is true.
            if (v == okbut && okbutListener != null) {
                okbutListener.onClick(v);
            } else if (v == cancelbut && cancelbutListener != null) {
                cancelbutListener.onClick(v);
            }

            // With autoClose false the dialog stays open, so the button listener has to dismiss
            // it.
            if (this.autoClose)
                alertDialog.dismiss();
        }
    }

    /**
     * Called from onWindowFocusChanged before the base class handles the focus change.
     */
    public interface WindowFocusListener {
        void onWindowFoucs(boolean hasFocus);
    }

    public interface DlgItemClickListener {
        /**
         * {@link AlertDlgBuilder#setItemAutoClose}
         */
        void onItemClick(View itemView, int index, long range);
    }
}
