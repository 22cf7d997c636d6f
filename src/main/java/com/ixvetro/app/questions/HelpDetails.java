/*
 * Shows one help entry chosen in Question. The Help object arrives as the serializable extra
 * "help"; its name becomes the title and its HTML content is rendered in a WebView set up with
 * JavaScript, wide viewport, overview mode, zoom support and larger text.
 */
package com.ixvetro.app.questions;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvetro.app.BaseActivity;
import com.ixvetro.app.R;
import com.ixvetro.app.pojo.Help;

/**
 * 
 * 帮助详细查看界面
 * 
 */

public class HelpDetails extends BaseActivity {
	private Help help;
	private WebView	webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpdetails);		
		showRightButton(false);
		Intent helpintent = this.getIntent();
		// The activity relies on being started with a "help" extra holding a Help, as Question's
		// HelpdetailManager does; the title and content both come from this one object.
		help = (Help) helpintent.getSerializableExtra("help");
		setTitle(help.getName());
		
		webView = (WebView) findViewById(R.id.web_view);
		// The content is passed as an HTML string rather than a URL, and with a null base URL
		// relative links and image paths in it have no page address to resolve against.
		webView.loadDataWithBaseURL(null, help.getContent(), "text/html", "utf-8", null);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);//关键点 
		webSettings.setLoadWithOverviewMode(true); // 关键点 设置缩放至屏幕的大小 
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setTextSize(WebSettings.TextSize.LARGER);
		
		webView.setWebChromeClient(new WebChromeClient());
	}
	
}
