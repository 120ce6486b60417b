/*
 * Lets the user pick a picture from a web image search and hands it back to the calling activity.
 * onCreate binds the views, fills the search field from the launching intent and starts search(),
 * which loads a results page into the WebView; typed queries and spoken queries returned through
 * onActivityResult follow the same path. MyWebChromeClient drives the page progress bar.
 * MyWebViewClient watches loaded resources for an imgurl parameter, downloads that image on a
 * Task, saves it with saveBitmap and finishes with the file name as the "data" extra.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.utils.SpeechRecognition;
import pl.melrimex.utils.task.Task;
import pl.melrimex.widget.EditTextEx;

public class GoogleImageSearchActivity extends NavigationDrawerActivity {
    public WebView webView;
    public EditTextEx searchEdit;
    public ProgressBar progressBar;
    public ProgressBar bitmapProgressBar;
    SpeechRecognition speechRecognition;

    static class MyWebViewClient extends WebViewClient {
        final GoogleImageSearchActivity activity;
        MyWebViewClient(GoogleImageSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            try {
                Uri uri = Uri.parse(url);
                // A download starts only for resources whose URL carries an imgurl query parameter
                // with non-empty decoded text; all other resources just reach
                // super.onLoadResource.
                String q = uri.getQueryParameter("imgurl");
                q = Uri.decode(q);
                if (q != null && q.length() > 0) {
                    final String imageUrl = q;
                    try {
                        activity.bitmapProgressBar.setVisibility(View.VISIBLE);
                        new Task<Bitmap>(new Task.Future<Bitmap>() {

                            @Override
                            public Bitmap call() throws Exception {
                                return Picasso.with(activity).load(imageUrl).get();
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                try {
                                    // A null bitmap leaves the result unset, so the activity
                                    // finishes with the default RESULT_CANCELED. If saveBitmap
                                    // fails, its null file name is still sent with RESULT_OK.
                                    if(bitmap!=null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("data", activity.saveBitmap(bitmap));
                                        activity.setResult(RESULT_OK, intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                activity.finish();
                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed download also ends the search without setting a result.
                                activity.finish();
                            }
                        }).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.onLoadResource(view, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    static class MyWebChromeClient extends WebChromeClient {
        final GoogleImageSearchActivity activity;
        MyWebChromeClient(GoogleImageSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public synchronized void onProgressChanged(WebView view, int progress) {
            ProgressBar progressBar = activity.progressBar;
            if (progress > 0 && progress < 90) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (progress >= 90) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(progress);
            super.onProgressChanged(view, progress);
        }
    }

    private void search(String query) {
        // The bar is reset and shown even for an empty or null query, which loads nothing, so it
        // stays visible at 0 until a later load.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        if (query != null && query.length() > 0) {
            // The base URL can be replaced through the flashcards.imagesearch.url system property.
            // The query is percent-encoded, so "red apple" becomes q=red%20apple.
            String url = String.format(System.getProperty("flashcards.imagesearch.url", "https://www.google.com/search") + "?q=%s&source=lnms&tbm=isch&sa=X", Uri.encode(query));
            webView.loadUrl(url);
        }
    }

    public void back() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to the speech request is handled. Its first match is the
        // recognizer's top result, which fills the field and runs a search.
        if (requestCode == SpeechRecognition.REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if(matches!=null && matches.size()>0) {
                String spokenText = matches.get(0);
                searchEdit.setText(spokenText);
                search(spokenText);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String saveBitmap(Bitmap bitmap) {
        // The same private file is always written, so each saved image replaces the previous one.
        // The returned name, or null on any failure, is what the caller receives in the "data"
        // extra.
        String fileName = "google";
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole image is encoded as JPEG at quality 100 in memory before the file is
            // opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();

            try (FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE)) {
                fos.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google_search);
        // Must follow setContentView, since injection looks the views up in that layout.
        ButterKnife.inject(this);
        String query = ShareIntent.getString(getIntent());
        searchEdit.setText(query);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHideOnContentScrollEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        speechRecognition = new SpeechRecognition(this);
        searchEdit.setOnSearchClickListener(new EditTextEx.OnSearchClickListener() {
            @Override
            public void onSearchClick(String query) {
                search(query);
            }
        });

        searchEdit.setOnSpeechClick(new EditTextEx.OnClickListener() {
            @Override
            public void onClick(EditText view) {
                speechRecognition.listen(getString(R.string.say_prompt));
            }
        });

        // Both clients are attached before the first search so that its progress and resource
        // loads are observed. JavaScript is enabled for the results page.
        progressBar.setMax(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.setWebChromeClient(new MyWebChromeClient(this));
        search(query);
    }
}
