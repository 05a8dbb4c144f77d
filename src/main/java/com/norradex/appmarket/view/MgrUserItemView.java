/*
 * Builds one row of the profile settings list by inflating a layout with a left icon, right icon,
 * title and description, and offers setters that fill them. Only the AttributeSet constructor
 * inflates. After the one-argument constructor the child fields stay null, and each setter then
 * does nothing because it checks its target for null. Every setLeftImage variant crops the image
 * to a circle through ImageUtil.getCircleBitmap; the right icon is shown as given. Taps on the
 * children are reported through onItemViewClickListener with an ITEM_ code.
 */
package com.norradex.appmarket.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.common.imagecache.ImageFetcher;
import com.prinoria.sdk.common.imagecache.ImageWorker;
import com.norradex.appmarket.R;
import com.norradex.appmarket.utils.ImageUtil;

/**
 * 个人资料设置界面列表项视图
 */
public class MgrUserItemView extends LinearLayout
{

    /**
     * Codes passed to onItemViewClickListener.onClick to say which child was tapped.
     */
    public static final int       ITEM_LEFT_ICON   = 0;
    public static final int       ITEM_RIGHT_ICON  = 1;
    public static final int       ITEM_TITLE       = 2;
    public static final int       ITEM_DESCRIPTION = 3;
    public static final int       ITEM_TIPS        = 4;

    /**
     * Package-private references to the inflated children; null until initView runs, which only
     * the two-argument constructor triggers.
     */
    ImageView                     leftImage;
    ImageView                     rightImage;
    TextView                      title;
    TextView                      description;
    private LayoutInflater        mInflater;

    /**
     * Read both when initView wires the child click handlers and again inside each handler.
     */
    private onItemViewClickListener mListener;

    /**
     * Callback receiving this row and the ITEM_ code of the tapped child.
     */
    public interface onItemViewClickListener
    {
        public void onClick(MgrUserItemView view, int itemType);
    }

    /**
     * Sets no orientation and inflates nothing, so a row made this way has no child views.
     */
    public MgrUserItemView(Context context)
    {
        super(context);
    }

    public MgrUserItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        // The inflater must be set before initView, which returns without doing anything when it
        // is null.
        mInflater = LayoutInflater.from(context);
        initView();
    }

    private void initView()
    {
        if (mInflater != null)
        {
            // Inflated with a null root, then added with -1, -1, which is MATCH_PARENT for width
            // and height, so the row layout fills this view.
            RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.mgr_user_item,
                                                                     null);
            // Makes the row itself receive touch events and any click listener set directly on it.
            this.setClickable(true);
            addView(view, -1, -1);

            // Looked up through this view after addView, so the ids resolve inside the inflated
            // layout.
            leftImage = (ImageView) findViewById(R.id.left_icon);
            rightImage = (ImageView) findViewById(R.id.right_icon);
            title = (TextView) findViewById(R.id.name);
            description = (TextView) findViewById(R.id.description);

            // Child handlers are attached only if a listener is already set when initView runs;
            // setOnItemViewClickListener just stores the listener and attaches nothing itself.
            if (mListener != null)
            {
                leftImage.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Checked again at click time because mListener may have been set to null
                        // since the handler was attached.
                        if (mListener != null)
                        {
                            mListener.onClick(MgrUserItemView.this, ITEM_LEFT_ICON);
                        }
                    }
                });

                rightImage.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mListener != null)
                        {
                            mListener.onClick(MgrUserItemView.this, ITEM_RIGHT_ICON);
                        }
                    }
                });

                title.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mListener != null)
                        {
                            mListener.onClick(MgrUserItemView.this, ITEM_TITLE);
                        }
                    }
                });

                description.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mListener != null)
                        {
                            mListener.onClick(MgrUserItemView.this, ITEM_DESCRIPTION);
                        }
                    }
                });
            }
        }
    }

    public void setOnItemViewClickListener(onItemViewClickListener listener)
    {
        mListener = listener;
    }

    public void setLeftImage(Bitmap bm)
    {
        if (leftImage != null)
        {
            // Crops to a circle before display; the right-icon setters skip this step.
            leftImage.setImageBitmap(ImageUtil.getCircleBitmap(bm));
        }
    }

    public void setRightImage(Bitmap bm)
    {
        if (rightImage != null)
        {
            rightImage.setImageBitmap(bm);
        }
    }

    public void setLeftImage(int resID)
    {
        if (leftImage != null)
        {
            // The resource is turned into a Bitmap first because getCircleBitmap works on Bitmaps.
            Drawable dr = getResources().getDrawable(resID);
            Bitmap bm = ImageUtil.drawable2Bitmap(dr);
            leftImage.setImageBitmap(ImageUtil.getCircleBitmap(bm));
        }
    }

    public void setRightImage(int resID)
    {
        if (rightImage != null)
        {
            rightImage.setImageResource(resID);
        }
    }

    public void setLeftImage(String httpUrl)
    {
        if (leftImage != null)
        {
            // Loads the URL through ImageFetcher.getInstance with the application context; the
            // callback crops each fetched bitmap to a circle before it is shown in leftImage.
            ImageFetcher.getInstance(getContext().getApplicationContext()).loadImage(httpUrl,
                                                                                     leftImage,
                                                                                     new ImageWorker.SimpleProcessCallback()
                                                                                     {
                                                                                         @Override
                                                                                         public Bitmap resizerBitmap(Bitmap bitmap)
                                                                                         {
                                                                                             return ImageUtil.getCircleBitmap(bitmap);
                                                                                         }
                                                                                     });
        }
    }

    public void setTitle(String text)
    {
        if (title != null)
        {
            title.setText(text);
        }
    }

    public void setDescription(String text)
    {
        if (description != null)
        {
            description.setText(text);
        }
    }

    /**
     * size1 applies to the title and size2 to the description; TextView.setTextSize(float) reads
     * them as scaled pixels (sp).
     */
    public void setFontSize(float size1, float size2)
    {
        if (title != null)
        {
            title.setTextSize(size1);
        }

        if (description != null)
        {
            description.setTextSize(size2);
        }
    }

    /**
     * color1 goes to the title and color2 to the description, as packed ARGB ints.
     */
    public void setFontColor(int color1, int color2)
    {
        if (title != null)
        {
            title.setTextColor(color1);
        }

        if (description != null)
        {
            description.setTextColor(color2);
        }
    }

}
