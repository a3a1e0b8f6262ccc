/*
 * Builds a WebView for a URL on the UI thread, sized to the panel's pixel width and height, and
 * keeps it as the view to capture. When the page finishes loading, the client stores a Picture of
 * it and sets viewReady. Turning that Picture into a texture is left to renderView on the GL side.
 */
package com.fenrovo.opengl;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class PanelWebView extends PanelView {

	public PanelWebView(OpenGLEngine engine, final String url, 
			final float width, final float height) {
		super(engine);
		createWebView(url,width,height);
	}
	
	/**
	 * Width and height are set before posting so that getPixelWidth and getPixelHeight inside the
	 * runnable use them. The view == null check stops a second WebView from replacing one already
	 * made.
	 */
	public void createWebView(final String url, 
			final float width, final float height) {
		viewReady = false;
		viewRendered = false;
		this.width = width;
		this.height = height;
		engine.handler.post(new Runnable() {
			public void run() {
				if(view == null) {
					Client client = new Client();
					WebView w = new WebView(engine.context);
					w.setWebViewClient(client);
					w.loadUrl(url);
					w.setLayoutParams(new LinearLayout.LayoutParams(
							getPixelWidth(), 
							getPixelHeight()));
					w.setMinimumWidth(getPixelWidth());
					w.setMinimumHeight(getPixelHeight());
					w.setBackgroundColor(Color.WHITE);
					w.measure(getPixelWidth(), getPixelHeight());
					// Giving the view bounds here lets it be drawn off-screen without joining a
					// layout.
					w.layout(0, 0, getPixelWidth(), getPixelHeight());
					view = w;
				}					
			}
		});
	}

	/**
	 * Runs on the UI thread, so picture and viewReady are written there and read from the GL
	 * thread.
	 */
	class Client extends WebViewClient
	{
		@Override
	    public void onPageFinished(WebView view, String url)
	    {
	        picture = view.capturePicture();
	        viewReady = true;
	        super.onPageFinished(view, url);
	    }	
	}
}
