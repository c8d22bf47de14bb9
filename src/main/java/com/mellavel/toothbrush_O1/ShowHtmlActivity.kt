package com.mellavel.toothbrush_O1

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import views.AutoAdaptiveWebView

/**
 * Shows a web page in the app: terms, privacy policy, the period-health page, product manuals.
 *
 * Extras: "title" (shown in the title bar; when empty the page's own title is used), "url" (page
 * to load) and "data" (HTML text, used when "url" is empty).
 */
class ShowHtmlActivity : NoTitleBarBaseActivity() {

    private lateinit var mWebView: AutoAdaptiveWebView
    private lateinit var mTitleTv: TextView
    private lateinit var mProgressBar: ProgressBar
    private var mFixedTitle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_show_html)
        mTitleTv = findViewById(R.id.txt_title)
        mProgressBar = findViewById(R.id.progress)
        mWebView = findViewById(R.id.web_view)

        val title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        val data = intent.getStringExtra(EXTRA_DATA) ?: ""
        mFixedTitle = title.isNotEmpty()
        mTitleTv.text = title

        initWebView()
        if (url.isNotEmpty()) {
            mWebView.loadUrl(url)
        } else {
            // Server texts are HTML fragments; the meta tag keeps them readable on a phone.
            val html = if (data.contains("<html", ignoreCase = true)) data
            else "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head><body>$data</body></html>"
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }
    }

    @Suppress("SetJavaScriptEnabled")
    private fun initWebView() {
        val settings = mWebView.settings
        // The period-health page is a script-driven single page app that keeps state in storage.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.defaultTextEncodingName = "utf-8"
        mWebView.webViewClient = object : WebViewClient() {
            // Links open inside this screen rather than in an outside browser.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val scheme = request.url.scheme
                if (scheme == "http" || scheme == "https") {
                    return false
                }
                // Other schemes (mailto:, tel:, ...) go to whichever app handles them.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, request.url))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                mProgressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                mProgressBar.visibility = View.GONE
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mProgressBar.progress = newProgress
                mProgressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // A title passed by the caller always wins over the page's own.
                if (!mFixedTitle && !title.isNullOrEmpty() && !title.startsWith("http")) {
                    mTitleTv.text = title
                }
            }
        }
    }

    /** The back key first steps back through the page's history. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        if (::mWebView.isInitialized) {
            mWebView.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (::mWebView.isInitialized) {
            mWebView.onResume()
        }
    }

    override fun onDestroy() {
        if (::mWebView.isInitialized) {
            // Detach first so the WebView does not keep this activity alive.
            (mWebView.parent as? ViewGroup)?.removeView(mWebView)
            mWebView.destroy()
        }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_URL = "url"
        const val EXTRA_DATA = "data"

        /**
         * Opens the page at [url], or shows the HTML text [data] when [url] is empty. [title] is
         * shown in the title bar; pass "" to use the page's own title.
         */
        @JvmStatic
        fun launch(context: Context, title: String?, url: String?, data: String?) {
            val intent = Intent(context, ShowHtmlActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title ?: "")
            intent.putExtra(EXTRA_URL, url ?: "")
            intent.putExtra(EXTRA_DATA, data ?: "")
            // Callers may pass the application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
