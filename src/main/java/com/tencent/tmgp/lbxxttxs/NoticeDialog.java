/*
 * A full dialog that shows a web page above a dark bottom bar with a close image and, optionally,
 * a "do not show today" toggle. Everything is built in onCreate. Sizes come from the screen size
 * measured against a 480x800 base, and bar sizes are fractions of the screen height. The toggle
 * saves each new state through JoonchulDAO.SaveStage, the file-based store. Only the four-argument
 * constructor sets the url and toggle options.
 */
package com.tencent.tmgp.lbxxttxs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NoticeDialog extends Dialog 
{
	/**
	 * Asset file names; an asset that cannot be opened gives a null drawable, and that image shows
	 * nothing.
	 */
	public static final String unselectedCbName = "Btn_Today(182x38).png";
	public static final String selectedCbName = "Btn_Today_Check(182x38).png";
	public static final String backBtnName = "Btn_Bar_close(80x44).png";
	
	private Context context;
	private WebView webview;
	/**
	 * Starts false for each new dialog rather than from the saved state, so the first tap always
	 * saves true.
	 */
	private boolean isDoNotShow = false;
	private float width,height;
	private float m_fMain_Scale_X,m_fMain_Scale_Y;
	
	private String mUrlstr;
    /**
     * Whether the toggle is added; it also moves the close button left to make room.
     */
    private boolean mCBshow;
	
	/**
	 * Leaves mUrlstr null, so onCreate throws NullPointerException at the replace call.
	 */
	public NoticeDialog(Context context)
	{
		super(context);
	}
	
	public NoticeDialog(Context context, int nTheme, String strUrl, boolean cb)
	{
		super(context, nTheme);	
		mUrlstr = strUrl;
        mCBshow = cb;
	}
	
	private Display getDisplay()
	{
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);	
		return windowManager.getDefaultDisplay();
	}
	
	/**
	 * Returns null when the asset is missing or cannot be decoded, after printing the stack trace.
	 */
	private Drawable getDrawableFromAsset(String strAssetFile)
	{ 
		Drawable drawable = null;
		try{
			drawable = Drawable.createFromStream(getContext().getAssets().open(strAssetFile), null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return drawable;
	}
			
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
			
		// Fractions of a 480x800 base; e.g. a 720-wide screen gives 1.5.
		m_fMain_Scale_X = getDisplay().getWidth() / 480f;
		m_fMain_Scale_Y = getDisplay().getHeight() / 800f;
		
		// The bar is 10% of the screen height with 1% padding; e.g. an 800-pixel height gives a
		// bar of 80 and padding of 8.
		int bar_height = (int)(getDisplay().getHeight() * 0.1);
		int padding = (int)(getDisplay().getHeight() * 0.01);
		int img_height = bar_height - padding * 2;
						
		LinearLayout layout_all = new LinearLayout(getContext());
		LinearLayout.LayoutParams paramsAll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout_all.setOrientation(LinearLayout.VERTICAL);
		
        webview = new WebView(getContext());
        webview.getSettings().setJavaScriptEnabled(true);
        // Height 0 with weight 1 gives the web view all the height left over after the
        // fixed-height bar.
        LinearLayout.LayoutParams paramsWeb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        webview.setLayoutParams(paramsWeb);
        
        // With a plain WebViewClient, links load inside this web view instead of being passed to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        
        // Line breaks are removed first, since a url copied from multi-line text would otherwise
        // fail to load.
        mUrlstr = mUrlstr.replace("\n", "");
        Log.d("hoil", "==" +  mUrlstr + "==");
        webview.loadUrl(mUrlstr);

        LinearLayout layout_bar = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsbar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bar_height);
        layout_bar.setLayoutParams(paramsbar);
        layout_bar.setBackgroundColor(Color.rgb(47, 47, 47));
        layout_bar.setPadding(padding, padding, padding, padding);
        layout_bar.setOrientation(LinearLayout.HORIZONTAL);
        
		LinearLayout layoutBackBtn = new LinearLayout(getContext());
		FrameLayout.LayoutParams paramsBackBtn = new FrameLayout.LayoutParams(500, 500);
		// Centres the enlarged close image in the bar; at scale 1 and a bar of 80, 40 - 66/2 gives
		// 7.
		paramsBackBtn.topMargin = bar_height / 2 - (int)((44 * m_fMain_Scale_Y) * 1.5) / 2;
        // At 480 pixels wide, the close button is 168 pixels in with the toggle and 336 without.
        if(mCBshow == true)	{
            paramsBackBtn.leftMargin = (int)(getDisplay().getWidth() * 0.35);
        }else{
            paramsBackBtn.leftMargin = (int)(getDisplay().getWidth() * 0.7);
        }

        layoutBackBtn.setLayoutParams(paramsBackBtn);
	
		final ImageView imgBack = new ImageView(getContext());
        // The 80x44 base is scaled and then enlarged by 1.5, so at scale 1 it is 120x66.
        LinearLayout.LayoutParams paramsBack = new LinearLayout.LayoutParams((int)((80 * m_fMain_Scale_X) * 1.5), (int)((44 * m_fMain_Scale_Y) * 1.5));
        imgBack.setLayoutParams(paramsBack);
        imgBack.setImageDrawable(getDrawableFromAsset(backBtnName));
        imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
        
        imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NoticeDialog.this.dismiss();
			}
		});
        
        layoutBackBtn.addView(imgBack);
        
        if(mCBshow == true)
        {
			final ImageView imgDoNotShow = new ImageView(getContext());
			// Unlike the close image, the toggle has no extra 1.5 enlargement.
			FrameLayout.LayoutParams paramsDoNotShow = new FrameLayout.LayoutParams((int)(182 * m_fMain_Scale_X), (int)(38 * m_fMain_Scale_Y) );
			paramsDoNotShow.topMargin = bar_height / 2 - (int)((44 * m_fMain_Scale_Y) * 1.5) / 2;
			// 91 is half the 182 base width, so the toggle is centred; at 480 wide and scale 1,
			// 240 - 91 gives 149.
			paramsDoNotShow.leftMargin = (int)(getDisplay().getWidth() * 0.5 - 91 * m_fMain_Scale_X);
			imgDoNotShow.setLayoutParams(paramsDoNotShow);
			final Drawable selectedImage = getDrawableFromAsset(selectedCbName);
			final Drawable unselectedImage = getDrawableFromAsset(unselectedCbName);
			imgDoNotShow.setImageDrawable(unselectedImage);
			imgDoNotShow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	                 // Each tap flips the flag and saves it right away with a fresh timestamp, so
	                 // a second tap stores false.
	                 isDoNotShow = !isDoNotShow;
	                 Log.d("Dialog", "isDoNotShow = " + isDoNotShow);
	                 JoonchulDAO.SaveStage(NoticeDialog.this.getContext(),isDoNotShow);
					 if(isDoNotShow)
					 {
						imgDoNotShow.setImageDrawable(selectedImage);
					 }
					 else
						imgDoNotShow.setImageDrawable(unselectedImage);   
					
				}
			});
			
			layout_bar.addView(imgDoNotShow);
        }
		
		// Added after the toggle, so the close button sits to its right in the horizontal bar.
		layout_bar.addView(layoutBackBtn);     		

        layout_all.addView(webview);
        layout_all.addView(layout_bar);
        addContentView(layout_all, paramsAll);
	}
}
