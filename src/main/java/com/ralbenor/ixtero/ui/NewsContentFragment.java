/*
 * Shows one news item: the arguments' "title" goes into the header and "content" is rendered as
 * HTML with clickable links. onCreate registers a receiver for the system close-dialogs broadcast
 * (used by the Home key), and onDestroy removes it. onCreate must run before onCreateView because
 * the content view is given the context stored there.
 */
package com.ralbenor.ixtero.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.ui.views.NewsContextTextView;
import com.ralbenor.ixtero.utils.HomeKeyEventBroadCastReceiver;
import com.ralbenor.ixtero.utils.UcStringUtil;

public class NewsContentFragment extends BaseFragment {
    private View rootView;
    private View headView;
    private Context context;
    private HomeKeyEventBroadCastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        System.out.println("NewsContentFragment---onCreateView");

        // Inflated without attaching, since the fragment manager adds the returned root view
        // itself.
        rootView = inflater.inflate(R.layout.news_content_fragment_layout,
                container, false);
        // 头部
        headView = rootView.findViewById(R.id.chat_header);
        NewsContextTextView content = (NewsContextTextView) rootView
                .findViewById(R.id.news_content_text);
        // The "content" argument is HTML; Html.fromHtml turns it into styled text.
        content.setText(Html.fromHtml(getArguments().getString("content")));
        // Uses the activity context saved in onCreate; it is still null if this runs earlier.
        content.setContext(context);
        // LinkMovementMethod makes links in the rendered HTML respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        Button back = (Button) headView.findViewById(R.id.top_header_back);
        back.setVisibility(View.VISIBLE);
        TextView textView = (TextView) headView
                .findViewById(R.id.top_header_title);
        textView.setText(getArguments().getString("title"));
        back.setText(R.string.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back behaves like a system back key press.
                UcStringUtil.keybackDown();
            }
        });
        // The parent's result is ignored; this fragment always returns its own root view.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        receiver = new HomeKeyEventBroadCastReceiver();
        context.registerReceiver(receiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, using the same context and receiver.
        context.unregisterReceiver(receiver);
        System.out.println("NewsContentFragment--onDestroy");
        super.onDestroy();
    }
}
