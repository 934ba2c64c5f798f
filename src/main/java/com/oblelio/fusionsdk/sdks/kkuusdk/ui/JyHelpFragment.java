/*
 * Help screen. When its view is created, it finds its views by tag, sets the back icon and texts,
 * and then loads the help address held by the local save helper into a WebView. A progress text
 * shows until the first page finishes loading.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.base.BaseFragment;
import com.oblelio.fusionsdk.resource.utils.ResourceString;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;

/**
 * 帮助中心：显示JyDynamicUrlInfo.userHelp的网页
 */
public class JyHelpFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "jy_kkuu_fragment_help_layout");
        ((ObleLioSDKAcitivity) getActivity()).setCurrentFragmentType(14);
    }

    @Override
    public void initView(View layoutView) {
        super.initView(layoutView);
        // Views are looked up by tag, so each tag must exist in the layout; a missing one gives
        // null, and the calls below throw.
        ImageView backImageView = (ImageView) layoutView.findViewWithTag("help_fragment_back_im");
        TextView titleTextView = (TextView) layoutView.findViewWithTag("help_fragment_title_tv");
        final TextView progressTextView = (TextView) layoutView.findViewWithTag("help_fragment_progress_tv");
        WebView webView = (WebView) layoutView.findViewWithTag("help_fragment_wv");

        setImageViewSrc(backImageView, "jy_title_back");
        titleTextView.setText(ResourceString.getString("lw_help_center"));
        progressTextView.setText(ResourceString.getString("jy_progressbar_text"));

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity rather than popping this fragment.
                getActivity().finish();
            }
        });
        // 页面加载完成后隐藏“页面加载中”
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing here makes the text visible again, so later page loads show no progress
                // text.
                progressTextView.setVisibility(View.GONE);
            }
        });
        // The URL is read once, when the view is built.
        webView.loadUrl(KKUULocalSaveHelper.getInstance().getJyDynamicUrlInfo().getUserHelp());
    }
}
