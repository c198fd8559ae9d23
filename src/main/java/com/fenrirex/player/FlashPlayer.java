/*
 * Shows web content in a WebView for each entry of the material list. prepare configures the
 * WebView's JavaScript, plugins and clients, and chooses a path: a URL as given, a generated
 * weather page, or a local HTML page named after the entry's .swf file. It stores that path on the
 * model, places and hides the view, loads the page and increments MbsConfig.allOver. start reveals
 * the view with the entry's id and play time, and next cycles through the list and loads each
 * entry the same way. A weather entry also creates or retargets the app-wide
 * ApplicationContent.weatherThread.
 */
package com.fenrirex.player;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.MaterialModel;
import com.syrelix.base.util.Log;
import com.syrelix.base.view.WebView;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.playerUtil.PlayerUtil;
import com.fenrirex.thread.WeatherThread;

import java.util.List;

public class FlashPlayer extends BasePlayer {

	public FlashPlayer() {
		super();
	}
	
	public FlashPlayer(List<MaterialModel> _fileModel) {
		super(_fileModel);
	}

	@Override
	public void start() {
		
		Log.i("MbsActivity","start com.fenrirex.player.FlashPlayer.start");
		
		MaterialModel baseModel = this.fileModel.get(this.index);
		WebView webView = (WebView)view;
		webView.setVisibility(View.VISIBLE);
		webView.setPlayerId(baseModel.getPlayerId());
		// Each start passes the current entry's play time to the view.
		webView.setPlayerTime(baseModel.getPlayTime());
	}

	@Override
	public void stop() {
		Log.i("MbsActivity","start com.fenrirex.player.FlashPlayer.stop");
	}

	@Override
	public void pause() {
		Log.i("MbsActivity","start com.fenrirex.player.FlashPlayer.pause");
	}

	@Override
	public void release() {
		Log.i("MbsActivity","start com.fenrirex.player.FlashPlayer.release");
	}

	@Override
	public void prepare() {
		
		Log.i("MbsActivity","start com.fenrirex.player.FlashPlayer.prepare");
		
		MaterialModel baseModel = this.fileModel.get(this.index);
		
		WebView webView = (WebView)view;
		
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON); 
        webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebChromeClient wvcc = new WebChromeClient() {
				@Override
				public void onProgressChanged(android.webkit.WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);	
				}
		};
        webView.setWebChromeClient(wvcc);

		WebViewClient wvc = new WebViewClient() {
		        @Override
		        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
		                        // Every link is loaded inside this same WebView, and returning
		                        // true marks the navigation as handled.
		                        view.loadUrl(url);
		                        return true;
		        }
		        
		        @Override
				public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
				}
		};
		webView.setWebViewClient(wvc);	
		
		String path;
		
		if(baseModel.getUrl() != null)
		{
			// The weather branch needs both "mbs" in the URL and a play time of exactly 3600, so
			// an "mbs" URL with a play time of 30 is loaded as given.
			if(baseModel.getUrl().indexOf("mbs") == -1 || baseModel.getPlayTime() != 3600)
			{
				path=baseModel.getUrl();
			}
			else
			{
				// The generated weather page is built around this file name.
				baseModel.setF("weather.swf");
				path = PlayerUtil.newHtmlFile("weather.html", MbsConfig.weatherPath, baseModel);
				// One weather thread is shared across players: the first weather entry creates and
				// starts it, and later ones only point it at their URL.
				if(ApplicationContent.weatherThread == null)
				{
					ApplicationContent.weatherThread = new WeatherThread(baseModel.getUrl());
					ApplicationContent.weatherThread.start();
				}
				else{
					ApplicationContent.weatherThread.setUrl(baseModel.getUrl());
					// The thread receives its interval plus 6000, so an interval of 30000 passes
					// 36000.
					ApplicationContent.weatherThread.setIndex(
							ApplicationContent.weatherThread.getInterval() + 6000);
						
				}					
			}
		}
		else
		{
			// With no URL, a local page is generated from the file name, so clip.SWF becomes
			// clip.html, while a mixed-case name such as clip.Swf stays unchanged.
			path = PlayerUtil.newHtmlFile(
					baseModel.getF().replace(".swf", ".html").replace(".SWF", ".html"),
					MbsConfig.sourcelist, baseModel);
			
			// Only locally generated pages get this scrollbar style.
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			
		}
		
		baseModel.setFlashHtmlPath(path);
		

		AbsoluteLayout.LayoutParams params =  (AbsoluteLayout.LayoutParams)webView.getLayoutParams();
		
		params.width = baseModel.getW();
		params.height = baseModel.getH();
		// The view is placed 8 pixels left of and 9 pixels above the model's coordinates.
		params.x = baseModel.getX() - 8;
		params.y = baseModel.getY() - 9;
		
		webView.setLayoutParams(params);
		
		// Loading happens while the view is hidden, and start makes it visible.
		webView.setVisibility(View.INVISIBLE);
		
		if(path.indexOf("http://") != -1 || path.indexOf("https://") != -1)
		{
			webView.loadUrl(path);
		}
		else
		{
			webView.loadUrl("file://" + baseModel.getFlashHtmlPath());
		}
		
		MbsConfig.allOver++;
		
	}

	@Override
	public void next() 
	{
		Log.i("MbsActivity","start com.fenrirex.player.FlashPlayer.next");
		
		// With a single entry, next keeps the current page and leaves the play time unchanged.
		if(this.fileModel.size() > 1) 
		{
			// Wraps cyclically, so with 3 entries the index goes 0, 1, 2, 0.
			if (this.index < this.fileModel.size() - 1) {
				this.index++;
			} else {
				this.index = 0;
			}
			
			MaterialModel baseModel = this.fileModel.get(this.index);
			WebView webView = (WebView)view;
			
			String path;
			
			// As in prepare: only a URL with "mbs" and a play time of 3600 is the weather page.
			if(baseModel.getUrl() != null && (baseModel.getUrl().indexOf("mbs") == -1 || baseModel.getPlayTime() != 3600))
			{
				path=baseModel.getUrl();
			}
			else if(baseModel.getUrl() != null)
			{
				baseModel.setF("weather.swf");
				path = PlayerUtil.newHtmlFile("weather.html", MbsConfig.weatherPath, baseModel);
				if(ApplicationContent.weatherThread == null)
				{
					ApplicationContent.weatherThread = new WeatherThread(baseModel.getUrl());
					ApplicationContent.weatherThread.start();
				}
				else{
					ApplicationContent.weatherThread.setUrl(baseModel.getUrl());
					ApplicationContent.weatherThread.setIndex(
							ApplicationContent.weatherThread.getInterval() + 6000);
						
				}					
			}
			else
			{
				path = PlayerUtil.newHtmlFile(
						baseModel.getF().replace(".swf", ".html").replace(".SWF", ".html"),
						MbsConfig.sourcelist, baseModel);
				
			}
			
			// Unlike prepare, next does not change the layout or scrollbar style.
			baseModel.setFlashHtmlPath(path);	
		
			webView.loadUrl(path.indexOf("http://") != -1 || path.indexOf("https://") != -1 ? path : "file://" + baseModel.getFlashHtmlPath());
			// The view receives the new entry's play time after its page load begins.
			webView.setPlayerTime(baseModel.getPlayTime());
		}
	}

}
